package com.qihoo360.wenda.ui.adapter;

import android.graphics.Bitmap;

import com.qihoo360.wenda.client.ImageLoadCallback;
import com.qihoo360.wenda.client.ImageLoadRequest;
import com.qihoo360.wenda.client.ImageLoadState;

/**
 * Puts a loaded avatar into the holder it was built with. The adapter argument is not kept.
 */
final class AnswerAvatarCallback implements ImageLoadCallback {
    private AnswerViewHolder holder;

    AnswerAvatarCallback(AnswerAdapter adapter, AnswerViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onImageLoaded(ImageLoadRequest request, ImageLoadState state, Bitmap data) {
        this.holder.avatarView.setImageBitmap(data);
    }
}
