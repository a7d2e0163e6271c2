/*
 * Lists categories by name.
 */
package com.qihoo360.wenda.adapter;

import android.content.Context;

import java.util.List;

import com.qihoo360.wenda.model.Category;

/** The category popup's list. */
public class CategoryAdapter extends ListDataAdapter<Category> {
	public CategoryAdapter(Context context) {
		super(context);
	}

	public void setCategories(List<Category> categories) {
		setData(categories);
	}

	@Override
	protected CharSequence title(Category item) {
		// Only the name is shown; the subtitle line stays empty.
		return item.getName();
	}
}
