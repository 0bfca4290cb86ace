/*
 * Base for holders of elements that carry a name attribute; getName reads it through the inherited
 * getAttributeString.
 */
package com.garvora.tool.extraresource.data.holder;

import com.garvora.tool.extraresource.data.XmlAttributeHolder;

public abstract class NameHolder extends XmlAttributeHolder {

	private final static String NAME = "name";
	
	public NameHolder(String tag) {
		super(tag);
	}

	/**
	 * get name of property node
	 * 
	 * @return name
	 */
	public String getName() {
		return getAttributeString(NAME);
	}
}
