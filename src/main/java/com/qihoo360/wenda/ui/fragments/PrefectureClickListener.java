/*
 * Entry into the emotion section. Without a QID the user is told to log in and the host activity's
 * account selection opens. With one, the stored user record decides between the splash screen and
 * the emotion screen.
 */
package com.qihoo360.wenda.ui.fragments;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.qihoo360.wenda.common.http.ApiClient;
import com.qihoo360.wenda.ui.activitys.EmotionActivity;
import com.qihoo360.wenda.ui.activitys.SplashEmotionActivity;
import com.qihoo360.wenda.ui.interfaces.AbstractAppActivity;

final class PrefectureClickListener implements View.OnClickListener {

    private PrefectureFragment fragment;

    PrefectureClickListener(PrefectureFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        if (TextUtils.isEmpty(ApiClient.getQid())) {
            Toast.makeText(fragment.getActivity(), "请先登录再进入情感专区", Toast.LENGTH_SHORT).show();
            ((AbstractAppActivity) fragment.getActivity()).selectOrAddAccount();
        } else {
            // A stored sex of 0 opens SplashEmotionActivity; any other value opens EmotionActivity
            // directly.
            int sex = fragment.service.read(ApiClient.getQid(), 1).getSex();
            Intent intent;
            if (sex == 0) {
                intent = SplashEmotionActivity.newIntent();
                fragment.startActivity(intent);
            } else {
                fragment.startActivity(EmotionActivity.createIntent());
            }
            // The first-entry flag is cleared on both logged-in paths, never on the login prompt.
            ApiClient.setEmotionEnterFirst(false);
        }
    }
}
