package com.qihoo360.wenda.ui.adapter;

import android.graphics.Bitmap;

import com.qihoo360.wenda.client.ImageLoadCallback;
import com.qihoo360.wenda.client.ImageLoadRequest;
import com.qihoo360.wenda.client.ImageLoadState;

/**
 * Puts the loaded bitmap into the avatar view of the holder given at creation.
 */
class AvatarLoadCallback implements ImageLoadCallback {
	private ChatViewHolder holder;

	AvatarLoadCallback(ChatAdapter outer, ChatViewHolder holder) {
		this.holder = holder;
	}

	@Override
	public void onImageLoaded(ImageLoadRequest request, ImageLoadState state,
			Bitmap b) {
		holder.avatarView.setImageBitmap(b);
	}
}
