/*
 * Holds one static String-to-String map, which is null until newInstance replaces it with an empty
 * one.
 */
package com.wellero.truehr.util;

import java.util.HashMap;

public class TrueHrClass {
	public static HashMap<String, String> mClassName ;	
	
	public static void newInstance()
	{
		mClassName = new HashMap<String, String>();	
	}
}
