/*
 * Starts the compose screen with the caller's bundle copied into the intent's extras, then plays
 * the slide-in transition.
 */
package com.wellero.truehr.email;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.wellero.truehr.R;

public class EmailUtils {

	/** Opens EmailCompose with the bundle's recipients (EmailCompose.SEND_TO, EmailCompose.CC). */
	public static void startEmailIntent(Activity activity, Bundle bundle) {
		Intent intent = new Intent(activity, EmailCompose.class);
		intent.putExtras(bundle);
		activity.startActivity(intent);
		// This must follow startActivity to apply to that launch.
		activity.overridePendingTransition(R.anim.slide_in_right_t, R.anim.scale_to_center);
	}
}
