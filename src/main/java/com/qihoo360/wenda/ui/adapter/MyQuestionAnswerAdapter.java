/*
 * Lists the user's answered questions. Each row has a status icon and label, the question title
 * and the relative time of the answer's last update. addItems and clearItems change the list and
 * both redraw it. getView reads the user's status from the question and picks the icon, text and
 * colour from it.
 */
package com.qihoo360.wenda.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.wenda.R;
import com.qihoo360.wenda.common.DateTimeUtils;
import com.qihoo360.wenda.model.QuestionAndAnswerInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class MyQuestionAnswerAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Starts empty. addItems appends, so the same batch added twice appears twice.
     */
    private List<QuestionAndAnswerInfo> items = new ArrayList<QuestionAndAnswerInfo>();

    public MyQuestionAnswerAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public Object getItem(int position) {
        return getItemAt(position);
    }

    public QuestionAndAnswerInfo getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyQuestionAnswerHolder holder = null;
        // Defaults to 0, so a row without answer data shows the waiting status.
        int status = 0;
        if (convertView == null) {
            holder = new MyQuestionAnswerHolder();
            // A new row is inflated and its four views cached in the tag only when the list gives
            // no view to reuse.
            convertView = inflater.inflate(R.layout.my_quesion_answer_adapter,
                    null);
            holder.statusIcon = (ImageView) convertView.findViewById(R.id.img_status);
            holder.statusText = (TextView) convertView
                    .findViewById(R.id.txt_status);
            holder.titleText = (TextView) convertView.findViewById(R.id.txt_title);
            holder.timeText = (TextView) convertView.findViewById(R.id.txt_time);
            convertView.setTag(holder);
        } else {
            holder = (MyQuestionAnswerHolder) convertView.getTag();
        }
        QuestionAndAnswerInfo info = items.get(position);
        // Title and time are filled only when an answer exists, and cleared otherwise; the
        // question info is then read without a null check.
        if (info.getAnswer_info() != null
                && info.getAnswer_info().getAnswer_info() != null) {
            // This status drives the switch below, which maps -1, 0, 1 and 2 to their icons,
            // labels and colours.
            status = info.getAsk_info().getAsk_info().getStatus4me();
            
            // emotion categories get a prefix
            int cid1 = info.getAsk_info().getAsk_info().getCid1();
            // For example, cid1 134 with title T shows '[情感]T', while cid1 14 shows T unchanged.
            if (cid1 == 13 || cid1 == 133 || cid1 == 134 || cid1 == 135 || cid1 == 137) {
            	holder.titleText.setText("[情感]" + info.getAsk_info().getAsk_info().getTitle());
            } else {
            	holder.titleText.setText(info.getAsk_info().getAsk_info()
                    .getTitle());
            }
            // The update time string is parsed to a Date, and its milliseconds are formatted as
            // relative time.
            Date date = DateTimeUtils.parseDateTime(info.getAnswer_info()
                    .getAnswer_info().getUpdate_time());
            holder.timeText.setText(DateTimeUtils.formatRelativeTime(date
                    .getTime()));
        } else {
            holder.titleText.setText("");
            holder.timeText.setText("");
        }
        // Only -1 also colours the title grey; a status outside -1 to 2 changes none of the status
        // views.
        switch (status) {
            case -1:
                holder.statusIcon.setImageResource(R.drawable.ic_status_del);
                holder.statusText.setText("已删除");
                // Colours are read from resources through the stored context on each bind.
                holder.statusText.setTextColor(context.getResources().getColor(
                        R.color.gray));
                holder.titleText.setTextColor(context.getResources().getColor(
                        R.color.gray));
                break;
            case 0:
                holder.statusIcon.setImageResource(R.drawable.ic_status_waiting);
                holder.statusText.setText("待评价");
                holder.statusText.setTextColor(context.getResources().getColor(
                        R.color.orange));
                break;
            case 1:
                holder.statusIcon.setImageResource(R.drawable.ic_status_end);
                holder.statusText.setText("已评价");
                holder.statusText.setTextColor(context.getResources().getColor(
                        R.color.green));
                break;
            case 2:
                holder.statusIcon.setImageResource(R.drawable.ic_status_best);
                holder.statusText.setText("最佳答案");
                holder.statusText.setTextColor(context.getResources().getColor(
                        R.color.orange1));
                break;
            default:
        }

        return convertView;
    }

    /**
     * Empties the list and redraws it, leaving no rows until addItems is called.
     */
    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public void addItems(List<QuestionAndAnswerInfo> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }
}
