/*
 * Receives the results of the emotion question request and updates the list activity. Successful
 * data is appended to the adapter. Failures reset the refresh header, switch between the list and
 * the empty-list guide, and may show a server error toast. After saving, it settles the header or
 * the footer depending on whether the adapter was empty.
 */
package com.qihoo360.wenda.activity;

import android.widget.Toast;

import com.qihoo360.wenda.R;
import com.qihoo360.wenda.response.ResponseListener;
import com.qihoo360.wenda.util.CommonUtils;
import com.qihoo360.wenda.model.BaseResponse;

class EmotionResponseListener implements ResponseListener {
	final Emotion_Qustions_List_Activity activity;

	EmotionResponseListener(Emotion_Qustions_List_Activity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onBasicValid(boolean success, int errorCode,
			BaseResponse baseResponse) {
		if (success)
			activity.emotionAdapter.appendData(baseResponse);
		else
		{
			activity.pullRefreshView.resetHeader();
			activity.SwitchListAndGuid();
			Toast.makeText(activity, R.string.server_error,
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onOptionValid(boolean success, int errorCode,
			BaseResponse baseResponse) {
		if (success)
			return;
		// 操作失败
		activity.pullRefreshView.resetHeader();
		activity.SwitchListAndGuid();

		// Error 100002 shows no message; every other code, including 100001, shows the same server
		// error toast.
		switch (errorCode) {
		case 100001:
			Toast.makeText(activity, R.string.server_error,
					Toast.LENGTH_SHORT).show();
			break;
		case 100002:// 不提示
			break;
		default:// 其他
			Toast.makeText(activity, R.string.server_error,
					Toast.LENGTH_SHORT).show();

			break;
		}
	}

	@Override
	public void onSaveComplete() {
		// An empty adapter marks the first load, so the header is reset and the list passed to
		// resetListView; otherwise only the footer is hidden.
		boolean isfirst = activity.emotionAdapter.getDataSize() == 0;

		if (isfirst)
			activity.pullRefreshView.resetHeader();
		else
			activity.pullRefreshView.hideFooter();

		if (!activity.emotionAdapter.isDataEnough())
			activity.pullRefreshView.resetFooter();
		activity.SwitchListAndGuid();
		if (isfirst)
			CommonUtils.resetListView(activity.listViewQuestion);
	}
}
