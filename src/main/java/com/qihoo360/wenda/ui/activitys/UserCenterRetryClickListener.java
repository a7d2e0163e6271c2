/*
 * Retries loading the user center after a failed answer-list request. It clears the flag, swaps
 * the failure view for the spinner, and resends both the profile request and the answer-list
 * request for the same qid.
 */
package com.qihoo360.wenda.ui.activitys;

import android.view.View;

import com.qihoo360.wenda.R;
import com.qihoo360.wenda.client.HttpRequest;
import com.qihoo.speechrecognition.WendaHelper;

final class UserCenterRetryClickListener implements View.OnClickListener {
	private UserCenterActivity activity;

	UserCenterRetryClickListener(UserCenterActivity a) {
		this.activity = a;
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_loading:
			// The loading flag is true only after onResult reported an answer-list failure, so
			// taps at other times do nothing.
			if (this.activity.loading) {
				this.activity.failLayout.setVisibility(View.GONE);
				this.activity.loading = false;
				this.activity.loadingImage.setVisibility(View.VISIBLE);
				HttpRequest userProfileRequest = WendaHelper.buildUserProfileRequest(this.activity.qid);
				this.activity.addComponent(userProfileRequest);
				HttpRequest request = WendaHelper.buildAnswerListByStatusRequest(this.activity.qid, 11);
				this.activity.addComponent(request);
			}
			break;
		}
	}
}
