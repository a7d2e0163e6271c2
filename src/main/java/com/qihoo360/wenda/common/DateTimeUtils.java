/*
 * Formats and parses dates in the fixed GMT+8 zone, and turns a past timestamp into a relative
 * label in Chinese.
 */
package com.qihoo360.wenda.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class DateTimeUtils {
	private static String strArray[] = { "星期日", "星期一", "星期二", "星期三", "星期四",
			"星期五", "星期六" };

	public static String formatDate(Date date, String fmt) {
		if (date != null) {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(fmt);
			TimeZone tz = TimeZone.getTimeZone("GMT+8");
			simpleDateFormat.setTimeZone(tz);
			return simpleDateFormat.format(date);
		}

		return null;
	}

	public static Date parseDateTime(String dateString) {
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			// Any exception, such as an unparsable or null string, yields null.
			return dateFormat.parse(dateString);
		} catch (Exception ignored) {
		}

		return null;
	}

	public static String formatRelativeTime(long ms) {
		Long now = new Date().getTime();
		// Elapsed time is bucketed: under 60000 ms (future times included) reads as one minute,
		// under an hour as whole minutes, and under a day as whole hours, so 5400000 ms gives 1
		// hour; anything older falls back to the date.
		if (now - ms < 60000) {
			return "1分钟前";
		} else if (now - ms < 60 * 60 * 1000) {
			return String.format("%d分钟前", (now - ms) / 60000);
		} else if (now - ms < 60 * 60 * 24 * 1000) {
			return String.format("%d小时前", (now - ms) / 3600000);
		}

		return formatDate(new Date(ms), "yyyy-MM-dd");
	}
}
