/*
 * Connects the pull-to-refresh view to the list activity: pulling down requests with flag 0,
 * pulling up with flag 1, and the adapter reports whether enough data is loaded.
 */
package com.qihoo360.wenda.activity;

import com.qihoo360.wenda.view.RefreshListener;

class EmotionRefreshListener implements RefreshListener {
	final Emotion_Qustions_List_Activity activity;

	EmotionRefreshListener(Emotion_Qustions_List_Activity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.getMore(0);
	}

	@Override
	public void onPullUpRefresh() {
		activity.getMore(1);
	}

	@Override
	public boolean OnCheckEnoughData() {
		return activity.emotionAdapter.isDataEnough();
	}
}
