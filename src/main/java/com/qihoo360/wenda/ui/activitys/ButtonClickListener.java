/*
 * Routes clicks on the speech recognition screen by view id: cancel finishes the activity, stop
 * calls stopListening, retry calls resetRecognition, and any other id does nothing. Because it
 * matches on id, one instance can serve all three buttons.
 */
package com.qihoo360.wenda.ui.activitys;

import android.view.View;

import com.qihoo360.wenda.R;

final class ButtonClickListener implements View.OnClickListener {
    private SpeechRecognitionActivity activity;

    ButtonClickListener(SpeechRecognitionActivity activity) {
        this.activity = activity;
    }

    @Override public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                activity.finish();
                break;
            case R.id.btn_stop:
                activity.stopListening();
                break;
            case R.id.btn_retry:
                activity.resetRecognition();
                break;
            default:
                break;
        }
    }
}
