/*
 * Receives the result of an image load and puts the returned bitmap into the question detail
 * screen's picture view, ignoring the request and state, so whatever bitmap arrives replaces the
 * current one.
 */
package com.qihoo360.wenda.ui.activitys;

import android.graphics.Bitmap;

import com.qihoo360.wenda.client.ImageLoadCallback;
import com.qihoo360.wenda.client.ImageLoadRequest;
import com.qihoo360.wenda.client.ImageLoadState;

final class AnswerImageLoadListener implements ImageLoadCallback {
    private SearchQuestionDetailActivity activity;

    AnswerImageLoadListener(SearchQuestionDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onImageLoaded(ImageLoadRequest request, ImageLoadState state, Bitmap bitmap) {
        activity.picImage.setImageBitmap(bitmap);
    }
}
