/*
 * Key names read from each entry of the menu JSON resource; the nested class holds the keys inside
 * an entry's menuAction object. MenuDataManager looks up each field with these strings.
 */
package com.wellero.truehr.data;

public class MenuConfig {
	public static final String menuIcon		= "menuIcon";
	public static final String menuIconActive= "menuIconActive";
	public static final String menuName		= "menuName";
	public static final String menuAction	= "menuAction";
	public static final String requireManager	= "requireManager";
	public static final String requireTIT	= "requireTIT";
	public static final String requireTVS	= "requireTVS";
	
	public class MenuAction {
		public static final String className	= "className";
		public static final String url			= "url";
		public static final String parameter	= "parameter";
	}
}
