/*
 * Serves the pull view's top refresh by requesting the first page: flag 0, offset "0", 10 rows.
 * Without network it shows a toast and resets the pull view so it does not stay in the refreshing
 * state. onPullUpRefresh does nothing, because loading more comes from the footer and the scroll
 * listener.
 */
package com.qihoo360.wenda.activity;

import android.widget.Toast;

import com.qihoo360.wenda.R;
import com.qihoo360.wenda.util.CommonUtils;
import com.qihoo360.wenda.view.PullRefreshListener;

/**
 * Listener of refresh event
 * 
 */
class MyQuestionRefreshListener implements PullRefreshListener {

	final MyQuestionActivity activity;

	/**
	 * 是否是下拉刷新、当前项、上拉刷新
	 */
	private int flag;
	private String offset;

	MyQuestionRefreshListener(MyQuestionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPullUpRefresh() {
	}

	@Override
	public void onRefresh() {

		// 判断网络是否连通，如果连通、则执行异步获取问题操作
		if (!CommonUtils.isNetworkAvailable(activity)) {
			Toast.makeText(activity, R.string.error_network_disconnect,
					Toast.LENGTH_SHORT).show();
			activity.pullRefreshView.resetToIdle();
		} else {
			flag = 0;
			offset = "0";
			activity.getMyQuestionList(flag, offset, 10);
		}
	}
}
