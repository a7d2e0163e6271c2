/*
 * Shows best-answer entries as rows with a question title, the answer text and the answer date.
 * The entries are copied into the adapter's own list by setItems, and each row reads its entry by
 * position.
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
import com.qihoo360.wenda.response.AnsListByAnsStatusData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class BestAnswerAdapter extends BaseAdapter {
	private List<AnsListByAnsStatusData.AskList> items = new ArrayList<AnsListByAnsStatusData.AskList>();
	private LayoutInflater inflater;

	public BestAnswerAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getAskItem(position);
	}

	public AnsListByAnsStatusData.AskList getAskItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BestAnswerViewHolder holder = null;
		// Inflates and caches the three text views only for a new row; recycled rows take the
		// holder from their tag.
		if (convertView == null) {
			holder = new BestAnswerViewHolder();
			convertView = inflater.inflate(R.layout.user_center_best_answer_adapter, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.txt_title);
			holder.answerView = (TextView) convertView.findViewById(R.id.txt_answer);
			holder.timeView = (TextView) convertView.findViewById(R.id.txt_time);
			convertView.setTag(holder);
		} else {
			holder = (BestAnswerViewHolder) convertView.getTag();
		}

		AnsListByAnsStatusData.AskList item = getAskItem(position);
		holder.titleView.setText(item.getAsk_info().getTitle());
		holder.answerView.setText(item.getAnswer_info().getContent());
		// The creation time is multiplied by 1000 and shown as a calendar date, e.g. 1500 becomes
		// a Date of 1500000 ms.
		holder.timeView.setText(DateTimeUtils.formatDate(
				new Date(item.getAnswer_info().getCreate_time() * 1000L), "yyyy-MM-dd"));

		return convertView;
	}

	/**
	 * Null or empty input returns early and keeps the current rows, so this cannot clear the list.
	 * Otherwise the entries are copied, so later changes to the caller's list do not affect the
	 * adapter.
	 */
	public void setItems(List<AnsListByAnsStatusData.AskList> items) {
		if (items == null || items.size() == 0) {
			return;
		}
		this.items.clear();
		this.items.addAll(items);
		this.notifyDataSetChanged();
	}
}
