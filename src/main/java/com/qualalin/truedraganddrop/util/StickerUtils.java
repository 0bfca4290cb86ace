package com.qualalin.truedraganddrop.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.dalrimex.tools.util.KarkToolsUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StickerUtils {

	/**
	 * The asset path of a sticker from its id split on "_": {"1", "05"} and "png" give
	 * "stickers/1/05.png".
	 */
	public static String getFileName(String[] idParts, String ext) {
		// ext has no dot; a one-part id {"7"} with "png" gives "stickers/7.png".
		return "stickers/" + TextUtils.join("/", idParts) + "." + ext;
	}

	public static String getRealPathFromURI(Context context, Uri uri) {
		return KarkToolsUtils.getRealPathFromURI(context, uri);
	}

	/**
	 * The whole raw resource as UTF-8 text; empty if it can't be read.
	 */
	public static String readFileFromRaw(Context context, int rawResId) {
		try {
			InputStream is = context.getResources().openRawResource(rawResId);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			// A single read may return fewer bytes than the buffer holds, so it loops until -1.
			while ((count = is.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			is.close();
			// Decoding only after every byte is in keeps a multi-byte character from being split
			// across buffers.
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}
}
