/*
 * Base for list adapters that hold a list and show each item as a title and subtitle on a two-line
 * platform row. Subclasses supply the title and may supply the subtitle.
 */
package com.qihoo360.wenda.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Base of the older screens' list adapters: a list of items shown as two lines of text. */
public abstract class ListDataAdapter<T> extends BaseAdapter {
	protected final Context context;
	protected List<T> data = new ArrayList<T>();

	public ListDataAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<T> data) {
		// Copies the given list, so later changes to the caller's list do not affect the rows;
		// null becomes an empty list. The list is not redrawn here.
		this.data = data == null ? new ArrayList<T>() : new ArrayList<T>(data);
	}

	public List<T> getData() {
		return data;
	}

	public void clearData() {
		// Empties the list without redrawing it.
		data.clear();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable across data changes.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled row view is reused; only the two texts are set again.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		T item = getItem(position);
		((TextView) view.findViewById(android.R.id.text1)).setText(title(item));
		((TextView) view.findViewById(android.R.id.text2)).setText(subtitle(item));
		return view;
	}

	protected abstract CharSequence title(T item);

	protected CharSequence subtitle(T item) {
		// By default the second line is empty.
		return "";
	}
}
