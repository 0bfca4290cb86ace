/*
 * Holds the cache folder path and an on/off cache flag in one lazily created shared instance, and
 * deletes cache files in that folder that are older than an expiry span.
 */
package com.cyneno.android.tool.cache;

import com.cyneno.android.tool.utils.FileUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class CacheManager {
	/**
	 * Created on the first getInstance call, so the folder and flag set through it are shared by
	 * every caller.
	 */
	private static CacheManager	instance 		= null;

	private String				cacheFolder;
	private boolean				useCache 		= false;

	private CacheManager() {}

	public static CacheManager getInstance() {
		if (instance == null)
			instance = new CacheManager();
		return instance;
	}

	public void setCacheFolder(String _folderPath) {
		cacheFolder = _folderPath;
	}

	public String getCacheFolder() {
		return cacheFolder;
	}

	public void useCache(boolean _useCache) {
		useCache = _useCache;
	}

	public boolean isUseCache() {
		return this.useCache;
	}

	public void clearExpireCache() {
		// Default span is one day: 1000 * 60 * 60 * 24 = 86,400,000 milliseconds.
		clearExpireCache(1000 * 60 * 60 * 24);
	}

	/**
	 * Does nothing when no folder is set or the folder is missing, and only the folder's direct
	 * entries are checked.
	 */
	public void clearExpireCache(long _expireTime) {
		if (cacheFolder != null) {
			File cacheFolderFile = new File(cacheFolder);
			if (cacheFolderFile.exists()) {
				String[] cacheList = cacheFolderFile.list();
				if (cacheList != null) {
					for (String fileName : cacheList) {
						File cacheFile = new File(cacheFolder, fileName);

						boolean isNeedDelete = false;

						DataInputStream dataIn = null;
						try {
							dataIn = new DataInputStream(new FileInputStream(cacheFile));
							// save time long 8 byte
							long time = dataIn.readLong();
							// Only the first long, the save time, is read, so the span passed in
							// decides expiry and any span stored after it is ignored; saved at 0
							// with a one-day span, the file is deleted once the clock passes
							// 86,400,000.
							if (System.currentTimeMillis() > (time + _expireTime)) {
								isNeedDelete = true;
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							// A file too short to hold the 8-byte time, or otherwise unreadable,
							// is deleted, while a file that cannot be opened is kept.
							isNeedDelete = true;
							e.printStackTrace();
						} finally {
							if (dataIn != null)
								try {
									dataIn.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
						}

						if (isNeedDelete)
							FileUtil.deleteFile(cacheFile);
					}
				}
			}
		}

	}

}
