/*
 * Holds the signed-in user's profile as a singleton, adding a token, the report-to person, a
 * manager flag and a company to the shared contact fields. getInstance builds it from the profile
 * JSON string stored in preferences; parse failures are printed and leave the fields set so far.
 */
package com.wellero.truehr.data;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class MyProfile extends StructureContact {
	
	public String token;
	
	public String reportTo_empId;
	public String reportTo_fullname;
	public String reportTo_mobile;
	
	public boolean manager;
	public String company;
	public String emplid;
	public String notify = "0";
	
	private static MyProfile self;
	
	public static void newInstance(Context context){
		self = new MyProfile();
		try {
			self.parseMyProfileJson(TrueHrPreference.getMyProfile(context));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static void newInstance(String jsonStr){
		self = new MyProfile();
	}
	
	public static MyProfile getInstance(Context context){
		if(self == null){
			newInstance(context);
		}
		return self;
	}
	
	public void parseMyProfileJson(String str_json) throws JSONException {
		// Missing or empty stored JSON leaves every field at its default, so company stays null.
		if(str_json==null || str_json.length()==0){
			return;
		}
		JSONObject json = new JSONObject(str_json);
		// myempId, token and manager are required: a missing one throws and stops parsing, leaving
		// the later fields unset.
		this.myempId 		= json.getString("myempId"); 
		this.token 			= json.getString("token"); 
		// Any manager value other than NO, ignoring case, counts as a manager. Example: "no" gives
		// false and "N" gives true.
		if(json.getString("manager").equalsIgnoreCase("NO")){
			this.manager = false;
		}else{
			this.manager = true;
		}
		// The remaining fields are optional and become an empty string when absent.
		this.imageURL 		= getJsonValue(json,"imageURL"); 
		this.salutaion_en 	= getJsonValue(json, "salutaion_en"); 
		this.fullname_en 	= getJsonValue(json, "fullname_en"); 
		this.fullname_th 	= getJsonValue(json, "fullname_th"); 
		this.position 		= getJsonValue(json, "position"); 
		this.email_emp 		= getJsonValue(json, "email_emp"); 
		
		this.reportTo_empId 	= getJsonValue(json,"reportTo_empId"); 
		this.reportTo_fullname 	= getJsonValue(json,"reportTo_fullname"); 
		this.reportTo_mobile 	= getJsonValue(json,"reportTo_mobile"); 
		
		this.emplid 			= getJsonValue(json,"emplid");
		this.company 			= getJsonValue(json,"company");
	}
	
	/**
	 * Replaces the report-to fields from a JSON object that uses different key names; employeeid
	 * fills both reportTo_empId and emplid.
	 */
	public void setReportTo(JSONObject json){
		this.reportTo_empId 	= getJsonValue(json,"employeeid"); 
		this.reportTo_fullname 	= getJsonValue(json,"engname"); 
		this.reportTo_mobile 	= getJsonValue(json, "mobile");
		this.emplid				= getJsonValue(json,"employeeid");
	}
	
	/**
	 * Returns the value as a string, or an empty string when the key is missing.
	 */
	private String getJsonValue(JSONObject json, String key) {
		String value = "";
		try {
			value = json.getString(key);
		} catch (Exception e) {
		}
		return value;
	}
	
	public void setNotify(String value) {
		this.notify = value;
	}
}
