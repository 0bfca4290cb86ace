package com.cyneno.android.tool.utils.zip.component;

import java.io.InputStream;

/**
 * Represent file or data to be archived or extracted from an archive.
 * 
 * 
 */
public interface IZipBody {
	/**
	 * Name that is used in archived.
	 * 
	 * @return name of this data
	 */
	public String getName();

	/**
	 * Length of the file.
	 * 
	 * @return the size of the archived file or extracted file. -1 if not
	 *         specified
	 */
	public long getLength();

	/**
	 * InputStream of this data.
	 * 
	 * @return inputStream
	 * @throws Exception
	 */
	public InputStream getEntity() throws Exception;
}
