package com.qihoo360.wenda.ui.adapter;

import android.graphics.Bitmap;

import com.qihoo360.wenda.client.ImageLoadCallback;
import com.qihoo360.wenda.client.ImageLoadRequest;
import com.qihoo360.wenda.client.ImageLoadState;

/**
 * Sets the delivered bitmap on the avatar of the holder given at creation.
 */
final class AvatarLoadCallback2 implements ImageLoadCallback {
    private AnswerMessageHolder holder;

    AvatarLoadCallback2(AnswerMessageHolder holder) {
        this.holder = holder;
    }

    public void onImageLoaded(ImageLoadRequest req, ImageLoadState state,
            Bitmap bmp) {
        this.holder.avatar.setImageBitmap(bmp);
    }

}
