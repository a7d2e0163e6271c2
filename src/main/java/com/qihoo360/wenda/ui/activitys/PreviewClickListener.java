/*
 * Routes clicks on the preview screen by view id. Tapping the image closes the activity,
 * btn_delete calls deletePhoto, img_delete_confirm opens the delete dialog and btn_cancel closes
 * it; any other id does nothing.
 */
package com.qihoo360.wenda.ui.activitys;

import android.view.View;

import com.qihoo360.wenda.R;

final class PreviewClickListener implements View.OnClickListener {

    private PreviewActivity activity;

    PreviewClickListener(final PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        switch (v.getId()) {
            case R.id.img_preview: {
                activity.finish();
                break;
            }
            case R.id.btn_delete: {
                activity.deletePhoto();
                break;
            }
            case R.id.img_delete_confirm: {
                activity.showDeleteDialog();
                break;
            }
            case R.id.btn_cancel: {
                activity.dismissDeleteDialog();
                break;
            }
        }
    }
}
