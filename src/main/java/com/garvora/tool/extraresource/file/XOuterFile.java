package com.garvora.tool.extraresource.file;

import java.io.File;
import java.io.InputStream;

public abstract class XOuterFile {

	/**
	 * For a folder: 0 drawable, 1 values, 2 raw.
	 */
	public int xResourceType;

	private String path;

	public XOuterFile(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	/**
	 * The last part of the path without its extension, as resources are named: "menu.json" is
	 * "menu", "values-th" stays "values-th".
	 */
	public String getName() {
		// File.getName keeps only the part after the last separator, so "a/b/menu.json" gives
		// "menu.json".
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		// dot > 0 keeps a name that starts with its only dot, such as ".nomedia", whole.
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/**
	 * Null when it can't be opened.
	 */
	public abstract InputStream openInputStream();
}
