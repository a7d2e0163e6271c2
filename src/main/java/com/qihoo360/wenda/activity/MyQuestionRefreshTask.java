/*
 * Runnable posted by MyQuestionActivity.refresh. It scrolls the list to the top first and only
 * then starts the pull view's top refresh.
 */
package com.qihoo360.wenda.activity;

import android.util.Log;

import com.qihoo360.wenda.util.CommonUtils;

/**
 * Task to refresh the activity data
 * 
 */
class MyQuestionRefreshTask implements Runnable {

	final MyQuestionActivity activity;

	MyQuestionRefreshTask(MyQuestionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Log.i(MyQuestionActivity.TAG, "Begin refresh...");
		// 先滚动到顶端，再顶端刷新
		CommonUtils.scrollToTop(activity.listViewMyQuestion);
		activity.pullRefreshView.startTopRefresh();
	}
}
