package com.garvora.tool.extraresource.data.holder;

public abstract class ResourceValueHolder<T> extends NameHolder {

	/**
	 * The tag gives the XML element name this holder reads.
	 */
	public ResourceValueHolder(String tag) {
		super(tag);
	}

	/**
	 * get value that may be in type value or string value.
	 * 
	 * @return resource value object cast into <T> class
	 */
	public abstract T getResourceValue();
}
