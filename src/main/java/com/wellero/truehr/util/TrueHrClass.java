package com.wellero.truehr.util;

import java.util.HashMap;

public class TrueHrClass {
	public static HashMap<String, String> mClassName ;	
	
	public static void newInsance()
	{
		mClassName = new HashMap<String, String>();	
	}
}
