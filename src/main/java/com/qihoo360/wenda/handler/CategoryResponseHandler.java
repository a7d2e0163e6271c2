/*
 * Checks the category list reply and hands the categories to CategoryDao for local storage. Null
 * data is bad data, an empty list is no data, and only a nonempty list gives 0.
 */
package com.qihoo360.wenda.handler;

import android.content.Context;

import com.qihoo360.wenda.dao.CategoryDao;
import com.qihoo360.wenda.model.CategoryResponse;
import com.qihoo360.wenda.response.ResponseDispatcher;
import com.qihoo360.wenda.response.ResponseListener;

/** ask/catelist: the categories go to CategoryDao. */
public class CategoryResponseHandler extends ResponseDispatcher<CategoryResponse> {
	public CategoryResponseHandler(Context context, ResponseListener listener) {
		super(context, listener, CategoryResponse.class);
	}

	@Override
	protected int check(CategoryResponse response) {
		return response.getData() == null ? ERR_BAD_DATA : response.getData().isEmpty() ? ERR_NO_DATA : 0;
	}

	@Override
	protected void save(CategoryResponse response) {
		// Hands the whole list over in one call and leaves the syncing to CategoryDao.
		new CategoryDao(context).synchCategory(response.getData());
	}
}
