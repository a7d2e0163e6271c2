/*
 * Caches the views of an answer row, which MessageAdapter fills and keeps as the row tag.
 */
package com.qihoo360.wenda.ui.adapter;

import android.widget.TextView;

import com.qihoo360.wenda.ui.libs.CircleImageView;

final class AnswerMessageHolder {
    CircleImageView avatar;
    TextView userNameText;
    TextView markText;
    TextView timeText;
    TextView questionText;
    TextView contentText;
}
