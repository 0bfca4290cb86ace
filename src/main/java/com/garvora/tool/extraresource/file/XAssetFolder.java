/*
 * Lists an assets folder through the AssetManager and wraps each entry as an XAssetFile with a
 * path relative to the assets root.
 */
package com.garvora.tool.extraresource.file;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class XAssetFolder extends XOuterFolder {

	private Context context;

	public XAssetFolder(Context context, String path) {
		super(path);
		this.context = context;
	}

	@Override
	public XAssetFile[] getFileList() {
		XAssetFile[] files = null;
		String fileList[];
		try {
			fileList = context.getAssets().list(getPath());
			// Null, not an empty array, is returned when the folder has no entries or listing
			// throws IOException.
			if (fileList != null && fileList.length > 0) {
				files = new XAssetFile[fileList.length];

				// asset paths are relative, so drop the leading separator of the absolute path
				for (int i = 0; i < fileList.length; i++) {
					// Example: folder "fonts" and entry "a.ttf" give "/fonts/a.ttf" when the
					// working directory is the root, then "fonts/a.ttf".
					files[i] = new XAssetFile(context,
							new File(getPath(), fileList[i])
									.getAbsolutePath().substring(1));
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		return files;
	}
}
