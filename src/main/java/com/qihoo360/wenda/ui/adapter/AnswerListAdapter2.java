/*
 * Binds a list of answers to rows and keeps the list free of repeated answer ids. For each row, it
 * asks the global message manager for a summary keyed by this adapter's question id and the row's
 * answer id. If that summary has a last message, the row shows that message and its time.
 * Otherwise the row shows the answer's own content and creation time. Experts' names are shown as
 * they are and in one colour, while other users' names are masked and use another colour.
 */
package com.qihoo360.wenda.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.qihoo.speechrecognition.WendaHelper;
import com.qihoo360.wenda.R;
import com.qihoo360.wenda.common.DateTimeUtils;
import com.qihoo360.wenda.client.AnswerSummary;
import com.qihoo360.wenda.model.AnswerInfo;
import com.qihoo360.wenda.ui.libs.ExpandableTextView;
import com.qihoo360.wenda.ui.utils.GlobalContext;

import java.util.ArrayList;
import java.util.List;

public final class AnswerListAdapter2 extends BaseAdapter {
	/**
	 * Kept in insertion order; addAnswer refuses an answer whose ans_id is already present, so the
	 * first copy wins.
	 */
	private List<AnswerInfo> answers = new ArrayList<AnswerInfo>();
	private String questionId = "";
	/**
	 * One listener serves every row; the row position is put in the button's tag so a click can
	 * find its answer.
	 */
	private View.OnClickListener voteClickListener = new AnswerClickListener(
			this);
	private LayoutInflater inflater;

	public AnswerListAdapter2(Context context, String questionId) {
		this.inflater = LayoutInflater.from(context);
		this.questionId = questionId;
	}

	@Override
	public int getCount() {
		return answers.size();
	}

	@Override
	public Object getItem(int position) {
		return getAnswer(position);
	}

	public AnswerInfo getAnswer(int position) {
		return answers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AnswerViewHolder2 holder = null;
		// A null convertView means a fresh row: inflate it, look its views up once and cache them
		// in the tag; recycled rows reuse the cached holder.
		if (convertView == null) {
			convertView = inflater.inflate(
                    R.layout.emotion_question_answer_adapter, null);
			holder = new AnswerViewHolder2();
			holder.contentView = (ExpandableTextView) convertView
					.findViewById(R.id.custom_content);
			holder.userNameView = (TextView) convertView
					.findViewById(R.id.txt_usrName);
			holder.sexView = (ImageView) convertView.findViewById(R.id.img_sex);
			holder.expertView = (ImageView) convertView.findViewById(R.id.img_expert);
			holder.timeView = (TextView) convertView
					.findViewById(R.id.txt_createTime);
			holder.agreeButton = (RadioButton) convertView
					.findViewById(R.id.btn_agree);
			holder.bestAnswerView = (ImageView) convertView
					.findViewById(R.id.img_best_answer);
			holder.addView = (ImageView) convertView
					.findViewById(R.id.img_add);
			convertView.setTag(holder);
		} else {
			holder = (AnswerViewHolder2) convertView.getTag();
		}

		AnswerInfo item = answers.get(position);
		String ansId = item.getAnswer_info().getAns_id();
		// This lookup runs on every bind, so the row can change after a new message arrives
		// without the answer list changing.
		AnswerSummary summary = GlobalContext.getConfig().getMsgManagerProvider().getMsgManager()
				.getAnswerSummary(questionId, ansId);
		if (summary == null) {
			holder.contentView.setText(item.getAnswer_info().getContent());
			// The stored time is multiplied by 1000 before formatting, e.g. 1500 becomes 1500000.
			holder.timeView.setText(DateTimeUtils
					.formatRelativeTime(item.getAnswer_info().getCreate_time() * 1000L));
		} else {
			String lastMsgContent = summary.getLastMsgContent();
			// A null or empty last message falls back to the answer's own content and creation
			// time, just like a missing summary.
			if (TextUtils.isEmpty(lastMsgContent)) {
				holder.contentView.setTextAndRefresh(item.getAnswer_info()
						.getContent());
				holder.timeView.setText(DateTimeUtils
						.formatRelativeTime(item.getAnswer_info()
								.getCreate_time() * 1000L));
			} else {
				holder.contentView.setTextAndRefresh(lastMsgContent);
				holder.timeView.setText(DateTimeUtils
						.formatRelativeTime(summary.getLastMsgTime() * 1000L));
			}
		}

		// For example, an expert's name is shown unchanged, while a non-expert's name passes
		// through maskString first.
		String userName = item.getUser_info().isExpert() ? item.getUser_info()
				.getUserName() : WendaHelper.maskString(item.getUser_info()
				.getUserName());
		holder.userNameView.setText(userName);
		int sex = item.getUser_info().getSex();
		// Sex 1 shows the male icon, 2 the female icon, and any other value hides the icon.
		if (sex == 1) {
			holder.sexView.setVisibility(View.VISIBLE);
			holder.sexView.setImageResource(R.drawable.sex_male);
		} else if (sex == 2) {
			holder.sexView.setVisibility(View.VISIBLE);
			holder.sexView.setImageResource(R.drawable.sex_female);
		} else {
			holder.sexView.setVisibility(View.GONE);
		}
		holder.expertView.setVisibility(item.getUser_info().isExpert() ? View.VISIBLE : View.GONE);
		holder.userNameView.setTextColor(item.getUser_info().isExpert() ?
				GlobalContext.getInstance().getResources().getColor(R.color.emotion_pink) :
				GlobalContext.getInstance().getResources().getColor(R.color.emotion_text2));
		holder.agreeButton.setText(String.valueOf(item.getAnswer_info().getAgree_cnt()));
		holder.agreeButton.setOnClickListener(voteClickListener);
		holder.agreeButton.setTag(position);
		// A best answer never shows the append marker; other answers show it only when hasAppend
		// is true.
		if (item.isBestAnswer()) {
			holder.bestAnswerView.setVisibility(View.VISIBLE);
			holder.addView.setVisibility(View.GONE);
		} else {
			holder.bestAnswerView.setVisibility(View.GONE);
			if (item.getAnswer_info().hasAppend()) {
				holder.addView.setVisibility(View.VISIBLE);
			} else {
				holder.addView.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

    /**
     * Each answer is deduplicated by addAnswer, and observers are notified once after the whole
     * batch.
     */
    public void addAnswers(List<AnswerInfo> answers) {
        for(AnswerInfo answerInfo : answers) {
            addAnswer(answerInfo);
        }
        notifyDataSetChanged();
	}

	/**
	 * Returns the live list, so a caller's changes take effect without notifying the view.
	 */
	public List<AnswerInfo> getAllAnswers() {
		return answers;
	}
	
	/**
	 * Returns null when the list is empty.
	 */
	public AnswerInfo getLastAnswer() {
		if (answers.size() > 0) {
			return answers.get(answers.size() - 1);
		} else {
			return null;
		}
	}

	public void clearAnswers() {
		answers.clear();
		notifyDataSetChanged();
	}

    /**
     * Scans every stored answer, so each add costs one comparison per stored answer; it does not
     * notify, so a lone call needs notifyDataSetChanged afterwards to show up.
     */
    public void addAnswer(AnswerInfo answerInfo) {
        for(AnswerInfo info : answers) {
            if(info.getAnswer_info().getAns_id().equals(answerInfo.getAnswer_info().getAns_id())) {
                return;
            }
        }
        answers.add(answerInfo);
    }
}
