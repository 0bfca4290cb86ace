package com.wellero.truehr;

import static com.wellero.truehr.AppDriver.app;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alrovio.mobile.android.access_blocking.util.AccessBlocking;
import com.wellero.truehr.data.TrueHrPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The way in: access check, sign-in (form or stored), the side menu from the menu pack, sign-out. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	private AppDriver app;

	@Before
	public void setUp() throws Exception {
		app = new AppDriver(null);
	}

	/** Lets the work still under way (sign-in, menu pack) end in this test, not in the next one. */
	@After
	public void tearDown() throws Exception {
		app.run(20000, () -> false);
	}

	private void signIn(String user, String password) throws Exception {
		app.launch();
		assertTrue(app.run(60000, () -> app.shown(R.id.login_btn_signin) != null));
		((TextView) app.shown(R.id.login_edt_username)).setText(user);
		((TextView) app.shown(R.id.login_edt_password)).setText(password);
		app.shown(R.id.login_btn_signin).performClick();
	}

	/** Home, once the daily status that opens over it is closed with "Nope". */
	private void home() throws Exception {
		assertTrue(app.run(30000, () -> app.current instanceof UrgentUpdateActivity));
		app.run(1000, () -> false);
		app.shown(R.id.urgent_update_btn_nope).performClick();
		assertTrue(app.run(2000, () -> app.current instanceof HomeActivity));
	}

	private ListView openMenu() throws Exception {
		app.run(1000, () -> false);
		app.shown(R.id.btn_menu).performClick();
		app.run(1000, () -> false);
		return (ListView) app.shown(R.id.menu_list);
	}

	@Test
	public void accessCheckLetsOnlyAnAllowedVersionOn() throws Exception {
		Activity blocked = Robolectric.buildActivity(Activity.class).setup().get();
		Intent next = new Intent(blocked, SplashActivity_logo_truehr.class);
		AccessBlocking.getInstance(blocked, next, next).checking("TrueHR", "169", "device", "android");
		assertFalse(app.run(5000, () -> app.current != null));

		app.start(new Intent(app(), AccessBlockingActivity.class));
		assertTrue(app.run(10000, () -> app.current instanceof SplashActivity_logo_truehr));
		// the form comes last, so that nothing of this start is left for the next test
		assertTrue(app.run(10000, () -> app.shown(R.id.login_btn_signin) != null));
	}

	@Test
	public void signInWithTheRightPasswordReachesHomeWithThePackMenu() throws Exception {
		signIn("malee", "malee-pass");
		home();
		ListView menu = openMenu();
		// a staff member's menu: the pack's entries less the two for managers
		assertEquals(6, menu.getCount() - menu.getFooterViewsCount());
		assertEquals("Contacts", ((TextView) menu.getAdapter().getView(0, null, menu).findViewById(R.id.menu_txt_title)).getText().toString());
	}

	@Test
	public void aWrongPasswordShowsTheServersMessageAndStays() throws Exception {
		signIn("malee", "wrong");
		assertFalse(app.run(5000, () -> app.current instanceof HomeActivity));
		assertTrue(((TextView) app.dialog().findViewById(com.wellero.android.dialog.R.id.true_dialog_layout_textview_message)).getText()
				.toString().contains("Invalid username or password"));
		assertNotNull(app.shown(R.id.login_btn_signin));
	}

	@Test
	public void storedCredentialsSignInAgainWithoutTheForm() throws Exception {
		TrueHrPreference.setToken(app(), "yesterday's");
		TrueHrPreference.setLoginTime(app(), System.currentTimeMillis() - 24 * 3600 * 1000);
		TrueHrPreference.setUsernameTmp(app(), "somchai");
		TrueHrPreference.setPasswordTmp(app(), "somchai-pass");
		app.launch();
		assertTrue(app.run(60000, () -> app.shown(R.id.login_btn_signin) != null || app.current instanceof HomeActivity));
		assertTrue(app.current instanceof HomeActivity);
	}

	@Test
	public void theMenuPackIsDownloadedAndItsItemsShown() throws Exception {
		signIn("somchai", "somchai-pass");
		home();
		assertTrue(new File(HrApplication.getSaveMenuPath(app()), "xRes/raw/menu.json").exists());
		assertNotNull(TrueHrPreference.getLastModified(app()));
		// a manager also gets team update and need approval
		ListView menu = openMenu();
		assertEquals(8, menu.getCount() - menu.getFooterViewsCount());
	}

	@Test
	public void signOutFromTheMenuReturnsToTheForm() throws Exception {
		signIn("malee", "malee-pass");
		home();
		openMenu();
		app.shown(R.id.menu_btn_signout).performClick();
		app.run(500, () -> false);
		app.dialog().findViewById(R.id.alert_dialog_btn_ok).performClick();
		assertTrue(app.run(10000, () -> app.shown(R.id.login_btn_signin) != null));
		assertNull(TrueHrPreference.getToken(app()));
	}
}
