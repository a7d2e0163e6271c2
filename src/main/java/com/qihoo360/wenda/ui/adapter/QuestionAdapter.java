/*
 * Shows questions as rows of status icon, status label, title and relative time, read from a list
 * that onDataLoaded fills and onRefresh empties. The status string is parsed to an int and mapped
 * to an icon, a label and text colors. The first category id decides whether the title gets a
 * fixed prefix. getItems hands out the live list rather than a copy.
 */
package com.qihoo360.wenda.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.wenda.R;
import com.qihoo360.wenda.common.DateTimeUtils;
import com.qihoo360.wenda.model.Question;

import java.util.ArrayList;
import java.util.List;

public final class QuestionAdapter extends BaseListAdapter<Question> {
    /**
     * Kept to read color resources while binding.
     */
    private Context context;
    private List<Question> questions;
    private LayoutInflater inflater;

    public QuestionAdapter(Context context) {
        this.questions = new ArrayList<Question>();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // 0 when there is no list; otherwise the list size.
        return questions == null ? 0 : questions.size();
    }

    /**
     * Throws for any location outside 0 to getCount() - 1.
     */
    public Question getQuestion(int location) {
        return questions.get(location);
    }

    @Override
    public Object getItem(int location) {
        return getQuestion(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        QuestionViewHolder holder;
        if (convertView == null) {
            holder = new QuestionViewHolder();
            convertView = inflater.inflate(R.layout.my_quesion_answer_adapter, null);
            holder.statusIcon = (ImageView)convertView.findViewById(R.id.img_status);
            holder.statusText = (TextView)convertView.findViewById(R.id.txt_status);
            holder.titleText = (TextView)convertView.findViewById(R.id.txt_title);
            holder.timeText = (TextView)convertView.findViewById(R.id.txt_time);
            convertView.setTag(holder);
        } else {
            holder = (QuestionViewHolder)convertView.getTag();
        }
        Question question = questions.get(position);
        
        // Integer.valueOf throws NumberFormatException for a status that is not a decimal integer.
        // Unlisted values fall to default and set nothing, so a recycled row keeps the previous
        // row's icon, label and colors.
        switch (Integer.valueOf(question.getStatus())) {
            // Status 2 and status 3 share the delete icon and gray text, and differ only in their
            // label.
            case 2:
                holder.statusIcon.setImageResource(R.drawable.ic_status_del);
                holder.statusText.setText("未通过");
                holder.statusText.setTextColor(context.getResources().getColor(R.color.gray));
                holder.titleText.setTextColor(context.getResources().getColor(R.color.gray));
                break;
            case 3:
                holder.statusIcon.setImageResource(R.drawable.ic_status_del);
                holder.statusText.setText("已删除");
                holder.statusText.setTextColor(context.getResources().getColor(R.color.gray));
                holder.titleText.setTextColor(context.getResources().getColor(R.color.gray));
                break;
            // These three codes share one case: the waiting icon, an orange label and a black
            // title.
            case 4:
            case 10:
            case 11:
                holder.statusIcon.setImageResource(R.drawable.ic_status_waiting);
                holder.statusText.setText("未解决");
                holder.statusText.setTextColor(context.getResources().getColor(R.color.orange));
                holder.titleText.setTextColor(context.getResources().getColor(R.color.black));
                break;
            case 20:
                holder.statusIcon.setImageResource(R.drawable.ic_status_end);
                holder.statusText.setText("已解决");
                holder.statusText.setTextColor(context.getResources().getColor(R.color.green));
                holder.titleText.setTextColor(context.getResources().getColor(R.color.black));
                break;
            default:
                break;
        }
        
        
        // questions in the emotion categories get a prefixed title
        int cid = question.getCid1();
        // An exact match of cid1 against five ids. Any other id, including 0, shows the bare
        // title.
        if (cid == 13 || cid == 133 || cid == 134 || cid == 135 || cid == 137) {
            holder.titleText.setText("[情感]" + question.getTitle());
        } else {
            holder.titleText.setText(question.getTitle());
        }
        
        // create_time is a numeric string in seconds. Long.valueOf parses it, and multiplying by
        // 1000L gives milliseconds; for example, "60" becomes 60000. A non-numeric or null value
        // throws.
        holder.timeText.setText(DateTimeUtils.formatRelativeTime(Long.valueOf(question.getCreate_time()) * 1000L));
        
        return convertView;
    }

    /**
     * Returns the backing list itself, so changes made through it are not followed by
     * notifyDataSetChanged.
     */
    @Override
    public List<Question> getItems() {
        return questions;
    }

    /**
     * Appends all of data after the existing rows, then redraws. A null data throws.
     */
    @Override
    public void onDataLoaded(List<Question> data) {
        questions.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Empties the rows and redraws before a reload fills them again.
     */
    @Override
    public void onRefresh() {
        questions.clear();
        notifyDataSetChanged();
    }
}
