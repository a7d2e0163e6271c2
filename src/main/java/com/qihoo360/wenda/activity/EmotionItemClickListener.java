/*
 * Handles clicks on the emotion list's row buttons and its refresh button, dispatching on view id.
 * Help opens the detail page, comfort sends one request per row, and refresh reloads the list
 * activity.
 */
package com.qihoo360.wenda.activity;

import android.view.View;

import com.qihoo360.wenda.R;
import com.qihoo360.wenda.adapter.EmotionItemTag;
import com.qihoo360.wenda.commitor.http_request_emotion_questions;

class EmotionItemClickListener implements android.view.View.OnClickListener {
	final Emotion_Qustions_List_Activity activity;

	EmotionItemClickListener(Emotion_Qustions_List_Activity activity) {
		super();
		this.activity = activity;

	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.em_item_bt_help: {
			// The row position travels in the button's EmotionItemTag, and a missing tag makes the
			// click do nothing.
			EmotionItemTag tagData = (EmotionItemTag) v.getTag();
			if (tagData != null)
				activity.opendetailactivity(tagData.position);
		}
			break;
		case R.id.em_item_bt_comfort:
			/** 安慰一下，需要发送请求 */
			EmotionItemTag tagData = (EmotionItemTag) v.getTag();
			if (tagData != null
					&& !activity.emotionAdapter.isComforted(tagData.position)) {
				String askid = activity.emotionAdapter
						.getAskIdAt(tagData.position);
				if (askid != null && askid.length() > 0) {
					// The row is marked comforted as soon as the request is issued, whatever
					// DoHttp returns, so the isComforted check above stops a second request.
					new http_request_emotion_questions(activity,
							activity.mAppGlobal.getAccessToken(), askid)
							.DoHttp();
					/** 标记为已安慰 */
					activity.emotionAdapter
							.markComforted(v, tagData.position);
				}
			}

			break;
		case R.id.btn_refresh: {
			activity.refresh();
		}
			break;
		}
	}
}
