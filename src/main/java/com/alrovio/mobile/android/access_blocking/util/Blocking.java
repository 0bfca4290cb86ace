/*
 * Runs a one-off access check on a new thread, sending app, device and carrier details as a GET
 * query and reading the reply as JSON through AQuery. The callback turns the reply into a message
 * for the caller's Handler. A parsed reply arrives as what 200, with obj holding a list of one or
 * two maps. A missing reply or any parse failure arrives as what 600 with a null obj.
 */
package com.alrovio.mobile.android.access_blocking.util;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Blocking {
	/**
	 * Returns at once; the result reaches the caller only through threadHandler, so that Handler
	 * must be ready before this is called.
	 */
	public static void checkAccessBlocking(final Context context, final Handler threadHandler,
			final String appname, final String appversion,final String country,
			final String carier, final String device, final String uid) {
		new Thread() {
			public void run() {
				// appname, ver, device, udid, os and model are URL-encoded, while cc and cn are
				// appended as passed. uid goes through String.valueOf, so a null uid is sent as
				// the text null.
				String url = Param.access_url + "?" +
						"method=validate&" +
						"format=json&" +
						"appname=" + URLEncoder.encode(appname) + "&" +
						"ver=" + URLEncoder.encode(appversion) + "&" +
						"cc=" + country + "&" +
						"cn=" + carier + "&" +
						"device=" + URLEncoder.encode(device) + "&" +
						"udid=" + URLEncoder.encode(String.valueOf(uid)) + "&" +
						"os=" + URLEncoder.encode(Build.VERSION.RELEASE) + "&" +
						"model=" + URLEncoder.encode(Build.MODEL);
				Log.e("AccessBlocking", "url : " + url);
				AQuery aQuery = new AQuery((Context) context);
				aQuery.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
							@Override
							public void callback(String url, JSONObject object,	AjaxStatus status) {
								super.callback(url, object, status);
								// A null object covers both a failed request and a body that
								// AQuery could not read as JSON, and both end in the 600 branch
								// below.
								if (object != null) {
									Log.d("AccessBlocking",	"object : " + object.toString());
									Message message = new Message();
									List<HashMap<String, Object>> list_data = new Vector<HashMap<String, Object>>();
									HashMap<String, Object> main_data = new HashMap<String, Object>();
									HashMap<String, Object> control_data = null;
									// getString throws JSONException when a key is missing, so all
									// six top-level keys are required; a reply lacking any of them
									// yields 600 rather than a partial map.
									try {
										main_data.put("case",
												object.getString("case"));
										main_data.put("code",
												object.getString("code"));
										main_data.put("description", object.getString("description"));
										main_data.put("update", object.getString("update"));
										main_data.put("allow", object.getString("allow"));
										main_data.put("credit", object.getString("credit"));
										// The control block is optional, but once present its
										// action, title and url keys are required. Its button list
										// is optional too, and when present each item must carry
										// caption, type and param.
										if(object.has("control")){
											control_data = new HashMap<String, Object>();
											JSONObject objControl = object.getJSONObject("control");
											control_data.put("action", objControl.getString("action"));
											control_data.put("title", objControl.getString("title"));
											control_data.put("url", objControl.getString("url"));
											
											if(objControl.has("button")){
												List<HashMap<String, Object>> button_data = new Vector<HashMap<String, Object>>();
												JSONArray objButtonItem = objControl.getJSONObject("button").getJSONArray("item");
												for(int i=0 ; i<objButtonItem.length() ; i++){
													JSONObject item = objButtonItem.getJSONObject(i);
													HashMap<String, Object> item_data = new HashMap<String, Object>();
													item_data.put("caption", item.getString("caption"));
													item_data.put("type", item.getString("type"));
													item_data.put("param", item.getString("param"));
													button_data.add(item_data);
												}
												control_data.put("button", button_data);
											}
										}
										
										// Index 0 is always the top-level map and index 1, when
										// present, is the control map, so the receiver can rely on
										// that order.
										list_data.add(main_data);
										if(control_data != null){
											list_data.add(control_data);
										}
										message.what = 200;
										message.obj = list_data;
										threadHandler.sendMessage(message);
									} catch (JSONException e) {
										e.printStackTrace();
										Log.e("AccessBlocking", "Error", e);
										message.obj = null;
										message.what = 600;
										threadHandler.sendMessage(message);
									} catch (Exception e) {
										e.printStackTrace();
										Log.e("AccessBlocking", "Error",e);
										message.obj = null;
										message.what = 600;
										threadHandler.sendMessage(message);
									}
								} else {
									Log.e("AccessBlocking", "Error data == null");
									Message message = new Message();
									message.obj = null;
									message.what = 600;
									threadHandler.sendMessage(message);
								}
							}
						});
			}
		}.start();
	}
}
