package com.wellero.android.hrchat;

/**
 * Callback for the initialization steps: device check, XMPP login and group check each report
 * success, and initFail names the failing event.
 */
public interface InitListener {
	public final static String CHECK_GROUP = "group";
	public final static String LOGIN = "login";
	
	void initCheckedDevice(boolean isSuccess);
	void initLoginXMPP(boolean isSuccess);
	void initCheckedGroup(boolean isSuccess);	
	void initFail( String event);
}
