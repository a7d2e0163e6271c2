/*
 * Shows a loaded avatar: when an image load finishes, the bitmap is set on the export hot-line
 * fragment's avatar view.
 */
package com.qihoo360.wenda.ui.fragments;

import android.graphics.Bitmap;

import com.qihoo360.wenda.client.ImageLoadCallback;
import com.qihoo360.wenda.client.ImageLoadRequest;
import com.qihoo360.wenda.client.ImageLoadState;

final class ExportHotLineImageCallback implements ImageLoadCallback {
    private ExportHotLineFragment fragment;

    ExportHotLineImageCallback(ExportHotLineFragment fragment) {
            this.fragment = fragment;
            }

    @Override
    public final void onImageLoaded(ImageLoadRequest r, ImageLoadState state, Bitmap bitmap) {
        // The request and load state are ignored, so the bitmap is applied whatever the state
        // reports.
        fragment.avatarView.setImageBitmap(bitmap);
    }
}
