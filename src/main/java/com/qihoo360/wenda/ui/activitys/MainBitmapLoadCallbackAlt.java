/*
 * Behaves exactly like MainBitmapLoadCallback: it sets the delivered bitmap on MainActivity's
 * avatarView and ignores the request and load state on every callback.
 */
package com.qihoo360.wenda.ui.activitys;

import android.graphics.Bitmap;

import com.qihoo360.wenda.client.ImageLoadCallback;
import com.qihoo360.wenda.client.ImageLoadRequest;
import com.qihoo360.wenda.client.ImageLoadState;

final class MainBitmapLoadCallbackAlt implements ImageLoadCallback {

    private MainActivity activity;

    MainBitmapLoadCallbackAlt(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onImageLoaded(final ImageLoadRequest request, final ImageLoadState state, final Bitmap bitmap) {
        activity.avatarView.setImageBitmap(bitmap);
    }
}
