/*
 * Caches the views of an own-question row, which MessageAdapter fills and keeps as the row tag.
 */
package com.qihoo360.wenda.ui.adapter;

import android.widget.TextView;

import com.qihoo360.wenda.ui.libs.CircleImageView;

final class QuestionMessageHolder {
    CircleImageView avatar;
    TextView markText;
    TextView questionText;
    TextView timeText;
    TextView answerCountText;
}
