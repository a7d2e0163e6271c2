/*
 * Caches the child views of one answer-list row, stored as the row's tag so recycled rows skip the
 * lookups.
 */
package com.qihoo360.wenda.ui.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.wenda.ui.libs.ExpandableTextView;

final class AnswerListItemHolder {
    ImageView avatarView;
    ExpandableTextView contentText;
    TextView userNameText;
    TextView timeText;
    TextView agreeText;
}
