/*
 * Opens a file on the file system by its path as a FileInputStream; a missing file is logged and
 * yields null.
 */
package com.garvora.tool.extraresource.file;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class XFile extends XOuterFile {

	public XFile(String path) {
		super(path);
	}

	@Override
	public InputStream openInputStream() {
		InputStream inputStream = null;

		try {
			inputStream = new FileInputStream(getPath());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return inputStream;
	}
}
