/*
 * Every method uses ByteBuffer's default big-endian order: bytes 00 01 read as short 1. A read
 * that runs past the end of the array throws instead of padding.
 */
package com.qihoo360.wenda.push;

import java.nio.ByteBuffer;

/**
 * Big-endian conversions between numbers and the bytes of a push frame.
 */
public final class FormatUtil {

	/**
	 * Always eight bytes, most significant first.
	 */
	public static byte[] long2Stream(long value) {
		return ByteBuffer.allocate(8).putLong(value).array();
	}

	public static byte[] int2Stream(int value) {
		return ByteBuffer.allocate(4).putInt(value).array();
	}

	/**
	 * Needs offset plus 2 to be within the array.
	 */
	public static short stream2Short(byte[] data, int offset) {
		return ByteBuffer.wrap(data, offset, 2).getShort();
	}

	public static int stream2Int(byte[] data, int offset) {
		return ByteBuffer.wrap(data, offset, 4).getInt();
	}

	public static long stream2Long(byte[] data, int offset) {
		return ByteBuffer.wrap(data, offset, 8).getLong();
	}
}
