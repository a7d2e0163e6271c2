package com.qihoo360.wenda.ui.adapter;

import android.graphics.Bitmap;

import com.qihoo360.wenda.client.ImageLoadCallback;
import com.qihoo360.wenda.client.ImageLoadRequest;
import com.qihoo360.wenda.client.ImageLoadState;

/**
 * Puts the loaded bitmap into the avatar view of the holder given at creation, if that view still
 * belongs to this callback and a bitmap was loaded.
 */
class AvatarLoadCallback implements ImageLoadCallback {
	private ChatViewHolder holder;

	AvatarLoadCallback(ChatAdapter outer, ChatViewHolder holder) {
		this.holder = holder;
		this.holder.avatarView.setTag(this);
	}

	@Override
	public void onImageLoaded(ImageLoadRequest request, ImageLoadState state,
			Bitmap b) {
		if (b != null && holder.avatarView.getTag() == this) {
			holder.avatarView.setImageBitmap(b);
		}
	}
}
