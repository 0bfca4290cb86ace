/*
 * Parses an XML stream with SAX and collects every element whose qualified name matches the
 * prototype's tag. The handler keeps a stack of open elements. Each start tag builds an Element
 * with its attributes and hangs it under the innermost open element, and text goes to that
 * innermost element. Each end tag pops the element and, on a match, copies it into a fresh holder
 * from the prototype.
 */
package com.garvora.tool.extraresource.data;

import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;
import java.util.Vector;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads every element with the prototype's tag out of an XML stream, each in a holder from
 * prototype.getDataHolder().
 */
public class XmlAttributeReader<T extends XmlAttributeHolder> {

	private T prototype;
	private Vector<T> data = new Vector<T>();

	public XmlAttributeReader(T prototype) {
		this.prototype = prototype;
	}

	/**
	 * Reads and closes the stream; a null stream or bad XML leaves what was read before the fault.
	 */
	public void read(InputStream in) {
		// Cleared first, so each read replaces the previous results.
		data.clear();
		if (in == null)
			return;
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(in, new DefaultHandler() {
				private Stack<XmlAttributeHolder> open = new Stack<XmlAttributeHolder>();

				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes) {
					XmlAttributeHolder element = new Element(qName);
					for (int i = 0; i < attributes.getLength(); i++)
						element.setAttribute(attributes.getQName(i), attributes.getValue(i));
					if (!open.isEmpty())
						open.peek().addChild(element);
					open.push(element);
				}

				@Override
				public void characters(char[] ch, int start, int length) {
					// Text between children also joins the parent's value: <a>x<b/>y</a> gives a
					// the value "xy".
					if (!open.isEmpty())
						open.peek().appendValue(ch, start, length);
				}

				@SuppressWarnings("unchecked")
				@Override
				public void endElement(String uri, String localName, String qName) {
					XmlAttributeHolder element = open.pop();
					// Matched by qName, prefix included, at the closing tag, so nested matches
					// list the inner one before the outer: <item><item/></item> adds the inner one
					// first.
					if (qName.equals(prototype.getTag()))
						data.add((T) prototype.getDataHolder().copyOf(element));
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public int getDataSize() {
		return data.size();
	}

	public T getData(int index) {
		return data.get(index);
	}

	private static class Element extends XmlAttributeHolder {

		Element(String tag) {
			super(tag);
		}

		@Override
		public XmlAttributeHolder getDataHolder() {
			return new Element(getTag());
		}
	}
}
