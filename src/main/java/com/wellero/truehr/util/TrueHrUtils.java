/*
 * Static helpers shared across the app for login and token refresh, menu download, contact
 * conversion, error dialogs and wiping local data. doLogin sends a salted Base64 password. On a
 * 200 status in the response envelope, it stores the profile and token and points the chat
 * preferences and a new log report at the signed-in employee. It then runs loadMenu before telling
 * its listener the login succeeded. loadMenu fetches a menu zip and compares its Last-Modified
 * header with the saved one to decide whether to save and unzip it or reuse the extracted files,
 * falling back to asset resources on failure. Network failures go through onFailure, which logs a
 * code and shows a message through createDialog on the main thread.
 */
package com.wellero.truehr.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrimex.tools.util.KarkToolsUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyneno.android.tool.Log;
import com.cyneno.android.tool.connection2.ConnectionListener;
import com.cyneno.android.tool.connection2.IConnection2;
import com.cyneno.android.tool.connection2.internet.httpclient.HttpGetConnection;
import com.cyneno.android.tool.utils.FileUtil;
import com.cyneno.android.tool.utils.zip.DeCompress;
import com.garvora.tool.extraresource.ExtraResource;
import com.wellero.android.hrchat.AgentChat;
import com.wellero.android.hrchat.ChatApp;
import com.wellero.android.hrchat.data.ChatPreference;
import com.wellero.android.hrchat.encode.Base64;
import com.wellero.truehr.HomeActivity;
import com.wellero.truehr.HrApplication;
import com.wellero.truehr.R;
import com.wellero.truehr.SplashActivity;
import com.wellero.truehr.SplashActivity_logo_truehr;
import com.wellero.truehr.connection.TrueHrRestClient;
import com.wellero.truehr.data.Contact;
import com.wellero.truehr.data.ContactData;
import com.wellero.truehr.data.MenuDataManager;
import com.wellero.truehr.data.MyProfile;
import com.wellero.truehr.data.TrueHrPreference;
import com.wellero.truehr.data.sqlite.TrueHrDatabase;
import com.wellero.truehr.listener.OnLoadMenuListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

import wellero.lib.android.logreport.LogReport;

public class TrueHrUtils {

	/**
	 * The 62 letters and digits that random draws salt characters from.
	 */
	private static final String RANDOMS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	public final static int KEY_RETRY = 0x1234;

	/**
	 * check now can be to use truehr data
	 * 
	 * @param last_time - long
	 * @return boolean
	 */
	public static boolean isOver24Hours(long last_time){
		// 86,400,000 ms. The test is strictly greater, so a last_time exactly one day old still
		// returns false. A last_time in the future gives a negative delta and also returns false.
		long oneday_time = 24*60*60*1000; // 24 Hours
		long current_time = System.currentTimeMillis();
		long delta_time = current_time - last_time;
		if(delta_time > oneday_time){
			return true;
		}
		return false;
	}
	
	/**
	 * checking server response status code
	 * @param status_code
	 * @return true -> successful 200 , false -> another status code
	 */
	public static boolean statusCodeChecker(String status_code){
		// Case-insensitive text comparison, so only the digits 200 pass; a null status_code throws
		// NullPointerException.
		if(status_code.equalsIgnoreCase("200"))
			return true;
		return false;
	}
	
	/**
	 * check activity is running in tracks or not
	 * @param ctx
	 * @return boolean
	 */
	public static boolean isRunning(Context ctx){
		ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for as many tasks as the system will return. The loop returns
		// true as soon as any task's base activity belongs to this package.
		List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);
		for (ActivityManager.RunningTaskInfo task : tasks) {
			if (ctx.getPackageName().equalsIgnoreCase(task.baseActivity.getPackageName())){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * login for get new token (refresh token)
	 * @param context
	 * @param listener
	 */
	public static void tokenExpired(Activity context,final OnLoginListener listener){
		// Logs in again with the temporarily stored username, password and device id. The listener
		// learns the outcome from doLogin, which stores the new token on success.
		String username = TrueHrPreference.getUsernameTmp(context);
		String password = TrueHrPreference.getPasswordTmp(context);
		String deviceID = TrueHrPreference.getPrefsDeviceId(context);
		doLogin(context, username, password,deviceID, listener);
	}
	
	/**
	 * token expired, goto login
	 * @param activity
	 */
	public static void startSplashActivity(Activity activity){
		Intent mIntent = null;
        // FLAG_ACTIVITY_CLEAR_TASK exists only from Honeycomb on. Newer devices clear the whole
        // task and open the splash screen with the sign-out extra. Older ones open HomeActivity
        // with a token_expired extra and only CLEAR_TOP. Both branches finish the calling
        // activity.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
        	mIntent = new Intent(activity,SplashActivity.class);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
			mIntent.putExtra(SplashActivity_logo_truehr.INTENT_SIGN_OUT, true);
			activity.startActivity(mIntent);
			activity.finish();
        }else{
        	mIntent = new Intent(activity,HomeActivity.class);
        	mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);  
        	mIntent.putExtra("token_expired", true);
        	activity.startActivity(mIntent);
			activity.finish();
        }   
	}
	
	/**
	 * handle phone number start with 0 to +66
	 * @param number
	 * @return String arrays
	 */
	public static String[] plus66(String[] number)
	{
		// Changes the array in place and returns the same array. Only a leading zero is swapped,
		// so 0812 becomes +66812 while 812 stays as it is.
		for (int i = 0; i < number.length; i++)
		{
			if(number[i].indexOf("0")==0)
			{
				number[i] = number[i].replaceFirst("0", "+66");
			}
		}
		return number;
	}
	
	/**
	 * convert Contact to HashMap
	 * @param contact
	 * @return
	 */
	public static HashMap<String,String> convertContact2HashMap(Contact contact)
	{
		// The keys mirror the Contact field names, spelling included, and convertHashMap2Contact
		// reads back the same keys; renaming either side breaks the round trip.
		HashMap<String,String> hData = new HashMap<String, String>();
		hData.put("empId", contact.empId);
		hData.put("fullName", contact.fullName);
		hData.put("position", contact.position);
		hData.put("company", contact.company);
		hData.put("telNumber", contact.telNumber);
		hData.put("imageURL", contact.imageURL);
		hData.put("email", contact.email);
		hData.put("statusId", contact.statusId);
		hData.put("statusText", contact.statusText);
		hData.put("salutaion_en", contact.salutaion_en);
		hData.put("added", contact.added);
		hData.put("chat", contact.chat);
		
		return hData;
		
	}
	
	/**
	 * convert HashMap to Contract
	 * @param hData
	 * @return
	 */
	public static Contact convertHashMap2Contact(HashMap<String,String> hData)
	{
		Contact contact = new Contact();
		// Absent keys give null fields here, unlike parseJsonContact, which gives empty strings.
		contact.empId = hData.get("empId") ;
		contact.fullName = hData.get("fullName") ;
		contact.position = hData.get("position") ;
		contact.company =  hData.get("company");
		contact.telNumber =  hData.get("telNumber");
		contact.imageURL =  hData.get("imageURL");
		contact.email =  hData.get("email");
		contact.statusId =  hData.get("statusId");
		contact.statusText = hData.get("statusText");
		contact.salutaion_en = hData.get("salutaion_en");
		// added is always set to YES, whatever the map holds.
		contact.added = "YES";
		contact.chat = hData.get("chat");
		
		return contact;
		
	}
	
	public static void onFailure(final Context context,Throwable throwable,final String url,final String log_code,final String response){
		
		// Nothing is logged or shown unless KarkToolsUtils.isRunning(context) returns true.
		if(KarkToolsUtils.isRunning(context)){
			Throwable cause = throwable.getCause();
		
		if(cause==null)
		{
			// The notice returned by the log report is appended under the message; it stays empty
			// when no log report exists yet.
			String log_notice = "";
			if(HrApplication.log_report != null ){
				// A failure with no cause is logged as 500 with type H and shows the retry
				// message.
				log_notice = HrApplication.log_report.Log(log_code, "500","H", url, response);
			}
			TrueHrUtils.createDialog(context,context.getString(R.string.dialog_please_try_again)+"\n"+log_notice, 
					new DialogInterface.OnClickListener(){
				@Override
				public void onClick(
						DialogInterface dialog,
						int which) {
						dialog.dismiss();
				}
			});
		}
		else if(cause instanceof ConnectTimeoutException)
		{
			// A connect timeout is logged as 408 with type T and shows the time-out message. Any
			// other cause is handled like the no-cause case.
			String log_notice = "";
			if(HrApplication.log_report != null ){
				log_notice = HrApplication.log_report.Log(log_code, "408","T", url, response);
			}
			TrueHrUtils.createDialog(context,context.getString(R.string.dialog_time_out)+"\n"+log_notice,
					new DialogInterface.OnClickListener(){
				@Override
				public void onClick(
						DialogInterface dialog,
						int which) {
						dialog.dismiss();
				}
			});
		}
		else
		{
			String log_notice = "";
			if(HrApplication.log_report != null ){
				log_notice = HrApplication.log_report.Log(log_code, "500","H", url, response);
			}
			TrueHrUtils.createDialog(context,context.getString(R.string.dialog_please_try_again)+"\n"+log_notice, 
					new DialogInterface.OnClickListener(){
						@Override
						public void onClick(
								DialogInterface dialog,
								int which) {
								dialog.dismiss();
						}
			});
		}
		
		}
	}
	
	public static String getJsonValue(JSONObject json,String key){
		// Every exception is caught, so a missing key or a null json gives the empty string
		// instead of an error.
		String value = "";
		try{
			value = json.getString(key);
		}catch(Exception e){

		}
		return value;
	}	
	
	
	public static boolean isExistPath(String path){
		// A null path gives false, and so does a file the process cannot read or that does not
		// exist.
		boolean isR = false;
		if(path != null){
			File f = new File(path);
			if(f.canRead()){
				isR = true;
			}
		}
		return isR;
	}

	/**
	 * clear all data on device
	 * 
	 * @param context
	 */
	public static void clearAllData(Context context) {
			// Removes the image cache and the SQLite file, then closes the database and clears the
			// in-memory menu, the contacts, and the stored profile and token.
			File imgCache = new File(TrueHrDatabase.imgPath);
			if (imgCache.exists()) {
				recursiveDelete(imgCache);
			}

			File dbCache = new File(context.getDatabasePath("truehr.sqlite")
					.getAbsolutePath());
			if (dbCache.exists()) {
				recursiveDelete(dbCache);
			}
			TrueHrDatabase.closeDatabase();
			MenuDataManager.clearMenu();
			ContactData.deleteAll();
			TrueHrPreference.setMyProfile(context,null);
			TrueHrPreference.setToken(context,null);
	}

	public static void recursiveDelete(File fileOrDirectory) {
		// Children are deleted first because File.delete cannot remove a non-empty directory; the
		// delete results are not checked.
		if (fileOrDirectory.isDirectory()) {
			for (File child : fileOrDirectory.listFiles()) {
				recursiveDelete(child);
			}
		}

		fileOrDirectory.delete();
	}
	
	/**
	 * parser contact json data to Contract object
	 * @param jsonContact
	 * @return
	 */
	public static Contact parseJsonContact(JSONObject jsonContact)
	{
		// Each missing key becomes an empty string through getJsonValue.
		Contact contact = new Contact();
		contact.empId = TrueHrUtils.getJsonValue(jsonContact,"empId");
		contact.fullName = TrueHrUtils.getJsonValue(jsonContact, "fullName");
		contact.position = TrueHrUtils.getJsonValue(jsonContact, "position");
		contact.company = TrueHrUtils.getJsonValue(jsonContact, "company");
		contact.telNumber = TrueHrUtils.getJsonValue(jsonContact,"telNumber");
		contact.email = TrueHrUtils.getJsonValue(jsonContact, "email");
		contact.imageURL = TrueHrUtils.getJsonValue(jsonContact, "imageURL");
		contact.added = TrueHrUtils.getJsonValue(jsonContact, "added");
		contact.statusId = TrueHrUtils.getJsonValue(jsonContact, "statusId");
		contact.statusText = TrueHrUtils.getJsonValue(jsonContact, "statusText");
		contact.salutaion_en = TrueHrUtils.getJsonValue(jsonContact, "salutaion_en");
		contact.chat = TrueHrUtils.getJsonValue(jsonContact, "chat");
		return contact;
	}
	
	/**
	 * Builds the dialog but does not show it. Touching outside does not close it, while cancelable
	 * is left at its default.
	 */
	public static Dialog createDialog(Context context, View view, int backgroundId) 
	{
		
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().getDecorView().setBackgroundResource(backgroundId);
		dialog.setCanceledOnTouchOutside(false);
		
		dialog.setContentView(view);
		
		return dialog;
	}
	
	public static void createDialog(final Context context,final String message,final DialogInterface.OnClickListener listener) {
		// Posting to the main looper lets network callbacks on other threads call this. The dialog
		// is built and shown later, so the method returns before it appears.
		Handler mainHandler = new Handler(context.getMainLooper());
	    mainHandler.post(new Runnable() {
					@Override
					public void run() {
						final Dialog dialog = new Dialog(context);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.getWindow()
								.getDecorView()
								.setBackgroundResource(R.drawable.bg_popup_dark);
						dialog.setCancelable(false);

						dialog.setContentView(R.layout.alert_dialog_layout);
						TextView txt_message = (TextView) dialog
								.findViewById(R.id.alert_dialog_txt_message);
						txt_message.setText(message);
						Button btn_ok = (Button) dialog
								.findViewById(R.id.alert_dialog_btn_ok);
						// The OK button passes the dialog and which 0 to the listener, which must
						// dismiss it itself; with no listener, the button just dismisses.
						btn_ok.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (listener != null) {
									listener.onClick(dialog, 0);
								} else {
									dialog.dismiss();
								}
							}
						});
						dialog.setCancelable(false);
						// Any exception from show is caught and dropped, in which case no dialog
						// appears.
						try {
							dialog.show();
						} catch (Exception e) {
						}
					}
				}
		);
	}
	
	/**
	 * Callbacks for doLogin. onLoginFail receives either the server's status code and text, or the
	 * local codes 000 and 001.
	 */
	public interface OnLoginListener{
		public void onLoginSuccess();
		public void onLoginFail(String statusCode,String statusText);
	}
	
	public static void doLogin(final Activity context,String username,String password,String deviceid,final OnLoginListener listener) {
		// The random salt makes each call send a different string for the same password.
		String encryptedPassword = encryptPassword(password);// get new token
		RequestParams params = TrueHrRestClient.initLoginParams(username,encryptedPassword,deviceid,"android");
		// the url that the log report keeps, without the password
		final String url = AsyncHttpClient.getUrlWithQueryString(true,TrueHrRestClient.API_LOGIN, TrueHrRestClient.initLoginParams(username,"",deviceid,"android"));
		TrueHrRestClient client = new TrueHrRestClient();
		client.getLogin(context, TrueHrRestClient.API_LOGIN, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode,Header[] headers, JSONObject json) {
						super.onSuccess(statusCode, headers, json);
						try {
							// The body is an envelope: response carries status_code and
							// status_txt, and on success data carries the profile JSON and the
							// token.
							JSONObject jsonRes = json.getJSONObject("response");
							String status_code = jsonRes.getString("status_code");
							String status_txt = jsonRes.getString("status_txt");
							if (status_code.equals("200")) {
								json = json.getJSONObject("data");
								String data = json.toString();
								// The raw data JSON is stored and parsed into MyProfile before the
								// chat preferences read the employee id, avatar and English name
								// from it.
								TrueHrPreference.setMyProfile(context,data);
								MyProfile.getInstance(context).parseMyProfileJson(data);
								TrueHrPreference.setToken(context,json.getString("token"));
								
								ChatPreference.setUserId(MyProfile.getInstance(context).myempId);
								ChatPreference.setUserAvatar(MyProfile.getInstance(context).imageURL);
								ChatPreference.setUserName(MyProfile.getInstance(context).fullname_en);
								
								
								// Each successful login replaces the shared LogReport, so later
								// logs carry this employee id; the same object is also handed to
								// the chat module.
								HrApplication.log_report = new LogReport(context,context.getString(R.string.appId), 
										context.getString(R.string.app_name), 
										context.getString(R.string.app_version), 
										TrueHrPreference.getPrefsDeviceId(context), 
										MyProfile.getInstance(context).myempId, 
										"android");
								HrApplication.log_report.checkLog();
								AgentChat.setLogReport(HrApplication.log_report);
								// The listener hears success only after the menu load ends,
								// whether the menu came from the server or from the asset
								// fallback.
								loadMenu(context,new OnLoadMenuListener() {
									
									@Override
									public void onSuccess() {
										if(listener != null){
											listener.onLoginSuccess();
										}
									}
									
									@Override
									public void onFail() {
										if(listener != null){
											// allow login can use menu in asset
											listener.onLoginSuccess();
										}
									}
								});
							} else if (status_code.equals("301") || status_code.equals("302")) 
							{
								// Both non-200 branches log with A and B, then pass the server's
								// code and text to the listener unchanged.
								if(HrApplication.log_report != null ){
									HrApplication.log_report.Log("A", status_code,"B", url, json.toString());
								}
								listener.onLoginFail(status_code, status_txt);
							} else {
								if(HrApplication.log_report != null ){
									HrApplication.log_report.Log("A",status_code, "B", url, json.toString());
								}
								listener.onLoginFail(status_code, status_txt);
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Any exception while reading the envelope or storing the data is
							// logged as status 200 with type A, then reported as 000.
							if(HrApplication.log_report != null ){
								HrApplication.log_report.Log("A", "200","A", url, json.toString());
							}
							if(listener != null){
								listener.onLoginFail("000","Service Unavailable");
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						// Transport failures show the shared error dialog first, then report 001.
						TrueHrUtils.onFailure(context, throwable, url, "A", responseString);
						if(listener != null){
							listener.onLoginFail("001","Service Unavailable");
						}
					}
				});
	}
	
	public static void parserLoginData(){
		
	}

	/**
	 * use url open in browser
	 * @param context
	 * @param url
	 */
	public static void goToBrowser(Context context,String url){
		String s = url;
		if(url.indexOf("http") == -1){
			s = "http://"+url;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(s));
        try {
			// When no app can view the link, a short toast appears instead of an exception.
			context.startActivity(i);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "No application support", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * load menu from server and save to internal data if internet was disable by default load menu from assets
	 * @param context
	 */
	public static void loadMenu(final Context context,final OnLoadMenuListener listener) {
				// Downloads the menu zip. The results arrive only through the listener below,
				// after connect is called.
				HttpGetConnection httpGetConnection = new HttpGetConnection(context,"https://hr.example/script/benefit/mobile/menu_android.zip");
				httpGetConnection.setConnectionListener(new ConnectionListener() {
					
					@Override
					public void onConnected(IConnection2 iConnection2, InputStream in) {
						HttpGetConnection httpGetConnection = (HttpGetConnection) iConnection2;
						// update starts true, so the zip is stored on the first run or when either
						// date fails to parse. With both dates parsed, update is true only when
						// the server's date is strictly later than the saved one.
						String httpLastModified = httpGetConnection.getResponseHeader("Last-Modified");
						String tmpLastModified = TrueHrPreference.getLastModified(context);
						// Pattern for the HTTP date form: day name, day, month, year, time and
						// zone.
						SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss zzz");
						boolean update = true;
						// check file change
						if(tmpLastModified != null){
							try {
								Date last = sdf.parse(httpLastModified);
								Date tmpLast = null;
								if(tmpLastModified != null){
									tmpLast = sdf.parse(tmpLastModified);
								}
								Log.e("httpGetConnection lastModified = "+httpLastModified);
								Log.e("httpGetConnection tmpLastModified = "+tmpLastModified);
								if(tmpLast != null){
									Log.e("httpGetConnection last.before(tmpLast)"+last.after(tmpLast));
									update = last.after(tmpLast);
								}

							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
						Log.e("httpGetConnection.getAllResponseHeader() = "+httpGetConnection.getAllResponseHeader());
						
						try {
							
							HrApplication app = (HrApplication)context.getApplicationContext();
							// save zip file menu
					        String savePath = HrApplication.getSaveMenuPath(context)+"xRes.zip";
					        File f = new File(savePath);
					        // A missing saved zip forces an update even when the header shows no
					        // change.
					        if(!f.exists()){
					        	update = true;
					        }
					        if(update == true){ // if have update zip file
					        	Log.e("Update");
						        // The stream is written to disk and its Last-Modified saved before
						        // unzipping starts.
						        FileUtil.saveFile(savePath,in);
						        TrueHrPreference.setLastModified(context, httpLastModified);
						        HrApplication app2 = (HrApplication)context.getApplicationContext();
						        String tmpPath = HrApplication.getSaveMenuPath(context);
						        
						        // Unpacks into the same menu folder that holds the zip. The
						        // callbacks run later, so the listener is called from them and not
						        // from here.
						        DeCompress deCompress = new DeCompress(savePath,tmpPath);
						        deCompress.setOnDeCompressListener(new DeCompress.OnDeCompressListener() {
									
									@Override
									public void onInitialDeCompressing(long maxLength) {}
									
									@Override
									public void onDeCompressing(long progress) {}
									
									@Override
									public void onDeCompressFailed(int errorCode, String error) {
										Log.e("error = "+error);
										//load default menu from asset
										ExtraResource.getInstance().loadResourceFromAsset();
										MenuDataManager.newInstance(context);
										if(listener != null ){
											listener.onFail();
										}
									}
									
									@Override
									public void onDeCompressCompleted() {
										// On success, the extracted files become the resource
										// source and MenuDataManager is rebuilt from them.
										ExtraResource extraResource = ExtraResource.getInstance();
								        HrApplication app = (HrApplication)context.getApplicationContext();
								        extraResource.loadResourceFromFile(HrApplication.getSaveMenuPath(context));
										MenuDataManager.newInstance(context);
										if(listener != null ){
											listener.onSuccess();
										}
									}
								});
						        deCompress.execute();
					        }else{
					        	// The menu is unchanged, so the files extracted by an earlier run
					        	// are reused.
					        	ExtraResource extraResource = ExtraResource.getInstance();
						        HrApplication app2 = (HrApplication)context.getApplicationContext();
						        extraResource.loadResourceFromFile(HrApplication.getSaveMenuPath(context));
								MenuDataManager.newInstance(context);
								if(listener != null ){
									listener.onSuccess();
								}
					        }
					        
						} catch (IOException e) {
							// A failure while saving the zip falls back to the menu bundled in
							// assets.
							e.printStackTrace();
							//load default menu from asset
							ExtraResource.getInstance().loadResourceFromAsset();
							MenuDataManager.newInstance(context);
							if(listener != null ){
								listener.onFail();
							}
						}
						
					}
					
					@Override
					public void onConnectFailed(IConnection2 iConnection2, int errorCode,String error) {
						// With no connection, the same asset fallback runs and is reported through
						// onFail.
						Log.e("onConnectFailed = "+errorCode);
						//load default menu from asset
						ExtraResource extraResource = ExtraResource.getInstance();
				        extraResource.loadResourceFromAsset();
				        MenuDataManager.newInstance(context);
						if(listener != null ){
							listener.onFail();
						}
					}
				});
				httpGetConnection.connect();
	}	
	
	/**
	 * password must be encripted with salt
	 * EX. encrip = salt + base64 + salt
	 * @param password
	 * @return base64encoding password
	 */
	public static String encryptPassword(String password){
		// Builds two random characters, then the Base64 of the password bytes in the platform
		// default charset, then four random characters. For example, abc encodes to YWJj, so the
		// output looks like xQYWJj7kLm, six characters longer than the Base64 part.
		String prefix = random(2);
		String suffix = random(4);
		return prefix+Base64.encodeBytes(password.getBytes())+suffix;
	}
	
	/**
	 * random text with specify length used as salt around the password
	 * @param length
	 * @return random string
	 */
	private static String random(int length) {
		// A fresh Random is built on each call. Each draw takes the absolute value of nextInt
		// modulo 62, so 125 maps to index 1, the letter b.
		Random generator = new Random(); 
		StringBuilder randomStringBuilder = new StringBuilder();
		char tempChar;
		for (int i = 0; i < length; i++){
			int nextInt = generator.nextInt();
			nextInt = Math.abs(nextInt);
			nextInt = nextInt % RANDOMS.length();
			tempChar = RANDOMS.charAt(nextInt);
		    randomStringBuilder.append(tempChar);
		}
		return randomStringBuilder.toString();
	}
}
