/*
 * Caches one answer row's views so AnswerListAdapter2 finds them once per inflated row and then
 * reads them from the row's tag.
 */
package com.qihoo360.wenda.ui.adapter;

import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.qihoo360.wenda.ui.libs.ExpandableTextView;

final class AnswerViewHolder2 {
	ExpandableTextView contentView;
	TextView userNameView;
	ImageView sexView;
	ImageView expertView;
	TextView timeView;
	RadioButton agreeButton;
	ImageView bestAnswerView;
	ImageView addView;
}
