/*
 * Holds a string element; its resource value is the element text from getValue as is, and
 * getDataHolder builds a fresh StringHolder.
 */
package com.garvora.tool.extraresource.data.holder;

import com.garvora.tool.extraresource.XmlTags;
import com.garvora.tool.extraresource.data.XmlAttributeHolder;

public class StringHolder extends ResourceValueHolder<String> {

	public StringHolder() {
		super(XmlTags.STRING_TAG);
	}

	@Override
	public String getResourceValue() {
		return getValue();
	}

	@Override
	public XmlAttributeHolder getDataHolder() {
		return new StringHolder();
	}
}
