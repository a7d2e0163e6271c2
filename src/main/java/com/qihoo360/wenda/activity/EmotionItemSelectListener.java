/*
 * Opens the question detail page when a list row is tapped, passing the row position to the
 * activity, which looks up the ask id.
 */
package com.qihoo360.wenda.activity;

import android.view.View;
import android.widget.AdapterView;

class EmotionItemSelectListener implements AdapterView.OnItemClickListener{
	final Emotion_Qustions_List_Activity activity;

	EmotionItemSelectListener(Emotion_Qustions_List_Activity activity) {
		super();
		this.activity = activity;
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		/** 点击列表项打开详情页 */
		activity.opendetailactivity(position);
		
	}
}
