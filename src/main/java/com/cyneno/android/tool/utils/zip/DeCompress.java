package com.cyneno.android.tool.utils.zip;

import com.cyneno.android.tool.utils.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unzips a file into a folder on the calling thread. A zip with an entry that would land outside
 * the folder is refused whole.
 */
public class DeCompress {

	/** An entry would land outside the destination folder; nothing was written. */
	public static final int ENTRY_OUTSIDE_ERROR = 1;
	/** The zip could not be read or a file not written. */
	public static final int IO_ERROR = 2;

	public interface OnDeCompressListener {

		/** The total size of the entries. */
		public void onInitialDeCompressing(long maxLength);

		/** The size written so far. */
		public void onDeCompressing(long progress);

		public void onDeCompressFailed(int errorCode, String error);

		public void onDeCompressCompleted();
	}

	private final String zipFile;
	private final String location;
	private OnDeCompressListener listener;

	public DeCompress(String zipFile, String location) {
		this.zipFile = zipFile;
		this.location = location;
	}

	public void setOnDeCompressListener(OnDeCompressListener listener) {
		this.listener = listener;
	}

	public void execute() {
		ZipFile zip = null;
		try {
			zip = new ZipFile(zipFile);
			// The trailing separator stops a sibling such as "/data/out2" passing as inside
			// "/data/out".
			String base = new File(location).getCanonicalPath() + File.separator;
			long total = 0;
			for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements();) {
				ZipEntry entry = entries.nextElement();
				// Every entry is checked before anything is written; "../x" fails, while an entry
				// that resolves to the folder itself passes.
				if (!(new File(location, entry.getName()).getCanonicalPath() + File.separator).startsWith(base)) {
					listener.onDeCompressFailed(ENTRY_OUTSIDE_ERROR, entry.getName() + " is outside " + location);
					return;
				}
				// An unknown size (-1) counts as 0, so the total can be less than what is written.
				total += Math.max(entry.getSize(), 0);
			}
			listener.onInitialDeCompressing(total);
			long done = 0;
			// A second pass, because the first has to refuse the zip before any file is written.
			for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements();) {
				ZipEntry entry = entries.nextElement();
				File target = new File(location, entry.getName());
				// saveFile also creates parents, so a file whose folder entry is missing or comes
				// later still lands.
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				FileUtil.saveFile(target.getPath(), zip.getInputStream(entry));
				// Progress counts the bytes actually written.
				done += target.length();
				listener.onDeCompressing(done);
			}
		} catch (IOException e) {
			// A failure part-way leaves the files already written in place.
			listener.onDeCompressFailed(IO_ERROR, e.toString());
			return;
		} finally {
			if (zip != null)
				try {
					zip.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		// Reached only when no failure was reported, since every failure path returns.
		listener.onDeCompressCompleted();
	}
}
