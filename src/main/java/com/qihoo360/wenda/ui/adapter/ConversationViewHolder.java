/*
 * Caches the text and time views of one conversation row for reuse through the row's tag.
 */
package com.qihoo360.wenda.ui.adapter;

import android.widget.TextView;

final class ConversationViewHolder {
	TextView contentView;
	TextView timeView;
}
