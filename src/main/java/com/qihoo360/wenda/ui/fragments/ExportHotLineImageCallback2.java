/*
 * Image-load callback for the hot-line fragment that shows the loaded bitmap in the fragment's
 * avatar view.
 */
package com.qihoo360.wenda.ui.fragments;

import android.graphics.Bitmap;

import com.qihoo360.wenda.client.ImageLoadCallback;
import com.qihoo360.wenda.client.ImageLoadRequest;
import com.qihoo360.wenda.client.ImageLoadState;

final class ExportHotLineImageCallback2 implements ImageLoadCallback {
    private ExportHotLineFragment fragment;

    ExportHotLineImageCallback2(ExportHotLineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onImageLoaded(ImageLoadRequest request, ImageLoadState status, Bitmap result) {
        // Neither the request nor the reported load state is checked, so whatever bitmap arrives
        // is applied directly to the avatar.
        fragment.avatarView.setImageBitmap(result);
    }
}
