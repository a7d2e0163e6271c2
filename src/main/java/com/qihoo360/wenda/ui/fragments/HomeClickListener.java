/*
 * Click handler for the home fragment's buttons. The ask button opens the ask screen, and the
 * more-questions button asks the host MainActivity to show the answer page. The emotion button
 * checks sign-in before routing. Any other view id does nothing.
 */
package com.qihoo360.wenda.ui.fragments;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.qihoo360.wenda.R;
import com.qihoo360.wenda.common.http.ApiClient;
import com.qihoo360.wenda.ui.activitys.AskActivity;
import com.qihoo360.wenda.ui.activitys.EmotionActivity;
import com.qihoo360.wenda.ui.activitys.MainActivity;
import com.qihoo360.wenda.ui.activitys.SplashEmotionActivity;
import com.qihoo360.wenda.ui.interfaces.AbstractAppActivity;

final class HomeClickListener implements View.OnClickListener {
    private HomeFragment fragment;

    HomeClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_ask:
            fragment.startActivity(AskActivity.createIntent());
            break;
        // The host activity is cast to MainActivity, so this fragment must be hosted by one.
        case R.id.btn_moreQuestion:
            ((MainActivity) fragment.getActivity()).showAnswerPage();
            break;
        case R.id.btn_ask_motion:
            // An empty or null qid blocks entry: a toast asks the user to log in first and the
            // host activity starts account selection.
            if (TextUtils.isEmpty(ApiClient.getQid())) {
                Toast.makeText(fragment.getActivity(), "请先登录，再进入情感专区", Toast.LENGTH_SHORT).show();
                ((AbstractAppActivity) fragment.getActivity()).selectOrAddAccount();
            } else {
                // The signed-in user's record is read through userService with argument 1. A sex
                // value of 0 opens the splash emotion screen, and any other value opens the
                // emotion screen directly.
                if (fragment.userService.read(ApiClient.getQid(), 1).getSex() == 0) {
                    fragment.startActivity(SplashEmotionActivity.newIntent());
                } else {
                    fragment.startActivity(EmotionActivity.createIntent());
                }
            }
            break;
        default:
            break;
        }
    }
}
