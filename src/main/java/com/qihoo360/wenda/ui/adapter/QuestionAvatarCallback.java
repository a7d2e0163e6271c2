package com.qihoo360.wenda.ui.adapter;

import android.graphics.Bitmap;

import com.qihoo360.wenda.client.ImageLoadCallback;
import com.qihoo360.wenda.client.ImageLoadRequest;
import com.qihoo360.wenda.client.ImageLoadState;

/**
 * Sets the loaded bitmap on the holder it was built with. The adapter argument is not stored, and
 * the load state is not checked before the bitmap is applied.
 */
final class QuestionAvatarCallback implements ImageLoadCallback {
    private QuestionItemHolder holder;

    QuestionAvatarCallback(QuestionInfoAdapter adapter, QuestionItemHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onImageLoaded(ImageLoadRequest request, ImageLoadState state, Bitmap data) {
        this.holder.avatarView.setImageBitmap(data);
    }
}
