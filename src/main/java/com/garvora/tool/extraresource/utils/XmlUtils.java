/*
 * Turns an attribute text into a color, int, dimension, string or drawable. Each getter parses the
 * text with XmlResource.parse and branches on its sourceType. Res looks the name up as a packaged
 * Android resource through ViewUtils.getIdentifier and the context's Resources, xRes asks the
 * ExtraResource itself, and a null type treats the name as a literal value. Null text, or a zero
 * resource id, leaves the zero or null default.
 */
package com.garvora.tool.extraresource.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.cyneno.android.tool.utils.ViewUtils;
import com.garvora.tool.extraresource.ExtraResource;
import com.garvora.tool.extraresource.XmlResource;
import com.garvora.tool.extraresource.XmlResource.SourceType;

public class XmlUtils {

	/**
	 * Unlike the other getters, the Res lookup here uses the resource type carried in the parsed
	 * text rather than a fixed type.
	 */
	public static int getColorValue(ExtraResource resource, String text) {
		int color = 0;
		if (text != null) {
			Context c = resource.getContext();

			XmlResource result = XmlResource.parse(text);
			if (result.sourceType != null) {
				switch (result.sourceType) {
				case Res:
					int id = ViewUtils.getIdentifier(c, result.resourceName, result.resourceType);
					// A zero id is skipped, so the color stays 0 rather than being passed to
					// getColor.
					if (id != 0) {
						color = c.getResources().getColor(id);
					}
					break;
				case xRes:
					color = resource.getColor(result.resourceName);
					break;
				}
			} else {
				// Literal colors go to Color.parseColor, which throws IllegalArgumentException on
				// text it cannot read; for example, "#FF0000" gives 0xFFFF0000.
				color = Color.parseColor(result.resourceName);
			}
		}
		return color;
	}

	public static int getIntValue(ExtraResource resource, String text) {
		int value = 0;
		if (text != null) {
			Context c = resource.getContext();
			XmlResource result = XmlResource.parse(text);
			SourceType srcType = result.sourceType;
			String resourceText = result.resourceName;
			if (srcType != null) {
				switch (srcType) {
				case Res:
					int id = ViewUtils.getIdentifier(c, resourceText, result.resourceType);
					if (id != 0) {
						value = c.getResources().getColor(id);
					}
					break;
				case xRes:
					value = resource.getColor(resourceText);
					break;
				}
			} else {
				// Literal text must be a decimal int: "12" gives 12, and anything else throws
				// NumberFormatException.
				value = Integer.parseInt(resourceText);
			}
		}
		return value;
	}

	public static final float getDimenValue(ExtraResource resource, String text) {
		float dimen = 0;
		if (text != null) {
			Context c = resource.getContext();
			XmlResource result = XmlResource.parse(text);
			SourceType srcType = result.sourceType;
			String resourceText = result.resourceName;
			if (srcType != null) {
				switch (srcType) {
				case Res:
					// Res lookups here always use the dimen type.
					int id = ViewUtils.getIdentifier(c, resourceText, "dimen");
					if (id != 0) {
						// getDimension returns a value scaled by the display metrics, while a
						// literal below is used unscaled, so "8" gives 8.0.
						dimen = c.getResources().getDimension(id);
					}
					break;
				case xRes:
					dimen = resource.getDimension(resourceText);
					break;
				}
			} else {
				dimen = Float.parseFloat(resourceText);
			}
		}
		return dimen;
	}

	public static final String getStringValue(ExtraResource resource, String text) {
		String str = null;
		if (text != null) {
			Context c = resource.getContext();
			XmlResource result = XmlResource.parse(text);
			SourceType srcType = result.sourceType;
			String resourceText = result.resourceName;
			if (srcType != null) {
				switch (srcType) {
				case Res:
					int id = ViewUtils.getIdentifier(c, resourceText, "string");
					if (id != 0) {
						str = c.getResources().getString(id);
					}
					break;
				case xRes:
					str = resource.getString(resourceText);
					break;
				}
			} else {
				// Literal text is returned unchanged.
				str = resourceText;
			}
		}
		return str;
	}

	public static final Drawable getDrawableValue(ExtraResource resource, String text) {
		Drawable d = null;
		if (text != null) {
			Context c = resource.getContext();
			XmlResource result = XmlResource.parse(text);
			SourceType srcType = result.sourceType;
			String resourceText = result.resourceName;
			// There is no literal branch, so text without a source type yields null.
			if (srcType != null) {
				switch (srcType) {
				case Res:
					int id = ViewUtils.getIdentifier(c, resourceText, "drawable");
					if (id != 0) {
						d = c.getResources().getDrawable(id);
					}
					break;
				case xRes:
					d = resource.getDrawable(resourceText);
					break;
				}
			}
		}
		return d;
	}

}
