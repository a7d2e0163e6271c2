/*
 * Dispatches clicks on MainActivity's views by view id. The ask and edit views open the ask
 * screen, search opens search, and the more icon shows a dropdown popup whose entries open the
 * user center, the answer record and the settings screens. The update dialog's buttons either
 * start the APK download or just close the dialog. The popup is built on first use, and its entry
 * handlers dismiss it before navigating, so they need it to have been created through img_more
 * first.
 */
package com.qihoo360.wenda.ui.activitys;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.qihoo.speechrecognition.WendaHelper;
import com.qihoo360.wenda.R;
import com.qihoo360.wenda.common.http.ApiClient;

final class MainClickListener implements View.OnClickListener {

    private MainActivity activity;

    MainClickListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btn_ask:
            case R.id.img_edit: {
                Intent intent = AskActivity.createIntent();
                activity.startActivity(intent);
                break;
            }
            // Example of the offsets: with a 48 px wide anchor, a 300 px wide popup and
            // dpToPx(1.0F) giving 3, the x offset is 48 - 300 - 3 = -255, which ends the popup 3
            // px short of the anchor's right edge; the negative y offset lifts it slightly over
            // the anchor.
            case R.id.img_more: {
                // The popup is built on the first tap and then reused, so later taps skip
                // setupPopupWindow.
                if (activity.popupWindow == null) {
                    activity.setupPopupWindow();
                }
                // Align the popup's right edge with the anchor's right edge
                activity.popupWindow.showAsDropDown(v, v.getWidth() - activity.popupWindow.getWidth() - WendaHelper.dpToPx(1.0F), -WendaHelper.dpToPx(2.0F));
                break;
            }
            case R.id.img_search: {
                activity.startActivity(SearchActivity.createIntent());
                break;
            }
            case R.id.layout_personInfo: {
                activity.popupWindow.dismiss();
                // With no qid from ApiClient the user is asked to select or add an account;
                // otherwise the user center opens for that qid.
                if (TextUtils.isEmpty(ApiClient.getQid())) {
                    activity.selectOrAddAccount();
                } else {
                    activity.startActivity(UserCenterActivity.hasComponent(ApiClient.getQid()));
                }
                break;
            }
            case R.id.layout_myAnswer: {
                activity.popupWindow.dismiss();
                activity.startActivity(QuestionRecordActivity.newIntent());
                break;
            }
            case R.id.layout_systemSetting: {
                activity.popupWindow.dismiss();
                activity.startActivity(SystemSettingActivity.newIntent());
                break;
            }
            case R.id.btn_updateSure: {
                // The dialog is closed before MainActivity.startDownload runs.
                activity.updateDialog.dismiss();
                MainActivity.startDownload(activity);
                break;
            }
            case R.id.btn_updateCancel: {
                activity.updateDialog.dismiss();
                break;
            }
        }
    }
}
