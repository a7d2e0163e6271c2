/*
 * One-shot AsyncTask. doInBackground uses the cached file when present, otherwise downloads and
 * stores the data, then decodes it and shrinks it to the bounds. onPostExecute passes the bitmap,
 * or null on any failure, with the URL. load works once per instance, since AsyncTask.execute
 * throws on a second call.
 */
package com.qihoo360.wenda.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.qihoo360.wenda.common.http.ApiClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a picture (avatar or question image) by URL, keeps a copy in the cache folder under
 * CommonUtils.getFileName(url), scales it to fit the given size and hands it to the callback on
 * the main thread. The URL's host follows the wenda.server setting.
 */
public class AvatarLoader extends AsyncTask<Void, Void, Bitmap> {
	private final String url;
	private final ImageLoadCallback callback;
	private final int maxWidth;
	private final int maxHeight;

	public AvatarLoader(Context context, String url, ImageLoadCallback callback, int maxLength) {
		// Square bounds: both sides are limited to maxLength.
		this(context, url, callback, maxLength, maxLength);
	}

	public AvatarLoader(Context context, String url, ImageLoadCallback callback, int maxWidth,
			int maxHeight) {
		this.url = url;
		this.callback = callback;
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
	}

	public void load() {
		execute();
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		try {
			File cached = new File(CommonUtils.getCacheDir() + CommonUtils.getFileName(url));
			// A cached file skips the network: data stays null and the bitmap is decoded from that
			// file.
			byte[] data = cached.exists() ? null : download();
			// The non-short-circuit | runs mkdirs every time and still passes when the folder
			// already existed, where mkdirs returns false.
			if (data != null && cached.getParentFile().mkdirs() | cached.getParentFile().exists()) {
				FileOutputStream out = new FileOutputStream(cached);
				out.write(data);
				out.close();
			}
			// A corrupt cached file or non-image data decodes to null, which is passed on instead
			// of being fitted.
			Bitmap bitmap = data != null ? BitmapFactory.decodeByteArray(data, 0, data.length)
					: BitmapFactory.decodeFile(cached.getPath());
			return bitmap == null ? null : fit(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads the whole response into memory in 8 KB chunks; any error reaches the catch in
	 * doInBackground.
	 */
	private byte[] download() throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(ApiClient.serverUrl(url))
				.openConnection();
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	private Bitmap fit(Bitmap bitmap) {
		// Scale is capped at 1, so images are only ever shrunk, keeping aspect ratio. For example,
		// 400x200 into 100x100 gives min(0.25, 0.5) = 0.25 and a 100x50 result.
		float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(),
				(float) maxHeight / bitmap.getHeight()));
		return scale >= 1f ? bitmap : Bitmap.createScaledBitmap(bitmap,
				Math.max(1, (int) (bitmap.getWidth() * scale)),
				Math.max(1, (int) (bitmap.getHeight() * scale)), true);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// With no callback, the decoded bitmap is simply dropped.
		if (callback != null) {
			callback.onComplete(bitmap, url);
		}
	}
}
