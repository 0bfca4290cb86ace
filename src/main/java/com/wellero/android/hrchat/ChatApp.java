/*
 * Application subclass whose static setContext stores the context, hands two drawables and white
 * to ToolDialogInterface.setResource, and creates the shared AgentChat. agent stays null until
 * setContext is called.
 */
package com.wellero.android.hrchat;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;

import com.wellero.android.dialog.ToolDialogInterface;

public class ChatApp extends Application{
	private static Context context;
	public static final int RESULT_EXIT = 777;
	
	public static AgentChat agent;
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	public static void setContext(Context mContext) {
		ChatApp.context = mContext;
		ToolDialogInterface.setResource( R.drawable.bt_red, R.drawable.bg_popup_dark, Color.WHITE );
		agent = new AgentChat( context );
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	
}
