package com.wellero.truehr.util;

import com.cyneno.android.tool.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class CustomURL{

	public static final String ACTION_PUSH = "push";
	public static final String ACTION_PRESENT = "present";
	public static final String ACTION_NONE = "none";
	public static final String ACTION_REPLACE = "replace";
	public static final String[] ACTION = { ACTION_PUSH , ACTION_PRESENT , ACTION_NONE , ACTION_REPLACE };
	public static final String APP_NAME = "truehrapp";
	/**
	 * Names that parseURL looks for anywhere inside each method piece: index 0 fills the title and
	 * index 1 fills the url.
	 */
	public static final String[] PARAMS = { "titletext" , "url" };
	private String main_url; 
	private String app = null;
	private String action = null;
	private String page = null;
	private String title = null;
	private String url = null;
	/**
	 * Set once in the constructor; when it is false, app, action, page, title and url all stay
	 * null.
	 */
	private boolean isCustomURL;
	private String[] aAction;
	private String[] aMethod;
	
	public CustomURL(String url){
		
		main_url = url;
		
		isCustomURL = isCustomURL();

		if(isCustomURL){
			parseURL(url);
		}
	}
	
	public void parseURL(String tmp_url){
		app = tmp_url.substring(0, tmp_url.indexOf("://"));
		
		String s = tmp_url.replace(app+"://","");
		// a url without a '#' part has no methods
		if(s.indexOf("#") == -1) s = s+"#";
		// Continuing the example, action_page_url is "push/news" and aAction is ["push","news"].
		String action_page_url = s.substring(0,s.indexOf("#"));
		aAction = action_page_url.split("/");
		// The last segment that is not an action keyword becomes the page. If no keyword came
		// before that segment, action defaults to replace. In the example, action is "push" and
		// page is "news".
		for( int i = 0 , len = aAction.length ; i < len ; i++){
			boolean hasAction = false;
			for( int j = 0 ; j < ACTION.length-1 ; j++){
				if(aAction[i].equalsIgnoreCase(ACTION[j])){
					action = ACTION[j];
					hasAction = true;
					break;
				}
			}
			
			if(!hasAction){
				if(action == null){
					action = ACTION_REPLACE;
				}
				page = aAction[i];
			}
		}
		
		// Strips the leading path and the '#', then splits on a literal '|', which is escaped
		// because split takes a regex. The example gives ["titletext(Hi%20there)","url(abc)"].
		aMethod = s.replace(action_page_url+"#", "").split("\\|");
		
		for(int i = 0 , len = aMethod.length ; i < len ; i++ ){
			// titletext is tested first, so a piece that contains both names sets only the title.
			// The text between the first '(' and the first ')' is URL-decoded as UTF-8, which
			// gives "Hi there".
			if(aMethod[i].indexOf(PARAMS[0]) != -1){
				int fIndex = aMethod[i].indexOf("(")+1;
				int lIndex = aMethod[i].indexOf(")");
				try {	
					title = URLDecoder.decode(aMethod[i].substring(fIndex,lIndex),"UTF-8");
				} catch (UnsupportedEncodingException e) {
					title = aMethod[i].substring(fIndex,lIndex);
					e.printStackTrace();
				}
				Log.e("url title = "+title);
			}else if(aMethod[i].indexOf(PARAMS[1]) != -1){
				int fIndex = aMethod[i].indexOf("(")+1;
				int lIndex = aMethod[i].indexOf(")");
				// The url value is kept as written, without decoding; the example gives "abc".
				url = aMethod[i].substring(fIndex,lIndex);
			}
		}
	}//end parseURL()
	
	/**
	 * return email value without its "cc=" or "to=" prefix
	 * @param email
	 * @return String value
	 */
	public static String getEmailValue(String email){
		
		// Only one prefix kind is handled, with cc= checked first. replace drops every occurrence,
		// so "cc=x" becomes "x".
		if(email.indexOf("cc=") != -1){
			email = email.replace("cc=", "");
		}else if(email.indexOf("to=") != -1){
			email = email.replace("to=", "");
		}
		return email;
	}
	
	/**
	 * return value of method ex. titletext(??) return ??
	 * @param method
	 * @return String value
	 */
	public static String getMethodValue(String method){
		// A missing '(' makes fIndex 0, so the value starts at the beginning. A missing ')' makes
		// lIndex -1, and substring throws.
		int fIndex = method.indexOf("(")+1;
		int lIndex = method.indexOf(")");
		return method.substring(fIndex,lIndex);
	}
	
	public String[] getActions() {
		return aAction;
	}	
	
	public String[] getMethods() {
		return aMethod;
	}
	public String getAppname() {
		return app;
	}
	
	public String getAction() {
		return action;
	}
	
	public String getPage() {
		return page;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getUrl() {
		return url;
	}
		
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * check is able to read true HR's custom url 
	 * @return boolean : return true if to be able to read
	 */
	public boolean isCustomURL() {
		int index = main_url.indexOf(APP_NAME);
		// True only when the string starts with APP_NAME.
		if(index != -1 && index == 0){
			return true;
		}
		return false;
	}
}
