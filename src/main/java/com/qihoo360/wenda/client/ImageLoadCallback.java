package com.qihoo360.wenda.client;

import android.graphics.Bitmap;

public abstract interface ImageLoadCallback
{
	public abstract void onImageLoaded(ImageLoadRequest paramImageLoadRequest, ImageLoadState paramImageLoadState,
		Bitmap paramBitmap);
}
