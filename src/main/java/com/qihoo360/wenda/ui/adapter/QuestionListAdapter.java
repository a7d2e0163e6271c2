/*
 * Lists questions with the asker's masked name, a relative time, the answer count and a comfort
 * button showing the agree count. Data comes in through the base class hooks: onDataLoaded appends
 * and onRefresh clears. The question list and question service have package access so
 * ComfortClickListener can update an item and save its count. The comfort button is disabled and
 * shown as checked once a question's agree status is 1.
 */
package com.qihoo360.wenda.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo.speechrecognition.WendaHelper;
import com.qihoo360.wenda.R;
import com.qihoo360.wenda.common.DateTimeUtils;
import com.qihoo360.wenda.db.QuestionService;
import com.qihoo360.wenda.model.QuestionInfo;

import java.util.ArrayList;
import java.util.List;

public final class QuestionListAdapter extends BaseListAdapter<QuestionInfo> {
	/**
	 * Package access lets ComfortClickListener read the row's question by position.
	 */
	List<QuestionInfo> questions = new ArrayList<QuestionInfo>();
	private View.OnClickListener comfortClickListener = new ComfortClickListener(
			this);
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Used by ComfortClickListener to save the raised agree count.
	 */
	QuestionService questionService;
	public QuestionListAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		questionService = new QuestionService(context);
	}

	@Override
	public int getCount() {
		// Counts zero when the list is null.
		return questions == null ? 0 : questions.size();
	}

	@Override
	public Object getItem(int position) {
		return getQuestion(position);
	}

	public QuestionInfo getQuestion(int position) {
		return questions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		QuestionViewHolder2 holder = null;
		if (convertView == null) {
			holder = new QuestionViewHolder2();
			convertView = inflater
					.inflate(R.layout.emotion_question_adapter, null);
			convertView.findViewById(R.id.emotion_ql_item_root);
			holder.contentView = (TextView) convertView
					.findViewById(R.id.custom_content);
			holder.userNameView = (TextView) convertView
					.findViewById(R.id.txt_usrName);
			holder.dateView = (TextView) convertView
					.findViewById(R.id.txt_date);
			holder.helpNumView = (TextView) convertView
					.findViewById(R.id.txt_helpNum);
			holder.comfortButton = (Button) convertView
					.findViewById(R.id.btn_comfort);
			convertView.setTag(holder);
		} else {
			holder = (QuestionViewHolder2) convertView.getTag();
		}

		QuestionInfo item = questions.get(position);

		holder.contentView.setText(item.getAsk_info().getContent());
		holder.userNameView.setText(WendaHelper.maskString(item.getUser_info()
				.getUserName()));
		holder.dateView
				.setText(DateTimeUtils.formatRelativeTime(Long.valueOf(
						item.getAsk_info().getCreate_time()) * 1000L));
		// The help string is filled with the question's answer count.
		holder.helpNumView.setText(String.format(
				context.getString(R.string.em_help_text),
				item.getAsk_info().getAnswer_cnt()));
		holder.comfortButton.setOnClickListener(comfortClickListener);
		// The position in the tag lets the shared listener find this row's question.
		holder.comfortButton.setTag(position);

		Button button = holder.comfortButton;
		// An agreed question gets the checked drawable and a disabled button, so it cannot be
		// agreed twice from this row.
		int resId = isAgreed(item) ? R.drawable.selector_btn_anwei_count_checked
				: R.drawable.selector_btn_anwei_count_uncheck;
		button.setBackgroundResource(resId);
		button.setEnabled(!isAgreed(item));
		int count = Integer.valueOf(item.getAsk_info().getAgree_cnt());
		button.setText(String.format(
				context.getString(R.string.em_comfort_text), count));

		return convertView;
	}

	@Override
	public void onDataLoaded(List<QuestionInfo> items) {
		// Appends without checking for repeats, so loading the same page twice shows its questions
		// twice.
		this.questions.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public void onRefresh() {
		// Empties the list so the next onDataLoaded starts over.
		questions.clear();
		notifyDataSetChanged();
	}

	@Override
	public List<QuestionInfo> getItems() {
		return questions;
	}

	/**
	 * Only status 1 counts as agreed.
	 */
	private static boolean isAgreed(QuestionInfo item) {
		int i = item.getAsk_info().getAgree_status();
		return i == 1;
	}
}
