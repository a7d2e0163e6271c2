/*
 * Shows a two-sided conversation in which each message appears as a bubble with its text and time.
 * getItemViewType compares the message's qid with the current user's qid, which is read once in
 * the constructor. Own messages use the right layout, and all other messages use the left one.
 */
package com.qihoo360.wenda.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qihoo360.wenda.R;
import com.qihoo360.wenda.common.DateTimeUtils;
import com.qihoo360.wenda.common.http.ApiClient;
import com.qihoo360.wenda.model.Chat;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class ConversationAdapter extends BaseAdapter {
	private List<Chat> messages = new ArrayList<Chat>();
	private String myQid;
	private LayoutInflater inflater;

	public ConversationAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.myQid = ApiClient.getQid();
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return getMessage(position);
	}

	public Chat getMessage(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Chat item = messages.get(position);
		// Type 0, a message from another user, inflates the left layout; type 1, the user's own
		// message, inflates the right one.
		int type = this.getItemViewType(position);
		ConversationViewHolder holder = null;
		View view = convertView;
		if (view == null) {
			if (type == 0) {
				view = inflater
						.inflate(
								R.layout.listview_item_conversation_left_text_emotion,
								null);
			} else {
				view = inflater
						.inflate(
								R.layout.listview_item_conversation_right_text_emotion,
								null);
			}

			holder = new ConversationViewHolder();
			holder.contentView = (TextView) view.findViewById(R.id.txt_text);
			holder.timeView = (TextView) view.findViewById(R.id.txt_time);
			view.setTag(holder);
		} else {
			// convertView and view are the same object here, so the tag holds the holder this row
			// was inflated with.
			holder = (ConversationViewHolder) convertView.getTag();
		}

		holder.contentView.setText(item.getContent());
		long time = item.getCreate_time();
		// Multiplies the creation time by 1000 and formats it as month-day hour:minute; for
		// example, 1500 becomes a Date of 1500000 ms.
		String time_str = DateTimeUtils.formatDate(new Date(time * 1000),
				"MM-dd HH:mm");
		holder.timeView.setText(time_str);
		return view;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Example: with myQid "a", a message from "a" gives 1 and one from "b" gives 0.
	 */
	@Override
	public int getItemViewType(int position) {
		Chat item = messages.get(position);
		String qid = item.getQid();
		if (myQid.equals(qid)) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Appends at the end of the list and redraws.
	 */
	public void addMessage(Chat message) {
		this.messages.add(messages.size(), message);
		super.notifyDataSetChanged();
	}

	public void setMessages(List<Chat> messages) {
		// Keeps the caller's list itself, and null becomes an empty list.
		this.messages = messages != null ? messages : new ArrayList<Chat>();
		super.notifyDataSetChanged();
	}
}
