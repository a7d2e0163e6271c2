/*
 * Opens the QuestionFragment category popup when the layout_cid view is clicked, unless the popup
 * is missing or already showing.
 */
package com.qihoo360.wenda.ui.fragments;

import android.view.View;

import com.qihoo360.wenda.R;

final class LayoutCidClickListener implements View.OnClickListener {

    private QuestionFragment fragment;

    LayoutCidClickListener(QuestionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
        case R.id.layout_cid:
            if (fragment.categoryPopup == null || fragment.categoryPopup.isShowing() == true) {
                break;
            }
            // Measuring the content first gives the popup its natural size before it is shown.
            fragment.categoryPopup.getContentView().measure(View.MeasureSpec.UNSPECIFIED,
                    View.MeasureSpec.UNSPECIFIED);
            fragment.arrowImage.startAnimation(fragment.rotateUpAnimation);
            // The offsets place the popup to the right of and above the anchor; a 200x60 view
            // gives x 210 and y -75.
            fragment.categoryPopup.showAsDropDown(view, view.getWidth() + 10, -view.getHeight() - 15);
            break;
        }
    }
}
