/*
 * Opens the detail screen for the tapped answered question. Category ids 13, 133, 134, 135 and 137
 * go to EmotionDetailActivity, and every other cid1 goes to QuestionDetailActivity. Both receive
 * the question's ask id.
 */
package com.qihoo360.wenda.ui.activitys;

import android.view.View;
import android.widget.AdapterView;

import com.qihoo360.wenda.response.AnsListByAnsStatusData.AskList;

final class UserCenterItemClickListener implements AdapterView.OnItemClickListener {
	private UserCenterActivity activity;

	UserCenterItemClickListener(UserCenterActivity a) {
		this.activity = a;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AskList askList = this.activity.questionAdapter.getAskItem(position);

		// emotion categories open the emotion detail screen
		switch (askList.getAsk_info().getCid1()) {
		case 13:
		case 133:
		case 134:
		case 135:
		case 137:
			this.activity.startActivity(EmotionDetailActivity.hasComponent(askList.getAsk_info().getAsk_id()));
			break;
		default:
			this.activity.startActivity(QuestionDetailActivity.hasComponent(askList.getAsk_info().getAsk_id()));
			break;
		}
	}
}
