package com.wellero.truehr;

import static com.wellero.truehr.AppDriver.app;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.wellero.android.hrchat.widget.GalleryPlayerIntent;
import com.wellero.truehr.data.ContactData;
import com.wellero.truehr.data.MyProfile;
import com.wellero.truehr.data.TrueHrPreference;
import com.wellero.truehr.email.EmailCompose;
import com.wellero.truehr.tutorial.BaseTutorial;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Web pages: the truehrapp:// links of each action and method, in home and in PresentActivity. */
public class WebPageTest extends AppStartTesting {

	/**
	 * Base of the page addresses put into links; loaded URLs are compared against it.
	 */
	private static final String PAGES = "http://hr.corp.example/home/webview/";

	private static Intent started() {
		// Pops the next intent started from the application; Robolectric returns null once none
		// are left, which the no-start checks rely on.
		return shadowOf(app()).getNextStartedActivity();
	}

	private String title() {
		return ((TextView) app.current.findViewById(R.id.actionbar_title)).getText().toString();
	}

	private String loaded() {
		// Last URL the shadowed WebView of the current page was asked to load.
		return shadowOf((WebView) HomeTesting.page(app).getView().findViewById(R.id.webview)).getLastLoadedUrl();
	}

	@Test
	public void linksOfAPageInHomePushReplaceAndRunTheirMethods() throws Exception {
		HomeTesting.bookmark("malee", "malee-pass", "00010003");
		HomeActivity home = HomeTesting.home(app, "malee", "malee-pass", R.id.urgent_update_btn_nope);
		HomeTesting.announcements(app);
		// An ordinary page address is not taken by the app, so link returns false.
		assertFalse(HomeTesting.link(app, PAGES + "announcement/2"));

		// a file input: the picked file reaches the page, and so does a chooser closed without one
		WebView web = (WebView) HomeTesting.page(app).getView().findViewById(R.id.webview);
		// Each call of the chooser's callback appends what the page receives, so both answers can
		// be checked in order.
		List<Uri[]> given = new ArrayList<>();
		// Just enough params for the chooser: open mode, any type, and a GET_CONTENT intent.
		WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
			public int getMode() { return MODE_OPEN; }
			public String[] getAcceptTypes() { return new String[] { "*/*" }; }
			public boolean isCaptureEnabled() { return false; }
			public CharSequence getTitle() { return null; }
			public String getFilenameHint() { return null; }
			public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"); }
		};
		// First pass answers with a file, the second cancels; each must still reach the callback.
		for (Uri picked : new Uri[] { Uri.parse("content://files/leave.pdf"), null }) {
			assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, given::add, params));
			// Answers the activity the chooser started for a result, with RESULT_OK and the file's
			// data, or RESULT_CANCELED and no intent.
			shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent,
					picked == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, picked == null ? null : new Intent().setData(picked));
		}
		assertEquals(2, given.size());
		assertArrayEquals(new Uri[] { Uri.parse("content://files/leave.pdf") }, given.get(0));
		// A closed chooser hands the page null, not an empty array.
		assertNull(given.get(1));

		// push with titletext( and url( adds a fragment with that title and address, giving 2 back
		// stack entries.
		assertTrue(HomeTesting.link(app, "truehrapp://push/mainwebview#titletext(LEAVE%20DAYS)|url(" + PAGES + "leave?token=t)"));
		assertTrue(app.run(2000, () -> (PAGES + "leave?token=t").equals(loaded())));
		assertEquals("LEAVE DAYS", title());
		assertEquals(2, home.getSupportFragmentManager().getBackStackEntryCount());
		// replace swaps out the top fragment, so the count drops back to 1.
		assertTrue(HomeTesting.link(app, "truehrapp://replace/mainwebview#titletext(HOLIDAYS)|url(" + PAGES + "holidays)"));
		assertTrue(app.run(2000, () -> (PAGES + "holidays").equals(loaded())));
		assertEquals("HOLIDAYS", title());
		assertEquals(1, home.getSupportFragmentManager().getBackStackEntryCount());

		// A single number is dialled at once: 0811110003 gives tel:+66811110003, the leading 0
		// replaced by +66.
		HomeTesting.link(app, "truehrapp://none/x#call(0811110003)");
		assertEquals("tel:+66811110003", started().getDataString());
		HomeTesting.link(app, "truehrapp://none/x#call(0811110003,021234567)");
		// Two numbers bring up a list; item 1 picks the second, so 021234567 gives
		// tel:+6621234567.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("tel:+6621234567", started().getDataString());
		// a landline gets no SMS
		HomeTesting.link(app, "truehrapp://none/x#sms(021234567,0811110003)");
		// The SMS intent carries the mobile number in its address extra.
		assertEquals("0811110003", started().getStringExtra("address"));
		// landlines only, or a profile's chat without sms: no SMS; a link without methods does nothing
		HomeTesting.link(app, "truehrapp://none/x#sms(021234567)");
		HomeTesting.link(app, "truehrapp://none/profilechat#sms(021234567)");
		HomeTesting.link(app, "truehrapp://none/profilechat#chat(00010003,Anan%20Chaiyo)");
		assertTrue(HomeTesting.link(app, "truehrapp://none/x"));
		// A null here means none of the four links above started anything, since the SMS intent
		// was already popped.
		assertNull(started());
		// to= and cc= each become their own string-array extra of EmailCompose.
		HomeTesting.link(app, "truehrapp://none/x#email(to=anan@hr.example,cc=somchai@hr.example)");
		Intent email = started();
		assertEquals(EmailCompose.class.getName(), email.getComponent().getClassName());
		assertArrayEquals(new String[] { "anan@hr.example" }, email.getStringArrayExtra(EmailCompose.SEND_TO));
		assertArrayEquals(new String[] { "somchai@hr.example" }, email.getStringArrayExtra(EmailCompose.CC));
		HomeTesting.link(app, "truehrapp://none/x#chat(00010003,Anan%20Chaiyo)");
		Intent chat = started();
		// The chat intent is marked as opened from the web and carries the employee id in its
		// serialized map.
		assertEquals(ChatActivity.FROM_WEB, chat.getIntExtra(ChatActivity.CLICK_FROM, 0));
		assertEquals("00010003", ((HashMap<?, ?>) chat.getSerializableExtra(ChatActivity.CHAT_DATA)).get("empId"));
		// present/saveimage opens the gallery player as an image, with the address given in x(.
		HomeTesting.link(app, "truehrapp://present/saveimage#x(" + PAGES + "img/card.png)");
		Intent image = started();
		assertEquals(GalleryPlayerIntent.class.getName(), image.getComponent().getClassName());
		assertEquals(PAGES + "img/card.png", image.getStringExtra(GalleryPlayerIntent.EXTRAS_URL));
		assertEquals(GalleryPlayerIntent.TYPE_IMAGE, image.getIntExtra(GalleryPlayerIntent.EXTRAS_TYPE, -1));
		HomeTesting.link(app, "truehrapp://none/vdo#x(" + PAGES + "vdo/welcome.mp4)");
		Intent video = started();
		assertEquals(GalleryPlayerIntent.TYPE_VIDEO, video.getIntExtra(GalleryPlayerIntent.EXTRAS_TYPE, -1));
		// Read with true as the default, so false proves the extra was set to false.
		assertFalse(video.getBooleanExtra(GalleryPlayerIntent.EXTRAS_DOWNLOAD, true));
		HomeTesting.link(app, "truehrapp://none/x#reqteamupdate()");
		assertEquals(UrgentUpdateActivity.class.getName(), started().getComponent().getClassName());
		HomeTesting.link(app, "truehrapp://none/x#tutorial()");
		// The user-guide button of the tutorial dialog starts BaseTutorial.
		app.dialog().findViewById(R.id.tutorial_dialog_btn_userguide).performClick();
		Intent tutorial = started();
		assertEquals(BaseTutorial.class.getName(), tutorial.getComponent().getClassName());
		// Dismisses dialogs until none are left, waiting 300 ms each time so any dialog beneath
		// comes up.
		while (app.dialog() != null) {
			app.dialog().dismiss();
			app.run(300, () -> false);
		}

		// the server's error message
		HomeTesting.link(app, "truehrapp://none/x#error(No%20such%20page)");
		assertTrue(app.run(5000, () -> app.dialog() != null && app.dialog().findViewById(R.id.alert_dialog_txt_message) != null));
		// The message is shown as it came in the link, still percent-encoded.
		assertEquals("No%20such%20page", ((TextView) app.dialog().findViewById(R.id.alert_dialog_txt_message)).getText().toString());
		app.dialog().findViewById(R.id.alert_dialog_btn_ok).performClick();

		// the bookmarks reloaded, back to the contacts
		HomeTesting.bookmark("malee", "malee-pass", "00010004");
		HomeTesting.link(app, "truehrapp://none/x#reloadprevious()");
		assertTrue(app.run(5000, () -> app.dialog() != null && app.dialog().findViewById(R.id.alert_dialog_btn_ok) != null));
		app.dialog().findViewById(R.id.alert_dialog_btn_ok).performClick();
		// reloadprevious ends in a new HomeActivity, not the one signed in earlier.
		assertTrue(app.run(10000, () -> app.current instanceof HomeActivity && app.current != home));
		// Two contacts are held after the reload.
		assertEquals(2, ContactData.getInstance(app()).data.size());
	}

	@Test
	public void aPresentedPageSignsInAgainSilentlyWhenTheTokenExpired() throws Exception {
		HomeTesting.home(app, "malee", "malee-pass", R.id.urgent_update_btn_nope);
		HomeTesting.announcements(app);
		// The token is put into the profile address so the reloaded address can be compared with
		// it swapped.
		String token = TrueHrPreference.getToken(app());
		String profile = PAGES + "visitorprofile?token=" + token + "&myempid=00010002&other=00010001";
		assertTrue(HomeTesting.link(app, "truehrapp://present/mainwebview#titletext(PROFILE)|url(" + profile + ")"));
		// present opens the page in PresentActivity; the wait also needs its page fragment to
		// exist.
		assertTrue(app.run(3000, () -> app.current instanceof PresentActivity && HomeTesting.page(app) != null));
		assertEquals("PROFILE", title());
		assertEquals(profile, loaded());

		assertTrue(HomeTesting.link(app, "truehrapp://none/x#exptoken()"));
		// Waits up to a minute until the stored token has changed and the page has loaded an
		// address with MyProfile's token.
		assertTrue(app.run(60000, () -> !token.equals(TrueHrPreference.getToken(app())) && HomeTesting.page(app) != null
				&& loaded() != null && loaded().contains(MyProfile.getInstance(app()).token)));
		// Only the token part of the address differs from the first load.
		assertEquals(profile.replace(token, TrueHrPreference.getToken(app())), loaded());
		assertTrue(app.current instanceof PresentActivity);

		// a page without a token keeps its address
		assertTrue(HomeTesting.link(app, "truehrapp://present/mainwebview#url(" + PAGES + "holidays)"));
		assertTrue(app.run(3000, () -> PresentActivity.class.isInstance(app.current) && (PAGES + "holidays").equals(loaded())));
		String again = TrueHrPreference.getToken(app());
		assertTrue(HomeTesting.link(app, "truehrapp://none/x#exptoken()"));
		// A second renewal, this time while a page with no token in its address is shown.
		assertTrue(app.run(60000, () -> !again.equals(TrueHrPreference.getToken(app()))));
		// The extra second gives any reload time to happen before the address is checked.
		app.run(1000, () -> false);
		assertEquals(PAGES + "holidays", loaded());
	}

	@Test
	public void aPresentedGroupChatShowsItsName() throws Exception {
		HomeTesting.home(app, "malee", "malee-pass", R.id.urgent_update_btn_nope);
		HomeTesting.announcements(app);
		// groupname( gives the presented chat its title.
		assertTrue(HomeTesting.link(app, "truehrapp://present/chatGroup#groupname(Lunch)"));
		assertTrue(app.run(3000, () -> app.current instanceof PresentActivity));
		app.run(1000, () -> false);
		// Still open a second later rather than finishing.
		assertFalse(app.current.isFinishing());
		assertEquals("Lunch", title());
	}
}
