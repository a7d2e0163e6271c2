/*
 * Static helpers for the older screens, most of them one-line aliases that forward to members
 * inherited from WendaHelper, so several names reach the same code. The rest do their own work:
 * network type and channel lookup, Base64 text, file copying and asset reading, dp-to-pixel
 * rounding, a circular bitmap, and ListView sizing or refreshing. Nothing here holds state; every
 * method is static and takes its Context or view as an argument.
 */
package com.qihoo360.wenda.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.qihoo.speechrecognition.WendaHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The older screens' helpers. md5, version, network check, image dir and the like are
 * WendaHelper's (inherited); the names the older code uses for them delegate there.
 */
public class CommonUtils extends WendaHelper {

	public static boolean isNetworkAvailable(Context context) {
		return isNetworkConnected(context);
	}

	/** 1 WAP, 2 2G, 3 3G, 4 WiFi, 0 none; mobile networks count as 3G. */
	public static int getNetworkType(Context context) {
		// Only 0, 3 or 4 come back: no active network, or one not yet connected, gives 0; WiFi
		// gives 4; any other connected type, mobile included, gives 3.
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 4 : 3;
	}

	/**
	 * Reads the CHANNEL entry of the application's manifest meta-data, turning a non-string value
	 * into its text; a missing bundle or key, or any exception during the lookup, falls back to
	 * C_000.
	 */
	public static String getChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get("CHANNEL") != null) {
				return info.metaData.get("CHANNEL").toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "C_000";
	}

	public static String getDeviceId(Context context) {
		return getDeviceId2(context);
	}

	public static String getMid(Context context) {
		return md5(getDeviceId2(context));
	}

	/** The user centre's transport encoding of password and mid (Base64 of the UTF-8 text). */
	public static String encode(String text) {
		// Null passes through as null; NO_WRAP keeps the result on one line with no trailing
		// newline.
		return text == null ? null : Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
	}

	public static int randomInt(int min, int max) {
		return randomNumber(min, max);
	}

	public static String getAppDir() {
		return getAppDataDir();
	}

	public static String getCacheDir() {
		return getAppDataDir() + "cache/";
	}

	public static String getDownloadPath() {
		return getUpdateDir();
	}

	/** A file name made from a time stamp or a picture's URL (its md5). */
	public static String getFileName(String source) {
		return md5(source);
	}

	public static boolean copyFile(String from, String to) {
		try {
			// Missing parent directories are created first so the output stream can open; the loop
			// copies 8 KB at a time, and an IOException gives false.
			new File(to).getParentFile().mkdirs();
			InputStream in = new FileInputStream(from);
			OutputStream out = new FileOutputStream(to);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			out.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static int getDisplayWidth(Context context) {
		return getDisplayMetrics2(context).widthPixels;
	}

	public static int getDisplayHeight(Context context) {
		return getDisplayMetrics2(context).heightPixels;
	}

	public static boolean isSdcardAvailable() {
		return isExternalStorageMounted();
	}

	public static boolean isSdCardMounted() {
		return isExternalStorageMounted();
	}

	public static void showToast(Context context, int resId, int duration) {
		// A duration above 2000 gives LENGTH_LONG; 2000 or less, zero included, gives
		// LENGTH_SHORT.
		Toast.makeText(context, resId, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT)
				.show();
	}

	public static String readAssetFile(Context context, String name) {
		try {
			// Decodes the whole asset as UTF-8; a missing asset or any read error returns an empty
			// string instead of throwing.
			InputStream in = context.getAssets().open(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static float dipToPx(float dp, Context context) {
		return dp * context.getResources().getDisplayMetrics().density;
	}

	public static int dp2px(float dp, Context context) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 11 dp at density 1.5 is 16.5,
		// plus 0.5 gives 17; 10 dp gives 15.5, cast to 15.
		return (int) (dipToPx(dp, context) + 0.5f);
	}

	public static int dpToPx(int dp, Context context) {
		return dp2px(dp, context);
	}

	public static int dpToPixels(int dp, Context context) {
		return dp2px(dp, context);
	}

	public static Bitmap toRoundedBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		// The output is a square of the shorter side, and the shader paints the source unscaled
		// from its top-left corner. A 200 by 100 source therefore gives a 100 by 100 circle cut
		// from its left square, with transparent corners.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		new Canvas(out).drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return out;
	}

	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		return toRoundedBitmap(bitmap);
	}

	/** Sizes a list inside a scroll view to show all its rows. */
	public static void adjustListHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		// Every row gets a freshly built view, measured with an unspecified spec so that it
		// reports its natural height; the cost grows with the row count.
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		// Dividers sit only between rows: three rows of 50 px with a 2 px divider give 150 + 2 × 2
		// = 154. Math.max keeps an empty list at 0 instead of minus one divider.
		listView.getLayoutParams().height = height
				+ listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.requestLayout();
	}

	public static void scrollToTop(ListView listView) {
		listView.setSelection(0);
	}

	public static void scrollListToTop(ListView listView) {
		scrollToTop(listView);
	}

	public static void resetListView(ListView listView) {
		scrollToTop(listView);
	}

	public static void updateListView(ListView listView) {
		// Only a BaseAdapter is told to refresh; with any other adapter, or none, the call does
		// nothing.
		if (listView.getAdapter() instanceof android.widget.BaseAdapter) {
			((android.widget.BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
		}
	}
}
