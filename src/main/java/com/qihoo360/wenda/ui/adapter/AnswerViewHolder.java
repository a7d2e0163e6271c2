/*
 * Caches one answer row's child views, kept in the row's tag for reuse.
 */
package com.qihoo360.wenda.ui.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class AnswerViewHolder {
    ImageView avatarView;
    TextView contentText;
    TextView tipText;
    TextView userNameText;
    TextView timeText;
    ImageView bestIcon;

}
