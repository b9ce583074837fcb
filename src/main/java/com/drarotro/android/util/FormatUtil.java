package com.drarotro.android.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;

import org.apache.http.HttpEntity;

public class FormatUtil {

	/**
	 * Rounds half up to two decimal places for display, e.g. 1.5 stays 1.5 and 2.345 gives 2.35.
	 */
	public static double formatDouble(double d) {
		// valueOf goes through the double's shortest decimal text, so 2.345 rounds as written
		// rather than as its binary value just below it.
		return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * Reads the stream to its end as UTF-8 text and closes it.
	 */
	public static String inputStreamToString(InputStream input) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4096];
			int length;
			while ((length = input.read(buffer)) != -1) {
				output.write(buffer, 0, length);
			}
		} finally {
			// The stream is closed even when a read throws.
			input.close();
		}
		// Decoding only after all bytes are in keeps a multi-byte character whole when it is split
		// across buffers.
		return new String(output.toByteArray(), "UTF-8");
	}

	public static InputStream entityToStream(HttpEntity entity) throws IOException {
		return entity.getContent();
	}

}
