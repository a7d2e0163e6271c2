/*
 * Holds one question row's views; QuestionListAdapter fills them once per inflated row and reads
 * them from the tag.
 */
package com.qihoo360.wenda.ui.adapter;

import android.widget.Button;
import android.widget.TextView;

public final class QuestionViewHolder2 {
    public TextView contentView;
    public TextView userNameView;
    public TextView dateView;
    public TextView helpNumView;
    public Button comfortButton;
}
