/*
 * Caches the title, answer and time views of one best-answer row for reuse through the row's tag.
 */
package com.qihoo360.wenda.ui.adapter;

import android.widget.TextView;

final class BestAnswerViewHolder {
	TextView titleView;
	TextView answerView;
	TextView timeView;
}
