package com.drarotro.android.util;

import java.io.IOException;

/**
 * Base64 in the standard alphabet, encoded on one line with padding.
 */
public class Base64 {

	public static String encodeBytes(byte[] source) {
		// NO_WRAP keeps the output on one line; DEFAULT would break it every 76 characters.
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}

	/**
	 * Line breaks and other white space in the text are skipped.
	 */
	public static byte[] decode(String s) throws IOException {
		try {
			return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			// Bad input is reported as the IOException that the signature declares.
			throw new IOException(e.getMessage());
		}
	}

}
