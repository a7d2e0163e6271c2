/*
 * Image-load callback for the user center avatar. It sets the delivered bitmap on the activity's
 * avatar view, whatever the load state.
 */
package com.qihoo360.wenda.ui.activitys;

import android.graphics.Bitmap;

import com.qihoo360.wenda.client.ImageLoadCallback;
import com.qihoo360.wenda.client.ImageLoadRequest;
import com.qihoo360.wenda.client.ImageLoadState;

final class UserCenterAvatarCallback implements ImageLoadCallback {
	private UserCenterActivity activity;

	UserCenterAvatarCallback(UserCenterActivity a) {
		this.activity = a;
	}

	@Override
	public final void onImageLoaded(ImageLoadRequest request, ImageLoadState state, Bitmap bitmap) {
		activity.avatarView.setImageBitmap(bitmap);
	}
}
