/*
 * Loads an image from the path given at construction and produces size-limited bitmaps from it.
 * scaleToMaxSize and readBounds first decode only the bounds, then pick a power-of-two sample
 * size, decode, and pass the result through WendaHelper's rotation helpers. saveCompressed chains
 * these to write a PNG or JPEG copy, scaleBitmap applies its own ratio rule, and toBase64 decodes
 * at full size. Every method rereads the file on each call.
 */
package com.qihoo360.wenda.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.qihoo.speechrecognition.WendaHelper;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class BitmapHelper {
	private String filePath = null;

	public BitmapHelper(String filePath) {
		this.filePath = filePath;
	}

	public final Bitmap scaleToMaxSize(int size) {
		// The guard keeps the loop below finite: with a negative size no non-negative dimension
		// shifted right ever drops below it, and Java masks shift counts to five bits, so scale
		// would climb forever.
		if (size <= 0) {
			throw new IllegalArgumentException("size must be greater than 0!");
		}

		Bitmap bitmap = null;
		BitmapFactory.Options options = this.readBounds();

		// Bounds of -1 mean the file could not be decoded.
		if (options.outWidth != -1 && options.outHeight != -1) {
			int w = options.outWidth;
			int h = options.outHeight;
			// The loop counts halvings until both sides fit; 3000x2000 with size 1600 stops at
			// scale 1 (1500x1000), giving inSampleSize 2.
			int scale = 0;
			// options.inSampleSize 的取值为2的幂次方，即1,2,4,8...
			// 所以当大小为101x101到200x200时，得到的结果都是2x2！
			while (w >> scale > size || h >> scale > size) {
				scale++;
			}
			options.inSampleSize = (int) Math.pow(2, scale);
			options.inJustDecodeBounds = false;
			int degree = WendaHelper.getImageRotation(this.filePath);
			bitmap = WendaHelper.rotateBitmap(BitmapFactory.decodeFile(
					this.filePath, options), degree);
		}

		return bitmap;
	}

	public final Bitmap scaleBitmap(int maxWidth, int maxHeight) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;

			// 不必生成原图，只要得到宽高即可。
			BitmapFactory.decodeFile(this.filePath, options);
			int width = options.outWidth;
			int height = options.outHeight;

			int sampleSize = 1;
			// Ratios use integer division, so Math.round changes nothing, and the smaller ratio
			// wins; for example 3000x2000 against 800x800 gives 3 and 2, so the sample size is 2.
			if (width > maxWidth || height > maxHeight) {
				int sWidth = Math.round(width / maxWidth);
				int sHeight = Math.round(height / maxHeight);
				sampleSize = sWidth < sHeight ? sWidth : sHeight;
			}
			options.inSampleSize = sampleSize;

			options.inJustDecodeBounds = false;

			Bitmap scaleBitmap = BitmapFactory.decodeFile(this.filePath,
					options);

			if (scaleBitmap != null) {
				int swidth = scaleBitmap.getWidth();
				int sheight = scaleBitmap.getHeight();
				String logInfo = "after scale, width:" + swidth + ", height:"
						+ sheight;
			}
			return scaleBitmap;
		} catch (OutOfMemoryError ome) {
			ome.printStackTrace();
			return null;
		}
	}

	// Reports false when the target file cannot be opened.
	public final boolean saveCompressed(String savePath) {
		try {
			BitmapFactory.Options options = this.readBounds();
			Bitmap bitmap = this.scaleToMaxSize(1600);
			FileOutputStream outputStream = new FileOutputStream(savePath);
			try {
				// The bounds are read only for outMimeType; a null MIME type skips compression and
				// returns false, though the target file has already been opened.
				if (options != null && options.outMimeType != null) {
					if (options.outMimeType.contains("png")) {
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);// 无损。
					} else {
						bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);// 非无损
					}
					bitmap.recycle();
					return true;
				}
			} finally {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}

		return false;
	}

	private BitmapFactory.Options readBounds() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(this.filePath, options);
		return options;
	}

	public final String toBase64() {
		return WendaHelper
				.bitmapToBase64(BitmapFactory.decodeFile(this.filePath));
	}
}
