/*
 * Lists search history strings from an array given at construction, each row showing the text and
 * an add icon. Every icon shares one click listener and carries its row's string as its tag, so
 * the listener tells rows apart by reading the tag.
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

public final class SearchHistoryAdapter extends BaseAdapter {
    
    /**
     * Held by reference, so later changes to the caller's array show on the next bind. A null
     * array counts as zero rows.
     */
    private String[] history;
    private LayoutInflater inflater;
    private View.OnClickListener clickListener;
    
    public SearchHistoryAdapter(Context context,String[] history,View.OnClickListener listener) {
        this.history = history;
        this.inflater = LayoutInflater.from(context);
        this.clickListener = listener;
    }

    @Override
    public int getCount() {
        return history != null ? history.length : 0;
    }

    @Override
    public Object getItem(int position) {
        // Throws for a null array or an out-of-range position.
        return history[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchHistoryHolder holder;
        
        if (convertView == null) {
            holder = new SearchHistoryHolder();
            convertView = inflater.inflate(R.layout.search_history_adapter, null);
            holder.contentText = (TextView)convertView.findViewById(R.id.custom_content);
            holder.addIcon = (ImageView)convertView.findViewById(R.id.img_add);
            convertView.setTag(holder);
        } else {
            holder = (SearchHistoryHolder)convertView.getTag();
        }
        
        holder.contentText.setText(history[position]);
        // Reset on every bind, so a recycled row's icon carries the string of its current
        // position.
        holder.addIcon.setTag(history[position]);
        holder.addIcon.setOnClickListener(this.clickListener);
        
        return convertView;
    }

}
