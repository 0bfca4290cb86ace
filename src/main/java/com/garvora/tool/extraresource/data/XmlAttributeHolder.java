package com.garvora.tool.extraresource.data;

import java.util.Hashtable;
import java.util.Vector;

/**
 * One XML element read by XmlAttributeReader: its tag, attributes, text and child elements.
 */
public abstract class XmlAttributeHolder {

	private String tag;
	private Hashtable<String, String> attributes = new Hashtable<String, String>();
	private StringBuilder value;
	/**
	 * Children are kept in document order.
	 */
	private Vector<XmlAttributeHolder> children = new Vector<XmlAttributeHolder>();

	public XmlAttributeHolder(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}

	/**
	 * The element's text without surrounding white space, null when it has none.
	 */
	public String getValue() {
		// Whitespace-only text gives "", not null.
		return value == null ? null : value.toString().trim();
	}

	public String getAttributeString(String name) {
		return attributes.get(name);
	}

	/**
	 * The child elements with the prototype's tag, each in a holder from prototype.getDataHolder();
	 * null when there are none.
	 */
	@SuppressWarnings("unchecked")
	public <T extends XmlAttributeHolder> Vector<T> extractChild(T prototype) {
		// Null, not an empty vector, when nothing matches.
		Vector<T> result = null;
		for (XmlAttributeHolder child : children)
			if (child.tag.equals(prototype.getTag())) {
				if (result == null)
					result = new Vector<T>();
				result.add((T) prototype.getDataHolder().copyOf(child));
			}
		return result;
	}

	/**
	 * A new empty holder of the same kind.
	 */
	public abstract XmlAttributeHolder getDataHolder();

	XmlAttributeHolder copyOf(XmlAttributeHolder element) {
		// The tag stays the new holder's; attributes, text and children are shared with element,
		// not copied, so changes through either show in both.
		attributes = element.attributes;
		value = element.value;
		children = element.children;
		return this;
	}

	void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	/**
	 * The parser may deliver one element's text in several chunks, and text on both sides of a
	 * child element joins too.
	 */
	void appendValue(char[] text, int start, int length) {
		if (value == null)
			value = new StringBuilder();
		value.append(text, start, length);
	}

	void addChild(XmlAttributeHolder child) {
		children.add(child);
	}
}
