/*
 * Caches one question row's eight child views, kept as the row's tag so a recycled row is rebound
 * without lookups.
 */
package com.qihoo360.wenda.ui.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.wenda.ui.libs.CircleImageView;

final class QuestionItemHolder {
    CircleImageView avatarView;
    TextView userNameText;
    TextView timeText;
    TextView questionText;
    TextView categoryText;
    TextView answerCountText;
    TextView solvedText;
    ImageView wantedIcon;
}
