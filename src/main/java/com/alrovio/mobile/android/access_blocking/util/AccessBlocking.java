/*
 * Starts the access check through Blocking.checkAccessBlocking and acts on the message that comes
 * back: it starts nextIntent, shows the blocking dialog, or shows an error and starts
 * previousIntent. getInstance keeps one shared object whose activity and intents each call
 * overwrites, so checking uses the values from the latest getInstance call.
 */
package com.alrovio.mobile.android.access_blocking.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Toast;

import com.alrovio.mobile.android.access_blocking.R;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

/**
 * Asks the access server whether this version of the app may run. Allowed: the next intent starts.
 * Refused: the webview_dialog shows the answer's page (control url) or description, and its close
 * button finishes the activity, so nothing starts. No answer (network or data error): the error is
 * told and the previous intent starts.
 */
public class AccessBlocking {

	private static AccessBlocking instance;

	private Activity activity;
	private Intent nextIntent;
	private Intent previousIntent;

	public static AccessBlocking getInstance(Activity activity, Intent nextIntent, Intent previousIntent) {
		if (instance == null)
			instance = new AccessBlocking();
		instance.activity = activity;
		instance.nextIntent = nextIntent;
		instance.previousIntent = previousIntent;
		return instance;
	}

	public void checking(String appName, String appVersion, String udid, String device) {
		// Copied so the handler keeps this call's values even if getInstance replaces the fields
		// before the answer arrives.
		final Activity activity = this.activity;
		final Intent nextIntent = this.nextIntent;
		final Intent previousIntent = this.previousIntent;
		TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// Bound to the main looper so handleMessage runs on the UI thread, which the Toast,
		// activity and dialog calls need.
		Handler handler = new Handler(Looper.getMainLooper()) {

			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				if (msg.what != 200) {
					Toast.makeText(activity, Param.error_1, Toast.LENGTH_LONG).show();
					activity.startActivity(previousIntent);
					activity.finish();
					return;
				}
				List<HashMap<String, Object>> data = (List<HashMap<String, Object>>) msg.obj;
				HashMap<String, Object> main = data.get(0);
				// parseBoolean is true only for "true" in any letter case, so "TRUE" allows while
				// "yes", a missing key or any other value refuses.
				if (Boolean.parseBoolean((String) main.get("allow"))) {
					activity.startActivity(nextIntent);
					activity.finish();
				} else {
					// A second map supplies the control url; with only one map, url is null and
					// the description is shown instead.
					showBlocked(activity, data.size() > 1 ? (String) data.get(1).get("url") : null,
							(String) main.get("description"));
				}
			}
		};
		// String.valueOf turns a null country or operator name into the text "null" before
		// encoding.
		Blocking.checkAccessBlocking(activity, handler, appName, appVersion,
				URLEncoder.encode(String.valueOf(phone.getNetworkCountryIso())),
				URLEncoder.encode(String.valueOf(phone.getNetworkOperatorName())), device, udid);
	}

	private static void showBlocked(final Activity activity, String url, String description) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Not cancelable, so the back key cannot close it; only the close button can, and that
		// also finishes the activity.
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.webview_dialog);
		WebView content = (WebView) dialog.findViewById(R.id.webviewContent);
		if (url != null && url.length() > 0)
			content.loadUrl(url);
		else
			content.loadDataWithBaseURL(null, description, "text/html", "UTF-8", null);
		dialog.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				activity.finish();
			}
		});
		dialog.show();
	}
}
