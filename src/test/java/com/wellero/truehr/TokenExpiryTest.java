/*
 * Signs in, then puts a token into the preferences that the server refuses, runs a contact search
 * from the side menu and expects the session-expired alert, whose OK leads back to the form with
 * the token cleared.
 */
package com.wellero.truehr;

import static com.wellero.truehr.AppDriver.app;
import static org.junit.Assert.*;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.wellero.truehr.data.TrueHrPreference;

import org.junit.Test;

/** A session that the server no longer knows: the screen that finds it out returns 10110, and home signs out. */
public class TokenExpiryTest extends AppStartTesting {

	@Test
	public void aSearchWithAnEndedSessionSignsOut() throws Exception {
		HomeTesting.home(app, "malee", "malee-pass", R.id.urgent_update_btn_nope);
		// Set only after home is up, so the sign-in itself used a good token and only later
		// requests carry the bad one.
		TrueHrPreference.setToken(app(), "yesterday's");
		app.shown(R.id.btn_menu).performClick();
		app.run(1000, () -> false);
		app.shown(R.id.menu_txt_search).performClick();
		assertTrue(app.run(5000, () -> app.current instanceof SearchContactActivity));
		EditText keyword = (EditText) app.shown(R.id.add_contact_edt_search);
		keyword.setText("an");
		// Fires the IME search action on the field, as the keyboard's search key would, so the
		// search needs no button.
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Waits for an alert that has an OK button, not just for any dialog.
		assertTrue(app.run(10000, () -> app.dialog() != null && app.dialog().findViewById(R.id.alert_dialog_btn_ok) != null));
		assertTrue(((TextView) app.dialog().findViewById(R.id.alert_dialog_txt_message)).getText().toString().startsWith("Your session has expired"));

		app.dialog().findViewById(R.id.alert_dialog_btn_ok).performClick();
		// Confirming the alert is what brings the form back; up to twenty seconds are allowed for
		// it.
		assertTrue(app.run(20000, () -> app.shown(R.id.login_btn_signin) != null));
		assertNull(TrueHrPreference.getToken(app()));
	}
}
