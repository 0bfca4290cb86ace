/*
 * Reads a dimen element's text as a number plus a unit: getValueType picks the unit from the text,
 * then getResourceValue cuts the last two characters and parses the rest as a float.
 */
package com.garvora.tool.extraresource.data.holder;

import com.garvora.tool.extraresource.XmlTags;
import com.garvora.tool.extraresource.data.XmlAttributeHolder;

/**
 * 
 * Holds a dimen value in dp, sp or px; the two-letter unit suffix is
 * stripped when reading the numeric value.
 *
 */
public class DimenHolder extends ResourceValueHolder<Float> {

	public static enum ValueType {
		Dp, Sp, Px
	}

	private final static String DP = "dp";
	private final static String PX = "px";
	private final static String SP = "sp";


	public DimenHolder() {
		super(XmlTags.DIMEN_TAG);
	}

	@Override
	public XmlAttributeHolder getDataHolder() {
		return new DimenHolder();
	}

	public ValueType getValueType() {
		String text = getValue();
		ValueType resValue = null;
		// Null or empty text leaves the type null, which getResourceValue takes as no value; "dp"
		// is checked before "sp", and any other text counts as Px.
		if (text != null && text.length() > 0) {
			if (text.contains(DP)) {
				resValue = ValueType.Dp;
			}
			else if (text.contains(SP)) {
				resValue = ValueType.Sp;
			}
			else {
				resValue = ValueType.Px;
			}
		}
		
		return resValue;
	}
	
	@Override
	public Float getResourceValue() {
		Float resValue = null;
		ValueType type = getValueType();
		if (type != null) {
			String text = getValue();
			switch(type) {
			case Dp:
			case Sp:
			case Px:
				// Example: "16dp" becomes "16", then 16.0f; text that is not a number makes
				// Float.parseFloat throw NumberFormatException.
				text = text.substring(0, text.length() - 2);
				break;
			}
			
			if (text.length() > 0) {
				resValue = Float.parseFloat(text);
			}
		}
		return resValue;
	}
	

}
