/*
 * Shows a loaded image in PreviewActivity's previewImage; each callback sets the delivered bitmap
 * without looking at the request or load state.
 */
package com.qihoo360.wenda.ui.activitys;

import android.graphics.Bitmap;

import com.qihoo360.wenda.client.ImageLoadCallback;
import com.qihoo360.wenda.client.ImageLoadRequest;
import com.qihoo360.wenda.client.ImageLoadState;

final class PreviewBitmapCallback implements ImageLoadCallback {

    private PreviewActivity activity;

    PreviewBitmapCallback(final PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onImageLoaded(final ImageLoadRequest request, final ImageLoadState state, final Bitmap bitmap) {
        activity.previewImage.setImageBitmap(bitmap);
    }
}
