package com.qihoo360.wenda.ui.adapter;

import android.graphics.Bitmap;

import com.qihoo360.wenda.client.ImageLoadCallback;
import com.qihoo360.wenda.client.ImageLoadRequest;
import com.qihoo360.wenda.client.ImageLoadState;

/**
 * Puts a loaded avatar into the holder it was built with, if that holder's avatar view still belongs
 * to this callback and a bitmap was loaded. The adapter argument is not kept.
 */
final class AnswerAvatarCallback implements ImageLoadCallback {
    private AnswerViewHolder holder;

    AnswerAvatarCallback(AnswerAdapter adapter, AnswerViewHolder holder) {
        this.holder = holder;
        this.holder.avatarView.setTag(this);
    }

    @Override
    public void onImageLoaded(ImageLoadRequest request, ImageLoadState state, Bitmap data) {
        if (data != null && this.holder.avatarView.getTag() == this) {
            this.holder.avatarView.setImageBitmap(data);
        }
    }
}
