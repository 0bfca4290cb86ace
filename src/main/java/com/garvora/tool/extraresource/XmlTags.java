package com.garvora.tool.extraresource;

/**
 * list of constant name tags prepare to be parsed 
 */
public interface XmlTags {

	/* list of tag names */
	
	public final static String STRING_TAG = "string";
	/**
	 * These tag strings must match the element names in the resource XML exactly, since holders
	 * are built from them.
	 */
	public final static String STRING_ARRAY_TAG = "string-array";
	public final static String INTEGER_ARRAY_TAG = "integer-array";
	public final static String COLOR_TAG = "color";
	public final static String ARRAY_TAG = "array";
	public final static String DIMEN_TAG = "dimen";
	public final static String DRAWABLE_TAG = "drawable";
}
