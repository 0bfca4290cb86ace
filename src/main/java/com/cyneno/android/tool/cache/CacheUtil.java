/*
 * Writes cache files as a 16-byte header of save time and expiry span followed by the copied
 * payload, and checks expiry by reading that header back.
 */
package com.cyneno.android.tool.cache;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CacheUtil {

	/**
	 * Writes two longs (save time, then expiry span, 16 bytes) ahead of the payload. Returns -1 on
	 * success; a plain IOException returns 354423 and deletes the partly written file.
	 */
	public static final int saveCache(File _cacheFile, InputStream _is, long _expireTime) {
		// Stays -1 unless a step fails; each failure point returns or stores its own code.
		int result = -1;

		DataOutputStream dataOut = null;
		try {
			// An existing file is replaced, and if it cannot be deleted the save stops with code
			// 354421 before anything is written.
			if (_cacheFile.exists() && !_cacheFile.delete())
				return 354421;
			// Creates any missing parent folders, since createNewFile fails without them.
			_cacheFile.getParentFile().mkdirs();
			// If creation fails the method returns 354420 and the input stream is left open.
			if (!_cacheFile.createNewFile())
				return 354420;
			dataOut = new DataOutputStream(new FileOutputStream(_cacheFile));

			long timeSave = System.currentTimeMillis();
			dataOut.writeLong(timeSave);
			dataOut.writeLong(_expireTime);

			byte[] buffer = new byte[1024];
			// Copies the payload in 1024-byte chunks until read returns -1.
			for (int byteReaded; (byteReaded = _is.read(buffer)) != -1; dataOut.write(buffer, 0, byteReaded));

			// The input stream is closed only when the copy finishes; on an exception it stays
			// open for the caller.
			_is.close();
		} catch (FileNotFoundException e) {
			// Unlike the IOException branch, this code leaves any created file in place.
			result = 354422;
			e.printStackTrace();
		} catch (IOException e) {
			result = 354423;
			_cacheFile.delete();
			e.printStackTrace();
		} finally {
			if (dataOut != null)
				try {
					dataOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return result;
	}

	/**
	 * A missing file, or one whose 16-byte header cannot be read, counts as expired.
	 */
	public static final boolean isCacheExpire(String path) {
		boolean isCacheExpire = true;
		File cacheFile = new File(path);
		if (cacheFile.exists()) {
			FileInputStream fileIn = null;
			DataInputStream dataIn = null;
			try {
				fileIn = new FileInputStream(cacheFile);
				dataIn = new DataInputStream(fileIn);
				long saveTime = dataIn.readLong();
				long expireSpan = dataIn.readLong();
				long currentTime = System.currentTimeMillis();

				// Example: saved at 1,000 with a span of 500, the entry is expired from time 1,501
				// on, because 1,500 itself is not greater than the sum.
				isCacheExpire = currentTime > (saveTime + expireSpan);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (dataIn != null)
						dataIn.close();
					if (fileIn != null)
						fileIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return isCacheExpire;
	}

}
