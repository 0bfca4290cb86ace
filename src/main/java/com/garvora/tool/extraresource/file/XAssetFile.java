/*
 * Opens an asset by a path relative to the assets root through the Context's AssetManager.
 */
package com.garvora.tool.extraresource.file;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class XAssetFile extends XOuterFile {

	private Context context;

	public XAssetFile(Context context, String path) {
		super(path);
		this.context = context;
	}

	@Override
	public InputStream openInputStream() {
		InputStream inputStream = null;

		try {
			inputStream = context.getAssets().open(getPath());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return inputStream;
	}

}
