/*
 * Puts a loaded picture into QuestionDetailActivity's picView, ignoring the request and state, so
 * each result replaces the view's image; taps on that view are handled in
 * QuestionDetailClickListener's img_pic case.
 */
package com.qihoo360.wenda.ui.activitys;

import android.graphics.Bitmap;

import com.qihoo360.wenda.client.ImageLoadCallback;
import com.qihoo360.wenda.client.ImageLoadRequest;
import com.qihoo360.wenda.client.ImageLoadState;

final class QuestionDetailBitmapCallback implements ImageLoadCallback {

    private QuestionDetailActivity activity;

    QuestionDetailBitmapCallback(final QuestionDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onImageLoaded(final ImageLoadRequest request, final ImageLoadState state, final Bitmap bitmap) {
        activity.picView.setImageBitmap(bitmap);
    }
}
