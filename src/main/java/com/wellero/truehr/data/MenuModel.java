/*
 * Holds one menu entry built from the menu resource: display fields, a notification count string,
 * and the action to run, given as a class name, a URL and string parameters. The nested action's
 * constructor creates an empty parameter map so parsed keys can be added directly.
 */
package com.wellero.truehr.data;

import java.util.HashMap;

public class MenuModel {
	
	public int id;
	public String menuIcon;
	public String menuIconActive;
	public String menuName;
	public MenuAction menuAction = new MenuAction();
	
	public String noti;
	
	public class MenuAction {
		public static final String ACTION_TEAM_UPDATE			= "team_update";
		public static final String ACTION_NEED_APPROVAL			= "need_approval";
		public static final String ACTION_MY_PROFILE			= "my_profile";
		public static final String ACTION_MY_BENEFITS			= "my_benefits";
		public static final String ACTION_ANNOUNCEMENT			= "announcement";
		public static final String ACTION_ABSENCE_REQUEST		= "absence_request";
		public static final String ACTION_CONTACTS				= "contacts";
		
		public String className;
		public String url;
		public HashMap<String, String> parameter;
		
		public MenuAction(){
			parameter = new HashMap<String, String>();
		}
	}
}
