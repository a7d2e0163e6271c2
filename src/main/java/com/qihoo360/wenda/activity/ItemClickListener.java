/*
 * Forwards a click on one settings-table row to MoreActivity.onItemClick, using the row index
 * fixed at construction.
 */
package com.qihoo360.wenda.activity;

import android.view.View;

class ItemClickListener implements View.OnClickListener {
	
	final MoreActivity activity;

	public ItemClickListener(MoreActivity activity,int index) {
		this.activity = activity;
		this.index = index;
	}
	
	private int index;

	@Override
	public void onClick(View v) {
		this.activity.onItemClick(index);
	}

}
