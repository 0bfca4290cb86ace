/*
 * Opens the dialer with a phone number filled in, without placing the call.
 */
package com.dalrimex.tools.intent;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class DialIntent {

	public static void startDialIntent(Activity activity, String phone_number) {
		// The prefix is added only when "tel:" appears nowhere in the string, so an already
		// prefixed number is passed through unchanged.
		if (phone_number.indexOf("tel:") == -1) {
			phone_number = "tel:" + phone_number;
		}
		Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse(phone_number));
		activity.startActivity(intent);
	}

}
