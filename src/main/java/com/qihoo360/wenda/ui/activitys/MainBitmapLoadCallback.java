/*
 * Puts a loaded bitmap into MainActivity's avatarView; the request and load state are not checked,
 * so every callback overwrites the avatar with whatever bitmap it delivers.
 */
package com.qihoo360.wenda.ui.activitys;

import android.graphics.Bitmap;

import com.qihoo360.wenda.client.ImageLoadCallback;
import com.qihoo360.wenda.client.ImageLoadRequest;
import com.qihoo360.wenda.client.ImageLoadState;

final class MainBitmapLoadCallback implements ImageLoadCallback {

    private MainActivity activity;

    MainBitmapLoadCallback(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onImageLoaded(final ImageLoadRequest request, final ImageLoadState state, final Bitmap bitmap) {
        activity.avatarView.setImageBitmap(bitmap);
    }
}
