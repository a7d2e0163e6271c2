/*
 * Shows a list of emotion questions. Each row has the content, the masked asker name, the relative
 * creation time, the answer count and a comfort button with the agree count. onDataLoaded appends
 * items and onRefresh clears them. One shared ComfortClickListener2 reads the items list and
 * questionService directly and calls notifyDataSetChanged after agreeing, so getView then draws
 * that button as checked and disabled.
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

public final class EmotionQuestionAdapter extends BaseListAdapter<QuestionInfo> {
	/**
	 * Package-visible so ComfortClickListener2 can store a new agree count through it.
	 */
	QuestionService questionService;
	
    private LayoutInflater inflater;
    private Context context;
    /**
     * This is the live list backing the rows: getItems returns it without copying, and the
     * listener indexes it by the button's tagged position.
     */
    List<QuestionInfo> items=new ArrayList<QuestionInfo>();
    private boolean loading = false;
    
    /**
     * One listener serves every row, because it finds its question through the position tag that
     * getView sets.
     */
    private View.OnClickListener comfortListener = new ComfortClickListener2(this);

    public EmotionQuestionAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        questionService = new QuestionService(context);
    }

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public Object getItem(int position) {
        return getItemAt(position);
    }

    public QuestionInfo getItemAt(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * A recycled row reuses the holder kept in its tag; otherwise the layout is inflated and a new
     * holder is cached as the tag.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        EmotionQuestionHolder holder;
        if (convertView == null) {
            holder = new EmotionQuestionHolder();
            convertView = inflater.inflate(R.layout.emotion_question_adapter, null);
            convertView.findViewById(R.id.emotion_ql_item_root);
            holder.contentText = (TextView) convertView.findViewById(R.id.custom_content);
            holder.userNameText = (TextView) convertView.findViewById(R.id.txt_usrName);
            holder.dateText = (TextView) convertView.findViewById(R.id.txt_date);
            holder.helpNumText = (TextView) convertView.findViewById(R.id.txt_helpNum);
            holder.comfortButton = (Button) convertView.findViewById(R.id.btn_comfort);
            convertView.setTag(holder);
        } else {
            holder = (EmotionQuestionHolder) convertView.getTag();
        }
        QuestionInfo info = items.get(position);
        holder.contentText.setText(info.getAsk_info().getContent());
        
        holder.userNameText.setText(WendaHelper.maskString(info.getUser_info().getUserName()));

        // The create time is multiplied by 1000, turning seconds into milliseconds for
        // formatRelativeTime, e.g. 1400000000 becomes 1400000000000.
        long timestamp = Long.valueOf(info.getAsk_info().getCreate_time())
                .longValue() * 1000;
        holder.dateText.setText(DateTimeUtils.formatRelativeTime(timestamp));
        
        int helpNum = Integer.valueOf(info.getAsk_info().getAnswer_cnt());
        holder.helpNumText.setText(String.format(context.getString(R.string.em_help_text), helpNum));
        holder.comfortButton.setOnClickListener(comfortListener);
        // The tag is set again on every bind, because a recycled button still carries the position
        // of its earlier row.
        holder.comfortButton.setTag(position);
        Button btn = holder.comfortButton;
        boolean isAgreed = isAgreed(info);
        btn.setBackgroundResource(isAgreed ? R.drawable.selector_btn_anwei_count_checked
                : R.drawable.selector_btn_anwei_count_uncheck);
        // Agree status 1 shows the checked background and disables the button, so an agreed
        // question can't be agreed twice from this row.
        btn.setEnabled(!isAgreed);
        
        int comfortNum = Integer.valueOf(info.getAsk_info().getAgree_cnt());
        btn.setText(String.format(context.getString(R.string.em_comfort_text), comfortNum));
        return convertView;
    }

    public List<QuestionInfo> getItems() {
        return items;
    }

    private static boolean isAgreed(QuestionInfo qa) {
        return qa.getAsk_info().getAgree_status() == 1;
    }
    

    @Override
    public boolean hasMore() {
        return false;
    }

    @Override
    public void onDataLoaded(List<QuestionInfo> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        this.items.clear();
        notifyDataSetChanged();
    }
}
