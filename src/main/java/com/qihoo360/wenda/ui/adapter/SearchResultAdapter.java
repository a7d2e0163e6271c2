/*
 * Shows search results from a list given at construction. Each row has a title and an answer whose
 * bold tags become colored font tags, plus the best answer's date and its agree count. The list is
 * held by reference, so changes to it show only after notifyDataSetChanged is called.
 */
package com.qihoo360.wenda.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qihoo360.wenda.R;
import com.qihoo360.wenda.common.DateTimeUtils;
import com.qihoo360.wenda.response.SearchResultResponse.SearchData.DataList;

import java.util.Date;
import java.util.List;

public final class SearchResultAdapter extends BaseAdapter {
    
    private LayoutInflater inflater;
    private List<DataList> results;
    
    public SearchResultAdapter(Context context, List<DataList> results) {
        this.inflater = LayoutInflater.from(context);
        this.results = results;
    }

    @Override
    public int getCount() {
        // A null list throws here, since the constructor does not check it.
        return results.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchResultHolder holder;
        if (convertView == null) {
            holder = new SearchResultHolder();
            convertView = inflater.inflate(R.layout.search_result_adapter, null);
            holder.questionText = (TextView)convertView.findViewById(R.id.custom_question);
            holder.answerText = (TextView)convertView.findViewById(R.id.txt_answerEllipsis);
            holder.dateText = (TextView)convertView.findViewById(R.id.txt_date);
            holder.agreeText = (TextView)convertView.findViewById(R.id.txt_best_agree);
            convertView.setTag(holder);
        } else {
            holder = (SearchResultHolder)convertView.getTag();
        }
        final DataList result = results.get(position);
        
        holder.questionText.setText(
                highlightKeywords(result.getTitle()));
        
        holder.answerText.setText(
                highlightKeywords(result.getAnswer()));
        
        // best_time is seconds in a string. Times 1000 gives milliseconds, shown as yyyy-MM-dd. An
        // empty value clears the date.
        if (!TextUtils.isEmpty(result.getBest_time())) {
            holder.dateText.setText(
                    DateTimeUtils.formatDate(new Date(Long.valueOf(
                             result.getBest_time())*1000), "yyyy-MM-dd"));
        } else {
            holder.dateText.setText("");
        }
        
        // String.valueOf turns the count into text, so setText gets a string rather than a number.
        holder.agreeText.setText(String.valueOf(result.getBest_agree_num()));
        
        return convertView;
    }
    
    /**
     * Replaces each <b> and </b> with a font tag of a fixed color, then parses the HTML into
     * styled text. A null content throws.
     */
    private static Spanned highlightKeywords(String content) {
        content = content.replace("<b>", "<font color='#238ef8'>");
        content = content.replace("</b>","</font>");
        return Html.fromHtml(content);
    }

}
