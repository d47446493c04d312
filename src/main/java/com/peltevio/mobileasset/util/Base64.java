package com.peltevio.mobileasset.util;

import java.io.IOException;

/**
 * Base64 for the sync transfers and pictures, on top of android.util.Base64: one line, no breaks,
 * when encoding; a malformed input fails decoding with an IOException.
 */
public class Base64 {

	private Base64() {
	}

	public static String encodeBytes(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(byte[] source) throws IOException {
		try {
			return android.util.Base64.decode(source, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new IOException(e);
		}
	}
}
