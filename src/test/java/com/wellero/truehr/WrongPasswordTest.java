package com.wellero.truehr;

import static com.wellero.truehr.AppDriver.app;
import static org.junit.Assert.*;

import android.widget.TextView;

import org.junit.Test;

public class WrongPasswordTest extends AppStartTesting {

	@Test
	public void aWrongPasswordShowsTheServersMessageAndStays() throws Exception {
		HomeTesting.signIn(app, "malee", "wrong");
		assertFalse(app.run(5000, () -> app.current instanceof HomeActivity));
		assertTrue(((TextView) app.dialog().findViewById(com.wellero.android.dialog.R.id.true_dialog_layout_textview_message)).getText()
				.toString().contains("Invalid username or password"));
		assertNotNull(app.shown(R.id.login_btn_signin));
	}
}
