/*
 * A paged list of questions, each row showing counts and a help and a comfort button. getPagingId
 * must be called before each request: it sets whether the reply replaces the rows and gives the id
 * to page from. appendData then adds the page and records whether the list is exhausted. The
 * comfort marks and count updates change rows in place. Subclasses choose the paging id taken from
 * the last question.
 */
package com.qihoo360.wenda.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.qihoo360.wenda.R;
import com.qihoo360.wenda.model.AskListResponse;
import com.qihoo360.wenda.model.BaseResponse;
import com.qihoo360.wenda.model.Question;
import com.qihoo360.wenda.model.QuestionInfo;

/** An emotion list: pages of questions with help and comfort buttons on each row. */
public abstract class EmotionListAdapter extends QuestionAdapter {
	/**
	 * The page size. A reply shorter than this means there are no more pages.
	 */
	private static final int PAGE = 10;
	private final View.OnClickListener onClickListener;
	/**
	 * Positions already comforted, keyed by row position; they are cleared whenever the rows are
	 * replaced.
	 */
	private final Set<Integer> comforted = new HashSet<Integer>();
	/**
	 * Set by getPagingId; true when the next page to arrive should replace the rows.
	 */
	private boolean replace;
	private boolean enough;

	public EmotionListAdapter(Context context, View.OnClickListener onClickListener) {
		super(context);
		this.onClickListener = onClickListener;
	}

	/** Adds a page; a page asked for with flag 0 replaces the rows. */
	public void appendData(BaseResponse response) {
		// The response must be an AskListResponse, or the cast throws.
		List<QuestionInfo> page = ((AskListResponse) response).getData().getAsk_list();
		if (replace) {
			clearData();
		}
		data.addAll(page);
		// For example, a page of 7 rows sets enough to true; a full page of 10 leaves it false, so
		// more may be asked for.
		enough = page.size() < PAGE;
		notifyDataSetChanged();
	}

	@Override
	public void clearData() {
		super.clearData();
		comforted.clear();
	}

	public String getAskIdAt(int position) {
		// Returns null for a position out of range or a row without question info.
		return position < 0 || position >= data.size() || data.get(position).getAsk_info() == null ? null
				: data.get(position).getAsk_info().getAsk_id();
	}

	/** Paging id for flag 1 (pull-up): taken from the last row; flag 0 starts over. */
	public String getPagingId(int flag) {
		// Flag 0, a refresh, returns an empty id and marks the next appendData to replace the
		// rows. Other flags page on from the last row.
		replace = flag == 0;
		// With no rows yet the id is also empty.
		return replace || data.isEmpty() ? "" : pagingId(data.get(data.size() - 1).getAsk_info());
	}

	protected abstract String pagingId(Question last);

	public int getDataSize() {
		return data.size();
	}

	public boolean isDataEnough() {
		return enough;
	}

	public void notifyDataChanged() {
		notifyDataSetChanged();
	}

	public boolean isComforted(int position) {
		return comforted.contains(position);
	}

	public void markComforted(View view, int position) {
		comforted.add(position);
		// The button is disabled at once; getView keeps it disabled for this position on later
		// binds.
		view.setEnabled(false);
	}

	public void updateHelpNum(String askId) {
		Question q = find(askId);
		if (q != null) {
			// Adds one to the help count of the question with this id and redraws. Nothing happens
			// if the id is not listed.
			q.setAnswer_cnt(q.getAnswer_cnt() + 1);
			notifyDataSetChanged();
		}
	}

	public void updateConform(String askId) {
		Question q = find(askId);
		if (q != null) {
			q.setAgree_cnt(q.getAgree_cnt() + 1);
			notifyDataSetChanged();
		}
	}

	private Question find(String askId) {
		for (QuestionInfo info : data) {
			// Matches on the ask id; the first matching row wins.
			if (info.getAsk_info() != null && info.getAsk_info().getAsk_id().equals(askId)) {
				return info.getAsk_info();
			}
		}
		return null;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.emotion_list_item, parent, false);
		}
		// The question may be null, in which case the counts line is left empty.
		Question q = getItem(position).getAsk_info();
		((TextView) view.findViewById(R.id.txt_content)).setText(title(getItem(position)));
		((TextView) view.findViewById(R.id.txt_answer_cnt)).setText(q == null ? "" : q.getAnswer_cnt() + " / " + q.getAgree_cnt());
		bindButton(view.findViewById(R.id.em_item_bt_help), position);
		// The comfort button is re-enabled on recycled views unless this position is comforted.
		bindButton(view.findViewById(R.id.em_item_bt_comfort), position).setEnabled(!isComforted(position));
		return view;
	}

	private View bindButton(View button, int position) {
		// A new tag is made on every bind, so a recycled button reports its current position.
		EmotionItemTag tag = new EmotionItemTag();
		tag.position = position;
		button.setTag(tag);
		button.setOnClickListener(onClickListener);
		return button;
	}
}
