/*
 * Lists a file system folder and wraps each entry, files and subfolders alike, as an XFile holding
 * its absolute path.
 */
package com.garvora.tool.extraresource.file;

import java.io.File;

public class XFolder extends XOuterFolder {

	public XFolder(File folder) {
		this(folder.getAbsolutePath());
	}

	public XFolder(String path) {
		super(path);
	}

	@Override
	public XFile[] getFileList() {
		XFile[] files = null;
		File folder = new File(getPath());
		// Null is returned when the path is not a directory, has no entries or can't be listed.
		if (folder.isDirectory()) {
			String filePathList[] = folder.list();
			if (filePathList != null && filePathList.length > 0) {
				files = new XFile[filePathList.length];
				for (int i = 0; i < filePathList.length; i++) {
					files[i] = new XFile(new File(getPath(),
							filePathList[i]).getAbsolutePath());
				}
			}
		}

		return files;
	}
}
