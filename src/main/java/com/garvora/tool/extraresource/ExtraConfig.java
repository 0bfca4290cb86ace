package com.garvora.tool.extraresource;

public interface ExtraConfig {

	/**
	 * The languages that a folder may name as a qualifier (values-th); a language's number is its
	 * index + 1, and 0 is a folder that names none.
	 */
	public static final String[] LANGUAGE = { "en", "th" };
}
