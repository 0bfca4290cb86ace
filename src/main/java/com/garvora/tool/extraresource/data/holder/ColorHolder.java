/*
 * Holds a color element and turns its text into a packed ARGB int through Android's
 * Color.parseColor.
 */
package com.garvora.tool.extraresource.data.holder;

import android.graphics.Color;

import com.garvora.tool.extraresource.XmlTags;
import com.garvora.tool.extraresource.data.XmlAttributeHolder;

public class ColorHolder extends ResourceValueHolder<Integer> {

	public ColorHolder() {
		super(XmlTags.COLOR_TAG);
	}

	@Override
	public Integer getResourceValue() {
		// Color text that parseColor can't read makes it throw IllegalArgumentException.
		return Color.parseColor(getValue());
	}

	@Override
	public XmlAttributeHolder getDataHolder() {
		return new ColorHolder();
	}
}
