/*
 * Caches the views of one EmotionQuestionAdapter row, kept as the row's tag for reuse.
 */
package com.qihoo360.wenda.ui.adapter;

import android.widget.Button;
import android.widget.TextView;

public final class EmotionQuestionHolder {
    public TextView contentText;
    public TextView userNameText;
    public TextView dateText;
    public TextView helpNumText;
    public Button comfortButton;
    

}
