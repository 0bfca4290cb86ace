/*
 * Abstract base for folders: openInputStream always returns null, getFileList lists the children,
 * and xProperty holds per-folder properties, all zero at start.
 */
package com.garvora.tool.extraresource.file;

import com.garvora.tool.extraresource.XProperty;

import java.io.InputStream;

public abstract class XOuterFolder extends XOuterFile {

	public XProperty xProperty = new XProperty();
	
	public XOuterFolder(String path) {
		super(path);
	}
	
	@Override
	public InputStream openInputStream() {
		// folder return null anyway
		return null;
	}
	
	public abstract XOuterFile[] getFileList();

}
