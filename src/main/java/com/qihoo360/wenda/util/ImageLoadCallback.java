/*
 * Callback that receives a loaded picture, or null on failure, together with its URL.
 */
package com.qihoo360.wenda.util;

import android.graphics.Bitmap;

/** Gets a picture that AvatarLoader fetched; bitmap is null when it could not be had. */
public interface ImageLoadCallback {
	void onComplete(Bitmap bitmap, String url);
}
