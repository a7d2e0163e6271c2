/*
 * Caches the question and answer text views of one expert answer row.
 */
package com.qihoo360.wenda.ui.adapter;

import android.widget.TextView;

final class ExpertAnswerHolder {
    TextView questionText;
    TextView answerText;
}
