package com.wellero.truehr;

import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A test that runs the app as its user does, through AppDriver, one job a class (each in a JVM of its
 * own, as the app's singletons outlive a test); the way in is HomeTesting's.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppStartTesting {

	protected AppDriver app;

	@Before
	public void setUp() throws Exception {
		app = new AppDriver(null);
	}

	/** Lets the work still under way end in this test, not in the next one. */
	@After
	public void tearDown() throws Exception {
		// A condition that never holds keeps the run going for the full three seconds, so pending
		// work finishes inside this test.
		app.run(3000, () -> false);
	}

	/**
	 * Waits a second for home to settle before tapping the menu button, and another second for the
	 * menu list to appear.
	 */
	protected ListView openMenu() throws Exception {
		app.run(1000, () -> false);
		app.shown(R.id.btn_menu).performClick();
		app.run(1000, () -> false);
		return (ListView) app.shown(R.id.menu_list);
	}
}
