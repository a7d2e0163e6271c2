package com.qihoo360.wenda.ui.adapter;

import android.graphics.Bitmap;

import com.qihoo360.wenda.client.ImageLoadCallback;
import com.qihoo360.wenda.client.ImageLoadRequest;
import com.qihoo360.wenda.client.ImageLoadState;

/**
 * Sets the delivered bitmap on the avatar of the holder given at creation, if that avatar still
 * belongs to this callback and a bitmap was loaded.
 */
final class AvatarLoadCallback2 implements ImageLoadCallback {
    private AnswerMessageHolder holder;

    AvatarLoadCallback2(AnswerMessageHolder holder) {
        this.holder = holder;
        this.holder.avatar.setTag(this);
    }

    public void onImageLoaded(ImageLoadRequest req, ImageLoadState state,
            Bitmap bmp) {
        if (bmp != null && this.holder.avatar.getTag() == this) {
            this.holder.avatar.setImageBitmap(bmp);
        }
    }

}
