/*
 * Click handler for the expert hot-line fragment: a tap on the ask-expert button opens the
 * ask-emotion screen, built from the fragment's qid. Taps on any other view id are ignored.
 */
package com.qihoo360.wenda.ui.fragments;

import android.view.View;

import com.qihoo360.wenda.R;
import com.qihoo360.wenda.ui.activitys.AskEmotionActivity;

final class ExportHotLineClickListener implements View.OnClickListener {
    private ExportHotLineFragment fragment;

    ExportHotLineClickListener(ExportHotLineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_ask_expert:
            fragment.startActivity(AskEmotionActivity.hasComponent(fragment.qid));
            break;
        default:
            break;
        }
    }
}
