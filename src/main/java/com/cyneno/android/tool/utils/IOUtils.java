package com.cyneno.android.tool.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtils {

	/**
	 * Reads the whole stream and closes it; null for a null stream, empty on a read error.
	 */
	public static byte[] readByteArrayFromInputStream(InputStream in) {
		if (in == null)
			return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[8192];
			for (int read; (read = in.read(buffer)) != -1; out.write(buffer, 0, read));
			in.close();
		} catch (IOException e) {
			// Data read before the error is dropped, so an empty result may mean an empty stream
			// or a failure.
			return new byte[0];
		}
		return out.toByteArray();
	}

	/**
	 * Reads the whole stream as UTF-8 text and closes it; null for a null stream.
	 */
	public static String readStringFromInputStream(InputStream in) {
		byte[] data = readByteArrayFromInputStream(in);
		// Decoded as UTF-8 whatever the source's charset; a read error gives "".
		return data == null ? null : new String(data, java.nio.charset.StandardCharsets.UTF_8);
	}
}
