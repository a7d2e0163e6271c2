/*
 * A BaseResponse, so listeners receive it; data null when absent.
 */
package com.qihoo360.wenda.model;

import java.util.List;

/** ask/catelist: the categories, top ones with parentCid -1. */
public class CategoryResponse extends BaseResponse {
	private List<Category> data;

	public List<Category> getData() { return data; }
}
