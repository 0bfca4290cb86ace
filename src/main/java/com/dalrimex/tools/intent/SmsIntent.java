/*
 * Opens the messaging screen, filling in recipient and message text only when each is given.
 */
package com.dalrimex.tools.intent;

import android.app.Activity;
import android.content.Intent;

public class SmsIntent {

	public static void startSmsIntent(Activity activity, String msg,
			String phoneNumber) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setType("vnd.android-dir/mms-sms");

		// Null and empty values both leave the extra out, so the user enters it in the app.
		if (phoneNumber != null && phoneNumber.length() != 0) {
			intent.putExtra("address", phoneNumber);
		}

		if (msg != null && msg.length() != 0) {
			intent.putExtra("sms_body", msg);
		}

		activity.startActivity(intent);
	}

}
