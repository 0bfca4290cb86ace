package com.garvora.tool.extraresource.data.holder;

import com.garvora.tool.extraresource.ExtraResource;
import com.garvora.tool.extraresource.XmlTags;
import com.garvora.tool.extraresource.data.XmlAttributeHolder;
import com.garvora.tool.extraresource.utils.XmlUtils;

import java.util.Vector;

/**
 * Data holder for string-array, integer-array, or other values.<br/>
 * To create {@link ArrayHolder} instance, you can use {@link #newStringArray()} or {@link #newIntegerArray()}<br/>
 * To retrieve result values of this string or integer vector, you just won't use this, but use {@link #getStringArray(ExtraResource)} 
 * or {@link #getIntArray(ExtraResource)} respectively instead.
 * 
 */
public class ArrayHolder extends ResourceValueHolder<Vector<ArrayHolder.ItemHolder>> {

	/** reserve for child item values */
	private Vector<ItemHolder> results;

	/**
	 * Create <code>string-array</code> data holder
	 * 
	 * @return
	 */
	public static final ArrayHolder newStringArray() {
		// The tag decides which child elements extractChild picks out of the resources node.
		return new ArrayHolder(XmlTags.STRING_ARRAY_TAG);
	}

	/**
	 * Create <code>integer-array</code> data holder
	 * 
	 * @return
	 */
	public static final ArrayHolder newIntegerArray() {
		return new ArrayHolder(XmlTags.INTEGER_ARRAY_TAG);
	}

	private ArrayHolder(String tag) {
		super(tag);
	}

	/**
	 * get array of string
	 * 
	 * @param extraResource instance of {@link ExtraResource}
	 * @return string array values, can be null
	 */
	public String[] getStringArray(ExtraResource extraResource) {
		// Returns null when there are no items, never an empty array.
		String[] results = null;
		Vector<ItemHolder> itemVector = getResourceValue();
		if (itemVector != null) {
			results = new String[itemVector.size()];
			for (int i = 0; i < itemVector.size(); i++) {
				ItemHolder item = itemVector.get(i);
				// Each item text goes through XmlUtils, so it may be a literal value or a resource
				// reference.
				results[i] = XmlUtils.getStringValue(extraResource, item.getResourceValue());
			}
		}
		return results;
	}
	
	/**
	 * get array of int
	 * 
	 * @param extraResource instance of {@link ExtraResource}
	 * @return int array values, can be null
	 */
	public int[] getIntArray(ExtraResource extraResource) {
		int[] results = null;
		Vector<ItemHolder> itemVector = getResourceValue();
		if (itemVector != null) {
			results = new int[itemVector.size()];
			for (int i = 0; i < itemVector.size(); i++) {
				ItemHolder item = itemVector.get(i);
				// Each item is converted by XmlUtils.getIntValue, which gives no fallback for text
				// that is not a number.
				results[i] = XmlUtils.getIntValue(extraResource, item.getResourceValue());
			}
		}
		return results;
	}

	/**
	 * retrieve value of item nodes that is presented by child item holder xml {@link ItemHolder}
	 * 
	 * @return result vector
	 */
	@Override
	public Vector<ItemHolder> getResourceValue() {
		// The item list is extracted once and cached; later calls return the same Vector.
		if (results == null) {
			results = extractChild(new ItemHolder());
		}
		return results;
	}

	@Override
	public XmlAttributeHolder getDataHolder() {
		// Keeps the tag, so a copy made from an integer-array holder is still an integer-array
		// holder.
		return new ArrayHolder(getTag());
	}
	
	/**
	 * to access value of <code>item</code> node in array of values node
	 */
	public class ItemHolder extends ResourceValueHolder<String> {

		public ItemHolder() {
			super("item");
		}

		@Override
		public String getResourceValue() {
			return getValue();
		}

		@Override
		public XmlAttributeHolder getDataHolder() {
			// Built from the enclosing ArrayHolder instance, since ItemHolder is an inner class.
			return new ArrayHolder.ItemHolder();
		}
	}
}
