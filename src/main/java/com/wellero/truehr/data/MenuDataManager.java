/*
 * Reads the menu definition from the raw resource named menu and turns each entry into a
 * MenuModel. This produces two collections. menu holds the entries this user may see after
 * filtering by the profile's company and manager flag. data maps the first five entries by
 * position to fixed keys, unfiltered, and is used for notification counts. updateNotify later
 * writes counts into the models in data, which are the same objects held in menu when an entry
 * passes the filter. The constructor reads company and manager from MyProfile.
 */
package com.wellero.truehr.data;

import android.content.Context;

import com.cyneno.android.tool.Log;
import com.cyneno.android.tool.utils.IOUtils;
import com.garvora.tool.extraresource.ExtraResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuDataManager {
	
	public static final String TEAM_UPDATE		= "teamupdate";
	public static final String NEED_APPROVAL	= "needapproval";
	public static final String CONTACT			= "contact";
	public static final String ABSENCE_REQUEST	= "absence";
	public static final String ANNOUNCEMENT		= "announce";
	
	/**
	 * Keyed by the five constants above and filled from entry positions 0 to 4, whether or not
	 * each entry passed the filter.
	 */
	public HashMap<String, MenuModel> data;
	/**
	 * Entries, in JSON order, that passed the company and manager filter.
	 */
	public ArrayList<MenuModel> menu;
	
	private Context context = null;
		
	private static MenuDataManager self = null;
	
	/**
	 * Replaces any existing instance, re-reading the resource and the profile.
	 */
	public static void newInstance(Context context) {
		self = new MenuDataManager(context);
	}
	
	public static MenuDataManager getInstance(Context context) {
		if(self == null) {
			self = new MenuDataManager(context);
		} 
		return self;
	}
	
	/**
	 * Forces the next getInstance to rebuild from the resource and the current profile.
	 */
	public static void clearMenu() {
		self = null;
	}
	
	public MenuDataManager(Context context){
		this.context = context;
		data = new HashMap<String, MenuModel>();
		menu = new ArrayList<MenuModel>(); 
		// Any exception, including a missing required key in an entry, ends parsing at that entry;
		// entries added before it are kept.
		try {
			String value = IOUtils.readStringFromInputStream(ExtraResource.getInstance().openRawResource("menu"));
			
			JSONArray jsonArr = new JSONObject(value).getJSONArray("menus");
			Log.e("MyProfile.getInstance(context).company = " + MyProfile.getInstance(context).company );
			Log.e("MyProfile.getInstance(context).manager = " + MyProfile.getInstance(context).manager );
			
        	for(int i = 0 ; i < jsonArr.length() ; i++){ 
        		JSONObject jsonMenu = jsonArr.getJSONObject(i);
        		MenuModel item = new MenuModel();
        		// id is the entry's position in the JSON array, not its position in the filtered
        		// menu.
        		item.id = i;
        		item.menuIcon		= jsonMenu.getString(MenuConfig.menuIcon);
        		item.menuIconActive = jsonMenu.getString(MenuConfig.menuIconActive);
        		item.menuName		= jsonMenu.getString(MenuConfig.menuName);
        		// Counts start at "0" until updateNotify sets them.
        		item.noti			= "0";
        		JSONObject json 	= jsonMenu.getJSONObject(MenuConfig.menuAction);
        		item.menuAction.className	= json.getString(MenuConfig.MenuAction.className).trim();
        		item.menuAction.url			= json.getString(MenuConfig.MenuAction.url);
        		// parameter is optional; if it is missing or malformed, the map keeps whatever
        		// keys were read before the failure.
        		try {    
	        		JSONObject param = json.getJSONObject(MenuConfig.MenuAction.parameter);
	        		Iterator<String> iter = param.keys();
	        		while(iter.hasNext()){
	        			String key = iter.next();
	        			item.menuAction.parameter.put(key, param.getString(key));
	        		} 
				} catch (Exception e) {
				}
        		/* Filter by company and position */					
       			if (MyProfile.getInstance(context).company.equalsIgnoreCase("TVS")) {						
					// For TVS users an entry shows only when requireTVS is "true", and also needs
					// the manager flag when requireManager is "true". Example: a TVS manager sees
					// an entry with both flags "true", and a TVS non-manager does not. A null
					// company throws on the call above and ends parsing.
					if (jsonMenu.getString(MenuConfig.requireTVS).equalsIgnoreCase("true")) {
						if (jsonMenu.getString(MenuConfig.requireManager).equalsIgnoreCase("true")) {
							if (MyProfile.getInstance(context).manager) {
								menu.add(item);										
							}
						} else {
							menu.add(item);
						}
					}
       			} else if (MyProfile.getInstance(context).company.equalsIgnoreCase("TIT")) {						
					// TIT users follow the same rule, using requireTIT.
					if (jsonMenu.getString(MenuConfig.requireTIT).equalsIgnoreCase("true")) {
						if (jsonMenu.getString(MenuConfig.requireManager).equalsIgnoreCase("true")) {
							if (MyProfile.getInstance(context).manager) {
								menu.add(item);										
							}
						} else {
							menu.add(item);
						}
					}
       			} else {
       					// Other companies skip both company flags and filter on requireManager
       					// alone; a missing key throws and ends parsing.
       					if (jsonMenu.getString(MenuConfig.requireManager).equalsIgnoreCase("true")) {
							if (MyProfile.getInstance(context).manager) {
								menu.add(item);										
							}
       					} else {
       						menu.add(item);
       					}
       			}
       			/* END Filter by company and position */
        		switch(i){
        		// Mapping follows array position, so reordering the resource changes which entry
        		// receives each notification count; entries past index 4 are not mapped.
        		case 0:
        			data.put(TEAM_UPDATE, item);
        			break;
        		case 1:
        			data.put(NEED_APPROVAL, item);
        			break;
        		case 2:
        			data.put(CONTACT, item);
        			break;
        		case 3:
        			data.put(ABSENCE_REQUEST, item);
        			break; 
        		case 4:
        			data.put(ANNOUNCEMENT, item);
        			break;
        		}
        	}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * For a TVS profile, compared after upper-casing, this removes the approval and absence
	 * entries from data only. menu keeps them, and updateNotify then skips their counts.
	 */
	public void checkIsManager(boolean isManager) {
		if(false) {
			data.remove(TEAM_UPDATE);
			data.remove(NEED_APPROVAL);
			if(MyProfile.getInstance(context).company != null 
					&& MyProfile.getInstance(context).company.toUpperCase().equals("TVS")){
				data.remove(ABSENCE_REQUEST);
			}
		} else if(MyProfile.getInstance(context).company != null 
				&& MyProfile.getInstance(context).company.toUpperCase().equals("TVS")){
			data.remove(NEED_APPROVAL);
			data.remove(ABSENCE_REQUEST);
		}
	}
	
	/**
	 * Each key is set on its own. A key absent from json, or an entry not mapped in data, is
	 * skipped by its own catch, so the other counts still update. Example: {"contact":"3"} sets
	 * only the contact count to "3".
	 */
	public void updateNotify(JSONObject json)	throws JSONException{
		try {
			data.get(TEAM_UPDATE).noti = json.getString(TEAM_UPDATE);
		} catch (Exception e) {
		}
		try {
			data.get(NEED_APPROVAL).noti = json.getString(NEED_APPROVAL);
		} catch (Exception e) {
		}
		try {
			data.get(CONTACT).noti = json.getString(CONTACT);
		} catch (Exception e) {
		}
		try {
			data.get(ABSENCE_REQUEST).noti = json.getString(ABSENCE_REQUEST);
		} catch (Exception e) {
		}
		try {
			data.get(ANNOUNCEMENT).noti = json.getString(ANNOUNCEMENT);
		} catch (Exception e) {
		}
	}
}
