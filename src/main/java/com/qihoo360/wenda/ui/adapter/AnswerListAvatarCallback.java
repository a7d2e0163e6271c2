package com.qihoo360.wenda.ui.adapter;

import android.graphics.Bitmap;

import com.qihoo360.wenda.client.ImageLoadCallback;
import com.qihoo360.wenda.client.ImageLoadRequest;
import com.qihoo360.wenda.client.ImageLoadState;

/**
 * Applies a loaded avatar to the holder it was built with. The adapter argument is dropped and the
 * load state is not checked.
 */
final class AnswerListAvatarCallback implements ImageLoadCallback{
    private AnswerListItemHolder holder;
    
    AnswerListAvatarCallback (AnswerListAdapter adapter,AnswerListItemHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onImageLoaded(ImageLoadRequest request, ImageLoadState state, Bitmap data) {
        this.holder.avatarView.setImageBitmap(data);
    }
}
