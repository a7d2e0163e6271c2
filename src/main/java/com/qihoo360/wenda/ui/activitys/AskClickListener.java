/*
 * Routes taps on the ask screen's buttons and views to the matching AskActivity actions, such as
 * dismissing the popup, taking or picking a picture, submitting, speech input and picture preview.
 * Any exception thrown by the camera action is caught and printed, so a failed capture leaves the
 * screen as it was.
 */
package com.qihoo360.wenda.ui.activitys;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.qihoo360.wenda.R;
import com.qihoo360.wenda.common.http.ApiClient;

final class AskClickListener implements View.OnClickListener {
	private AskActivity activity;

	AskClickListener(AskActivity a) {
		this.activity = a;
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			this.activity.dismissPopupDialog();
			break;
		case R.id.btn_camera:
			try {
				AskActivity.takePicture(this.activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.btn_gallery:
			AskActivity.pickFromGallery(this.activity);
			break;
		case R.id.btn_ask:
			// Type 0 needs a signed-in account, and any other type goes straight to submitFeedback
			// without that check.
			if (activity.type == 0) {
				// An empty qid counts as signed out, so the user is asked to sign in or add an
				// account and nothing is submitted.
				if (TextUtils.isEmpty(ApiClient.getQid())) {
					Toast.makeText(this.activity.activityContext, "请先登录", Toast.LENGTH_SHORT).show();
					this.activity.selectOrAddAccount();
				} else {
					AskActivity.submitQuestion(this.activity);
				}
			} else {
				AskActivity.submitFeedback(this.activity);
			}
			break;
		case R.id.cbx_anonymous:
			// The checkbox text turns blue when checked and gray when unchecked.
			if (this.activity.anonymousCheckBox.isChecked()) {
				this.activity.anonymousCheckBox.setTextColor(this.activity.getResources().getColor(R.color.blue));
			} else {
				this.activity.anonymousCheckBox.setTextColor(this.activity.getResources()
						.getColor(R.color.gray));
			}
			break;
		case R.id.img_speech_start:
			AskActivity.startSpeechRecognition(this.activity);
			break;
		case R.id.img_preview:
			AskActivity.previewPicture(this.activity);
			break;
		case R.id.img_select_picture:
			AskActivity.showPictureMenu(this.activity);
			break;
		}
	}
}
