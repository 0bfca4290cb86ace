package com.cyneno.android.tool.utils;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

	/**
	 * Writes the whole stream to path, replacing the file, and closes the stream.
	 */
	public static void saveFile(String path, InputStream in) throws IOException {
		File file = new File(path);
		// A bare name such as "a.txt" has no parent; otherwise any missing folders are made so the
		// FileOutputStream can open.
		if (file.getParentFile() != null)
			file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			for (int read; (read = in.read(buffer)) != -1; out.write(buffer, 0, read));
		} finally {
			out.close();
			in.close();
		}
	}

	public static void saveFile(String path, byte[] data) throws IOException {
		saveFile(path, new ByteArrayInputStream(data));
	}

	public static String getAppFolder(Context context) {
		return context.getFilesDir().getAbsolutePath();
	}

	public static boolean deleteFile(File file) {
		// Children are deleted first because File.delete fails on a non-empty folder, and
		// listFiles is null for a plain file. Only the result of the top delete is returned.
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				deleteFile(child);
		return file.delete();
	}

	public static void createFolder(String path) {
		new File(path).mkdirs();
	}

	/**
	 * Opens a local file given as a path or as a file:// URL.
	 */
	public static FileInputStream openFile(String path) throws FileNotFoundException {
		return new FileInputStream(path.startsWith("file://") ? path.substring(7) : path);
	}

	public static boolean isExternalPathExist(String path) {
		return new File(path).exists();
	}
}
