/*
 * Handles the result of the "my questions" request. Any failure resets the pull view and
 * isRefresh, then redraws from the current adapter. A saved response reloads the rows from the
 * database. The activity's flag tells whether a bottom "more" load was running, and that decides
 * the footer state.
 */
package com.qihoo360.wenda.activity;

import android.view.View;
import android.widget.Toast;

import com.qihoo360.wenda.R;
import com.qihoo360.wenda.model.BaseResponse;
import com.qihoo360.wenda.response.ResponseListener;

/**
 * Listener of receive event of {@link MyQuestionActivity}
 *
 */
class MyQuestionReceiveListener implements ResponseListener {

	final MyQuestionActivity activity;

	MyQuestionReceiveListener(MyQuestionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onBasicValid(boolean isSuccess, int errorCode,
			BaseResponse errorReason) {
		if (!isSuccess) {
			// 重置到空闲
			activity.pullRefreshView.resetToIdle();

			activity.isRefresh = false;
			activity.showListViewByItemCount();
			activity.showGuideByItemCount();
			// Only a "more" load hides the more bar, so only then is it brought back.
			if (activity.flag == 1) {
				activity.showMoreBar();
			}

			Toast.makeText(activity, R.string.server_error,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onOptionValid(boolean isSuccess, int errorCode,
			BaseResponse errorReason) {
		if (!isSuccess) {
			// 重置到空闲
			activity.pullRefreshView.resetToIdle();

			activity.isRefresh = false;
			activity.showListViewByItemCount();
			activity.showGuideByItemCount();
			if (activity.flag == 1) {
				activity.showMoreBar();
			}

			switch (errorCode) {
			case 100001:
				Toast.makeText(activity, R.string.server_error, Toast.LENGTH_SHORT).show();
				break;
			// For this code no toast is shown. During a "more" load the footer shows the no-record
			// text instead and stays unclickable until the next top refresh re-enables it.
			case 100002:
				if (activity.flag == 1) {
					activity.loading_state_bar.setVisibility(View.GONE);
					activity.more_bar.setVisibility(View.VISIBLE);
					activity.more_bar.setText(R.string.pull_fresh_footer_no_record);
					activity.footer.setEnabled(false);
					activity.more_bar.setClickable(false);
				}
				break;
			default:
				Toast.makeText(activity, R.string.server_error,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

	@Override
	public void onSaveComplete() {
		// 重置到空闲
		activity.pullRefreshView.resetToIdle();

		activity.isRefresh = false;
		activity.obtainAndFillQuestions();
		activity.showListViewByItemCount();
		activity.showGuideByItemCount();
		// After a "more" load the bar returns only when the rows overflow the screen; otherwise
		// the scroll listener keeps the footer hidden.
		if (activity.flag == 1 && activity.isFullScreen) {
			activity.showMoreBar();
		}
		activity.parentActivity.setTabUnread();
	}

}
