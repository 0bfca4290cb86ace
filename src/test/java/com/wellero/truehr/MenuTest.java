/*
 * Walks the side menu of home as a manager. One team member first signs in and answers her daily
 * status; the test then signs out and signs in as the manager, with no daily prompt expected. It
 * checks that the team badges count that one status. It then opens each menu item, the team-update
 * button, the profile and settings pages, and checks their URLs. Each web page's address is read
 * from home's main frame, with the session token and employee id as its query.
 */
package com.wellero.truehr;

import static com.wellero.truehr.AppDriver.app;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

/** The side menu: each item of the pack, the badges from check-notify, the team-update button, profile and settings. */
public class MenuTest extends AppStartTesting {

	private ListView menu() throws Exception {
		// The menu is opened only when it is not already shown; a second tap would close it.
		if (app.shown(R.id.menu_list) == null)
			app.shown(R.id.btn_menu).performClick();
		app.run(1000, () -> false);
		return (ListView) app.shown(R.id.menu_list);
	}

	/**
	 * The adapter builds a fresh view with no recycled one, so the badge is read from the
	 * adapter's data even while the menu is closed.
	 */
	private View row(int position) throws Exception {
		ListView list = menu();
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Clicks by position with a null view, waits for the page to load and returns the last URL of
	 * home's main frame, or null when none loaded.
	 */
	private String tap(int position) throws Exception {
		ListView list = menu();
		list.performItemClick(null, position, 0);
		app.run(1500, () -> false);
		return HomeTesting.url(app);
	}

	@Test
	public void eachItemOpensItsPageAndTheBadgesCountTheTeam() throws Exception {
		// a member of the team posts her status, which the manager's team update counts
		HomeTesting.home(app, "malee", "malee-pass", R.id.urgent_update_btn_happy);
		HomeTesting.signOut(app);
		// 0 means no daily status screen is expected for this sign-in.
		HomeTesting.home(app, "somchai", "somchai-pass", 0);
		// the pages that get the session token are asked for over https
		String me = "token=" + com.wellero.truehr.data.TrueHrPreference.getToken(app()) + "&myempid=00010001";

		// The one status posted by the team member gives a count of 1 on both the action bar and
		// menu row 0.
		assertEquals("1", ((TextView) app.shown(R.id.actionbar_team_update_noti)).getText().toString());
		assertEquals("1", ((TextView) row(0).findViewById(R.id.menu_txt_noti)).getText().toString());
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.menu_txt_noti).getVisibility());
		assertNull(app.shown(R.id.menu_profile_noti));
		app.shown(R.id.btn_menu).performClick();
		app.run(1000, () -> false);
		// The action bar's team-update button leads to the same page as menu row 0, and it is
		// hidden while that page is shown.
		app.shown(R.id.actionbar_btn_teamupdate).performClick();
		app.run(1000, () -> false);
		assertTrue(HomeTesting.url(app).startsWith("https://hr.corp.example/home/webview/teamupdate?" + me));
		assertEquals("TEAM UPDATE", ((TextView) app.shown(R.id.actionbar_title)).getText().toString());
		assertNull(app.shown(R.id.actionbar_btn_teamupdate));

		// Index 2 is null because that item loads no web page; it is checked separately below.
		String[] pages = { "teamupdate", "approval", null, "absence", "announcement", "myprofile", "benefits" };
		for (int i = 0; i < pages.length; i++)
			if (pages[i] != null) {
				String page = tap(i);
				assertTrue(page, page.contains("/home/webview/" + pages[i] + "?") && page.contains("token=" + com.wellero.truehr.data.TrueHrPreference.getToken(app())));
			}
		// Item 2 leaves the main frame without a loaded page, and the chat notification button is
		// shown instead.
		assertNull(tap(2));
		assertNotNull(app.shown(R.id.btn_chat_noti));
		// Position 7, past the pages array, starts an outside VIEW intent for the site root rather
		// than a frame page.
		menu().performItemClick(null, 7, 0);
		Intent browser = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://hr.example/", browser.getDataString());

		app.shown(R.id.menu_profile_layout).performClick();
		app.run(1500, () -> false);
		// The profile page adds the user's English full name and position after the token.
		assertTrue(HomeTesting.url(app).startsWith("https://hr.corp.example/home/webview/myprofile?" + me + "&fullname_en=Somchai Rakdee&position=HR Manager"));
		menu();
		app.shown(R.id.menu_btn_setting).performClick();
		assertTrue(app.run(5000, () -> app.current instanceof PresentActivity));
		app.run(1000, () -> false);
		// Settings opens a separate PresentActivity, whose page carries the app's version.
		assertTrue(HomeTesting.url(app).startsWith("https://hr.corp.example/home/webview/setting?" + me + "&versionhr=1.5b"));
		assertEquals("SETTINGS", ((TextView) app.shown(R.id.actionbar_title)).getText().toString());
	}
}
