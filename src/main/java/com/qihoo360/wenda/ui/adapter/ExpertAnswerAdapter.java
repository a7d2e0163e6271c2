/*
 * Lists question and answer pairs, each row showing the question title above the answer content.
 * onDataLoaded appends to the list and redraws it, onRefresh empties it, and hasMore returns
 * false.
 */
package com.qihoo360.wenda.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo360.wenda.R;
import com.qihoo360.wenda.db.QuestionAndAnswerInfoService;
import com.qihoo360.wenda.model.Answer;
import com.qihoo360.wenda.model.Question;
import com.qihoo360.wenda.model.QuestionAndAnswerInfo;

import java.util.ArrayList;
import java.util.List;

public final class ExpertAnswerAdapter extends BaseListAdapter<QuestionAndAnswerInfo> {
    private Context context;
    /**
     * Starts empty. getItems returns this same list, so changes a caller makes show after the next
     * notifyDataSetChanged.
     */
    private List<QuestionAndAnswerInfo> items = new ArrayList<QuestionAndAnswerInfo>();
    private boolean loading = false;

    public ExpertAnswerAdapter(Context context) {
        this.context = context;
        LayoutInflater.from(context);

        new QuestionAndAnswerInfoService(context);
    }

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * When no recycled view is given, this inflates item_expert_answer and caches its two
     * TextViews in an ExpertAnswerHolder tag. A recycled row reuses that holder.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ExpertAnswerHolder holder;
        if (convertView == null) {
            holder = new ExpertAnswerHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_expert_answer, null);
            holder.questionText = (TextView) convertView
                    .findViewById(R.id.txt_question_content);
            holder.answerText = (TextView) convertView
                    .findViewById(R.id.txt_answer_content);
            convertView.setTag(holder);
        } else {
            holder = (ExpertAnswerHolder) convertView.getTag();
        }
        QuestionAndAnswerInfo info = items.get(position);
        if (info != null) {
            // The question and the answer each sit one level inside their wrappers, and each text
            // is set only when its inner object is non-null.
            Question question = info.getAsk_info().getAsk_info();
            Answer answer = info.getAnswer_info().getAnswer_info();
            if (question != null) {
                holder.questionText.setText(question.getTitle());
            }
            if (answer != null) {
                holder.answerText.setText(answer.getContent());
            }

        }
        return convertView;
    }

    @Override
    public List<QuestionAndAnswerInfo> getItems() {
        return items;
    }

    /**
     * Appends rather than replaces, so loading the same batch twice shows its rows twice.
     */
    @Override
    public void onDataLoaded(List<QuestionAndAnswerInfo> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public boolean hasMore() {
        return false;
    }

    @Override
    public void onRefresh() {
        this.items.clear();
        notifyDataSetChanged();
    }

}
