/*
 * Drives the tutorial from a signed-in home: offer() opens My profile from the menu and hands its
 * web client a tutorial link, and tutorial() presses a button of the dialog that opens. Pages are
 * found by the tag FragmentPagerAdapter gives them ("android:switcher:" + pager id + ":" +
 * position), images are compared by the resource id Robolectric recorded for their drawable, and
 * swipe() moves the pager while pumping its scroller. The second test builds the tutorial activity
 * alone, recreates it on page 11 and checks the image switcher still holds a drawable.
 */
package com.wellero.truehr;

import static com.wellero.truehr.AppDriver.app;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellero.truehr.data.TrueHrPreference;
import com.wellero.truehr.tutorial.BaseTutorial;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The tutorial that a web page's tutorial link offers: the user guide of a staff member and of a manager, chat and talk. */
public class TutorialTest extends AppStartTesting {

	/** Follows a page's truehrapp://none link to the tutorial, from My profile of the menu. */
	private Dialog offer() throws Exception {
		// Menu item 3 is taken as My profile; the wait lets the menu open before its list is
		// clicked.
		app.shown(R.id.btn_menu).performClick();
		app.run(1000, () -> false);
		((ListView) app.shown(R.id.menu_list)).performItemClick(null, 3, 0);
		app.run(1500, () -> false);
		WebView web = (WebView) app.current.findViewById(R.id.webview);
		// The client is called directly instead of loading a page; true means the app handled the
		// link itself rather than letting the web view load it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "truehrapp://none/page#tutorial()"));
		// The dialog is returned so the first test can keep pressing its buttons after each
		// tutorial closes.
		return app.dialog();
	}

	/**
	 * Presses a button of the offer dialog, then checks that the started tutorial got the expected
	 * mode extra and that its pager adapter reports the given page count.
	 */
	private ViewPager tutorial(Dialog dialog, int button, String mode, int pages) throws Exception {
		dialog.findViewById(button).performClick();
		assertTrue(app.run(3000, () -> app.current instanceof BaseTutorial));
		assertEquals(mode, app.current.getIntent().getStringExtra("tutorial_mode"));
		ViewPager pager = (ViewPager) app.shown(R.id.tutorial_pager);
		assertEquals(pages, pager.getAdapter().getCount());
		return pager;
	}

	/** The page's view, once the pager has made it. */
	private View page(int position) {
		// findFragmentByTag gives null for a page the pager has not made yet, and getView() on it
		// then throws, so callers swipe to a page before reading it.
		return ((FragmentActivity) app.current).getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.tutorial_pager + ":" + position).getView();
	}

	private int image(View page) {
		// Robolectric's drawable shadow keeps the resource id the drawable was created from, so it
		// can be compared with R.drawable constants.
		return shadowOf(((ImageView) page.findViewById(R.id.tutorial_imv_tut)).getDrawable()).getCreatedFromResId();
	}

	/** Moves to the page as a swipe does, and lets the pager settle there. */
	private void swipe(ViewPager pager, int position) throws Exception {
		// setCurrentItem starts a smooth scroll; calling computeScroll on each polled step of the
		// second lets the scroller reach the new page.
		pager.setCurrentItem(position);
		app.run(1000, () -> {
			pager.computeScroll();
			return false;
		});
	}

	private void close() throws Exception {
		// Each page has its own close button, so it is looked up on the page currently shown.
		page(((ViewPager) app.shown(R.id.tutorial_pager)).getCurrentItem()).findViewById(R.id.tutorial_btn_close).performClick();
		assertTrue(app.run(3000, () -> app.current instanceof HomeActivity));
	}

	@Test
	public void eachModeShowsItsPagesAndChatAndTalkJumpsToItsSections() throws Exception {
		HomeTesting.home(app, "malee", "malee-pass", R.id.urgent_update_btn_nope);
		Dialog dialog = offer();
		tutorial(dialog, R.id.tutorial_dialog_btn_userguide, "mode_user", 5);
		// The staff user guide has 5 pages and opens on the staff image.
		assertEquals(R.drawable.emp01_1, image(page(0)));
		close();

		// Chat and talk has 21 pages.
		ViewPager pager = tutorial(dialog, R.id.tutorial_dialog_btn_chat_and_talk, "mode_chat_and_talk", 21);
		// Page 0 keeps its start-command button hidden.
		assertEquals(View.GONE, page(0).findViewById(R.id.tutorial_btn_start_command).getVisibility());
		swipe(pager, 2);
		page(2).findViewById(R.id.tutorial_btn_start_command).performClick();
		// The command on page 2 jumps straight to page 8.
		assertEquals(8, pager.getCurrentItem());
		// the chat page plays its frames, then offers the group section
		swipe(pager, 11);
		View command = page(11).findViewById(R.id.tutorial_btn_start_command);
		// Polled for up to three seconds instead of checked at once, since the button only turns
		// visible some time after the swipe.
		assertTrue(app.run(3000, () -> command.getVisibility() == View.VISIBLE));
		command.performClick();
		// The command on page 11 jumps to page 12.
		assertEquals(12, pager.getCurrentItem());
		close();

		// closing the offer the first time says where to find it again
		dialog.findViewById(R.id.tutorial_dialog_btn_close).performClick();
		// Gives the exit message dialog time to show.
		app.run(500, () -> false);
		// The message view id comes from the dialog library's R class, not the app's.
		assertEquals(app().getString(R.string.tut_exit_dialog), ((TextView) app.dialog().findViewById(com.wellero.android.dialog.R.id.true_dialog_layout_textview_message)).getText().toString());
		// After the offer is closed, the tut_new tutorial flag reads true.
		assertTrue(TrueHrPreference.getTuturial(app(), "tut_new"));

		app.dialog().dismiss();
		HomeTesting.signOut(app);
		// The manager account signs in with 0 passed instead of a daily-status button, and a new
		// offer is opened, since the first dialog was dismissed with the old session.
		HomeTesting.home(app, "somchai", "somchai-pass", 0);
		tutorial(offer(), R.id.tutorial_dialog_btn_userguide, "mode_manager", 6);
		// For a manager the user guide starts in manager mode, with 6 pages and the manager image
		// first.
		assertEquals(R.drawable.man01_1, image(page(0)));
	}

	@Test
	public void theChatPageKeepsItsFramesWhenTheSystemMakesTheTutorialAgain() throws Exception {
		// Builds the tutorial on its own, with no sign-in, in chat-and-talk mode, and runs it
		// through create, start and resume with setup().
		ActivityController<BaseTutorial> tutorial = Robolectric.buildActivity(BaseTutorial.class,
				new Intent(app(), BaseTutorial.class).putExtra(BaseTutorial.TUTORIAL_MODE, "mode_chat_and_talk")).setup();
		swipe((ViewPager) tutorial.get().findViewById(R.id.tutorial_pager), 11);
		// recreate() destroys and rebuilds the activity as a configuration change does, so the
		// fragment manager has to restore page 11.
		tutorial.recreate();
		// Idling the main looper lets the restored fragments attach their views before they are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		View chat = tutorial.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.tutorial_pager + ":11").getView();
		// The switcher's current child must still hold a drawable after the rebuild.
		assertNotNull(((ImageView) ((android.widget.ImageSwitcher) chat.findViewById(R.id.tutorial_ims_tut)).getCurrentView()).getDrawable());
	}
}
