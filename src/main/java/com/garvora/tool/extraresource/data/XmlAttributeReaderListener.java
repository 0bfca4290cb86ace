package com.garvora.tool.extraresource.data;

/**
 * Observer on finishing xml data reading.<br/>
 * 
 * @see XmlAttributeReader
 */
public interface XmlAttributeReaderListener<T extends XmlAttributeHolder> {

	/**
	 * Indicates that the reader fails to create XMLReader object. 
	 */
	public final static int PARSER_CONFIGURATION_ERROR = 0xFFEED0;
	
	/**
	 * Indicates that the reader fails to parse xml due to malformed data.
	 */
	public final static int SAX_ERROR = 0xFFEED1;
	
	/**
	 * Indicates that the reader fails to parse xml due to IO error (file not found, or resource can not be opened)
	 */
	public final static int IO_ERROR = 0xFFEED2;

	/**
	 * It is called when reading resource is successful.
	 * 
	 * @param reader parsed data
	 */
	public void onReadSuccess(XmlAttributeReader<T> reader);
	
	/**
	 * It is called when reading fails regardless of the reason.
	 * 
	 * @param ErrorType {@link #PARSER_CONFIGURATION_ERROR},
	 * {@link #SAX_ERROR}, {@link #IO_ERROR}, or other error type
	 */
	public void onReadFailed(int ErrorType, String message);
}
