package com.garvora.tool.extraresource.data.holder;

import com.garvora.tool.extraresource.data.XmlAttributeHolder;

import java.util.Vector;

/**
 * To retrieve and access data that is contained in <code>resources</code> root elements. 
 * Including <code>Dimen</code>, <code>String</code>, <code>color</code>, and so on.
 * <br/>
 * Supported: Dimen, Color, String, integer-array, string-array
 */
public class ResourceHolder extends XmlAttributeHolder {

	/** a list of dimen */
	private Vector<DimenHolder> dimenList;

	/** a list of string */
	private Vector<StringHolder> stringList;
	
	/** a list of string arrays */
	private Vector<ArrayHolder> stringArrayList;
	
	/** a list of integer arrays */
	private Vector<ArrayHolder> intArrayList;

	/** a list of colors */
	private Vector<ColorHolder> colorList;

	public ResourceHolder() {
		super("resources");
	}

	/**
	 * retrieve values in a list of dimen
	 * 
	 * @return Vector of {@link DimenHolder} with name and value pair
	 */
	public Vector<DimenHolder> getDimens() {
		if (dimenList == null) {
			// Each list is extracted on the first call and cached after that.
			dimenList = extractChild(new DimenHolder());
		}
		return dimenList;
	}

	/**
	 * retrieve values in a list of string
	 * 
	 * @return Vector of {@link StringHolder} with name and value pair
	 */
	public Vector<StringHolder> getStrings() {
		if (stringList == null) {
			stringList = extractChild(new StringHolder());
		}
		return stringList;
	}
	
	/**
	 * retrieve values in a list of colors
	 * 
	 * @return Vector of {@link ColorHolder} with name and value pair
	 */
	public Vector<ColorHolder> getColors() {
		if (colorList == null) {
			colorList = extractChild(new ColorHolder());
		}
		return colorList;
	}

	/**
	 * retrieve values in a list of string arrays
	 * 
	 * @return Vector of {@link ArrayHolder} with name and value pair
	 */
	public Vector<ArrayHolder> getStringArray() {
		if (stringArrayList == null) {
			// Fixed to the string-array tag, so integer arrays are kept in intArrayList.
			stringArrayList = extractChild(ArrayHolder.newStringArray());
		}
		return stringArrayList;
	}
	
	/**
	 * retrieve values in a list of integer arrays
	 * 
	 * @return Vector of {@link ArrayHolder} with name and value pair
	 */
	public Vector<ArrayHolder> getIntArray() {
		if (intArrayList == null) {
			intArrayList = extractChild(ArrayHolder.newIntegerArray());
		}
		return intArrayList;
	}
	
	
	/* (non-Javadoc)
	 * @see com.garvora.tool.extraresource.data.XmlAttributeHolder#getDataHolder()
	 */
	@Override
	public XmlAttributeHolder getDataHolder() {
		return new ResourceHolder();
	}
}
