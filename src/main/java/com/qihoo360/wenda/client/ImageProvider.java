package com.qihoo360.wenda.client;

import android.graphics.Bitmap;

public abstract interface ImageProvider
{
	public abstract Bitmap loadImage(ImageLoadRequest paramImageLoadRequest);
}
