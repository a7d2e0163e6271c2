/*
 * Hashes a string's bytes, encoded in the platform default charset, with MD5 and returns 32
 * lowercase hex digits, or null if any exception occurs, including a null input.
 */
package com.qihoo360.wenda.push;

import java.security.MessageDigest;

public class MD5Util {
	public static String encode(String content) {
		MessageDigest messageAlgorithm;

		String result = null;

		try {
			messageAlgorithm = MessageDigest.getInstance("MD5");
			messageAlgorithm.update(content.getBytes());
			byte buffer[] = messageAlgorithm.digest();
			StringBuffer sb = new StringBuffer("");
			for (int i = 0; i < buffer.length; i++) {
				// Bytes are signed, so adding 0x100 turns -1 into 255; values below 16 get a
				// leading "0", so 10 becomes "0a" and every byte yields two digits.
				int v = buffer[i];
				if (v < 0)
					v += 0x100;
				if (v < 16)
					sb.append("0");
				sb.append(Integer.toHexString(v));
			}
			result = sb.toString();

		} catch (Exception e) {

		}
		return result;
	}
}
