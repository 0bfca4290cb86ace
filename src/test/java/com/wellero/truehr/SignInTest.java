/*
 * Signs in with a staff account, closes the daily status with its "Nope" button, opens the side
 * menu and checks how many entries it has and what the first one is.
 */
package com.wellero.truehr;

import static org.junit.Assert.*;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class SignInTest extends AppStartTesting {

	@Test
	public void signInWithTheRightPasswordReachesHomeWithThePackMenu() throws Exception {
		HomeTesting.home(app, "malee", "malee-pass", R.id.urgent_update_btn_nope);
		ListView menu = openMenu();
		// a staff member's menu: the pack's entries less the two for managers
		assertEquals(6, menu.getCount() - menu.getFooterViewsCount());
		// Row 0 is built straight from the adapter with no recycled view, and its title is read
		// from the row layout's title text view.
		assertEquals("Contacts", ((TextView) menu.getAdapter().getView(0, null, menu).findViewById(R.id.menu_txt_title)).getText().toString());
	}
}
