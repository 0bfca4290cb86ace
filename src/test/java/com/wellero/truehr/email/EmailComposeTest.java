/*
 * Drives EmailCompose from a bookmark row's e-mail button and from a web page's email( link, then
 * reads what HrStub recorded in sentMails. Helpers read the chip names of a recipient layout, wait
 * for the app's alert and can confirm it, and click an item of the latest platform AlertDialog.
 * The failure tests route StubServer API paths to fixed JSON answers and remove those routes in
 * finally blocks, holding the StubServer class lock, so later tests don't get them.
 */
package com.wellero.truehr.email;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wellero.truehr.AppDriver;
import com.wellero.truehr.ChooseContactActivity;
import com.wellero.truehr.HomeActivity;
import com.wellero.truehr.AppStartTesting;
import com.wellero.truehr.HomeTesting;
import com.wellero.truehr.R;
import com.wellero.truehr.SplashActivity;
import com.wellero.truehr.data.TrueHrPreference;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.HrStub;
import stubs.StubServer;

/** E-mail: from a bookmark's row and from a web page's email( link, to the HR stand-in. */
public class EmailComposeTest extends AppStartTesting {

	/**
	 * Path of the API that the failure tests route: the call name is added to it.
	 */
	private static final String API = "hr.example/home/api/";

	/**
	 * Each child of the layout is one chip; its name is read from the chip's contact text view.
	 */
	private static List<String> chips(Activity activity, int layout) {
		List<String> names = new ArrayList<>();
		ViewGroup chips = (ViewGroup) activity.findViewById(layout);
		for (int i = 0; i < chips.getChildCount(); i++)
			names.add(((TextView) chips.getChildAt(i).findViewById(R.id.email_item_contact_name)).getText().toString());
		return names;
	}

	/** The message of the app's alert once it shows; ok: its button is tapped. */
	private String message(boolean ok) throws Exception {
		assertTrue(app.run(10000, () -> app.dialog() != null && app.dialog().findViewById(R.id.alert_dialog_txt_message) != null));
		String text = ((TextView) app.dialog().findViewById(R.id.alert_dialog_txt_message)).getText().toString();
		if (ok)
			app.dialog().findViewById(R.id.alert_dialog_btn_ok).performClick();
		return text;
	}

	/**
	 * Clicks an item of the latest AlertDialog and returns whichever AlertDialog is latest
	 * afterwards, which is the input dialog when item 0 opened one.
	 */
	private static AlertDialog chooseFrom(int item) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(item);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void aBookmarksEmailGoesOutWithItsChipsAPickedBccAndAnAttachment() throws Exception {
		HomeTesting.bookmark("malee", "malee-pass", "00010003,00010004");
		HomeTesting.home(app, "malee", "malee-pass", R.id.urgent_update_btn_nope);
		ListView list = (ListView) app.shown(R.id.list);
		View row = list.getChildAt(0);
		// Selects the first row before its e-mail button is pressed.
		list.performItemClick(row, 0, 0);
		row.findViewById(R.id.menu_btn_email).performClick();
		// Waits for both CC chips, since the stored CC can come in after the screen opens.
		assertTrue(app.run(5000, () -> app.current instanceof EmailCompose && chips(app.current, R.id.email_cc_layout).size() == 2));
		EmailCompose email = (EmailCompose) app.current;
		assertEquals(List.of("Anan Chaiyo"), chips(email, R.id.email_contact_layout));
		// the user's own address from the row, which can't be deleted, and the stored CC (her manager's)
		assertEquals(List.of("malee@hr.example", "somchai@hr.example"), chips(email, R.id.email_cc_layout));
		// The CC kept in the preferences is the manager's address.
		assertEquals("somchai@hr.example", TrueHrPreference.getCcEmail(email));
		ViewGroup cc = (ViewGroup) email.findViewById(R.id.email_cc_layout);
		assertEquals(View.GONE, cc.getChildAt(0).findViewById(R.id.email_item_btn_delete).getVisibility());

		// BCC picked from the bookmarks
		email.addBccContact(null);
		// Item 1 of the add dialog picks from the bookmarks.
		chooseFrom(1);
		assertTrue(app.run(3000, () -> app.current instanceof ChooseContactActivity));
		ChooseContactActivity chooser = (ChooseContactActivity) app.current;
		ListView contacts = (ListView) chooser.findViewById(R.id.list);
		// Selects the second contact row.
		contacts.performItemClick(contacts.getChildAt(1), 1, 1);
		chooser.addContact(null);
		assertTrue(app.run(3000, () -> app.current == email));
		// The chooser's result code and intent are handed to the compose screen by hand, as the
		// other activity's result is not passed on by itself here.
		shadowOf(email).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		assertEquals(List.of("Pranee Jaidee"), chips(email, R.id.email_bcc_layout));

		// a typed address that isn't one is refused; a right one joins To
		email.addContact(null);
		// Item 0 opens a text input; the dialog's view is the EditText.
		AlertDialog input = chooseFrom(0);
		EditText typed = (EditText) shadowOf(input).getView();
		typed.setText("not an address");
		input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The refusal alert is confirmed, and To still holds only the first chip.
		assertEquals(email.getString(R.string.dialog_email_is_invalid), message(true));
		assertEquals(List.of("Anan Chaiyo"), chips(email, R.id.email_contact_layout));
		email.addContact(null);
		input = chooseFrom(0);
		((EditText) shadowOf(input).getView()).setText("guest@visitor.example");
		input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Gives the new chip time to be added.
		app.run(200, () -> false);
		assertEquals(List.of("Anan Chaiyo", "guest@visitor.example"), chips(email, R.id.email_contact_layout));

		// a photo from the library
		File photo = new File(email.getCacheDir(), "leave-form.jpg");
		// A 3000-byte file in the cache directory; the sent mail's file field is checked against
		// this size.
		Files.write(photo.toPath(), new byte[3000]);
		email.attachFile(email.findViewById(R.id.email_btn_add));
		((android.support.v7.widget.ListPopupWindow) ReflectionHelpers.getField(email, "mPopupMenu")).performItemClick(0);
		chooseFrom(1);
		// The picker that item 1 started is answered with the file's Uri.
		Intent library = shadowOf(email).getNextStartedActivityForResult().intent;
		shadowOf(email).receiveResult(library, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// With a file attached the add button is hidden.
		assertEquals(View.GONE, email.findViewById(R.id.email_btn_add).getVisibility());

		((EditText) email.findViewById(R.id.email_edt_subject)).setText("Leave form");
		((EditText) email.findViewById(R.id.email_edt_compose)).setText("Attached.");
		email.onSend(null);
		// message(false) leaves the sent alert open, so sentMails can be read before it is
		// confirmed.
		assertEquals(email.getString(R.string.email_your_email_has_been_sent), message(false));
		// Last recorded mail; each recipient field lists its chips in order, joined by commas.
		Map<String, String> sent = HrStub.sentMails.get(HrStub.sentMails.size() - 1);
		assertEquals("malee@hr.example", sent.get("email_from"));
		assertEquals("anan@hr.example,guest@visitor.example", sent.get("mail_to"));
		assertEquals("malee@hr.example,somchai@hr.example", sent.get("mail_cc"));
		assertEquals("pranee@hr.example", sent.get("mail_bcc"));
		assertEquals("Leave form", sent.get("subject"));
		assertEquals("leave-form.jpg", sent.get("filename"));
		// The file field holds the byte count, 3000.
		assertEquals("3000", sent.get("file"));
		app.dialog().findViewById(R.id.alert_dialog_btn_ok).performClick();
		assertTrue(app.run(3000, () -> app.current instanceof HomeActivity));
	}

	@Test
	public void aWebLinkWithoutRecipientIsNotSentAndAnExpiredSessionSignsOut() throws Exception {
		HomeActivity home = HomeTesting.home(app, "anan", "anan-pass", R.id.urgent_update_btn_nope);
		HomeTesting.announcements(app);
		int mails = HrStub.sentMails.size();
		// A link with cc only leaves To empty.
		assertTrue(HomeTesting.link(app, "truehrapp://none/mail#email(cc=wichai@hr.example)"));
		assertTrue(app.run(5000, () -> app.current instanceof EmailCompose && chips(app.current, R.id.email_cc_layout).size() == 2));
		EmailCompose email = (EmailCompose) app.current;
		assertEquals(List.of(), chips(email, R.id.email_contact_layout));
		email.onSend(null);
		// Sending with no To shows the no-mailto alert, and nothing is sent.
		assertEquals(email.getString(R.string.dialog_no_mailto), message(true));
		email.onCancel(null);
		assertTrue(app.run(3000, () -> app.current instanceof HomeActivity));

		// no CC stored, and the server no longer knows the token
		TrueHrPreference.setCcEmail(home, null);
		TrueHrPreference.setToken(home, "expired");
		HomeTesting.link(app, "truehrapp://none/mail#email(to=wichai@hr.example)");
		assertTrue(app.run(5000, () -> app.current instanceof EmailCompose));
		assertTrue(message(true).contains("session has expired"));
		// Confirming that alert leads to SplashActivity.
		assertTrue(app.run(3000, () -> app.current instanceof SplashActivity));
		// The count taken at the start is unchanged, so no mail went out in either case.
		assertEquals(mails, HrStub.sentMails.size());
	}

	@Test
	public void aCcLookupThatFailsEndsTheWait() throws Exception {
		HomeTesting.home(app, "anan", "anan-pass", R.id.urgent_update_btn_nope);
		HomeTesting.announcements(app);
		// a status of the server's own; then an expired session, and the sign-in again fails too
		for (String status : new String[] { "500", "312" }) {
			// Both calls are routed; login answers "301" and getemail the status of this round.
			for (String call : new String[] { "getemail", "login" })
				StubServer.route(API + call, exchange -> StubServer.send(exchange, 200, "application/json", "{\"response\":{\"status_code\":\""
						+ (exchange.getRequestURI().getPath().endsWith("login") ? "301" : status) + "\",\"status_txt\":\"No\"},\"data\":{}}"));
			try {
				HomeTesting.link(app, "truehrapp://none/mail#email(to=wichai@hr.example)");
				assertTrue(app.run(5000, () -> app.current instanceof EmailCompose));
				// The private wait dialog is read by reflection.
				ProgressDialog wait = ReflectionHelpers.getField(app.current, "mProgressDialog");
				// The status is the assertion message, so a failure tells which round it was.
				assertTrue(status, app.run(5000, () -> !wait.isShowing()));
			} finally {
				// The static route map is changed while holding the StubServer class lock.
				synchronized (StubServer.class) {
					ReflectionHelpers.<Map<String, ?>>getStaticField(StubServer.class, "routes").keySet().removeIf(route -> route.equals(API + "getemail") || route.equals(API + "login"));
				}
			}
			((EmailCompose) app.current).onCancel(null);
			assertTrue(app.run(3000, () -> app.current instanceof HomeActivity));
		}
	}

	@Test
	public void aSendThatFailsWithAJsonAnswerEndsTheWait() throws Exception {
		HomeTesting.home(app, "anan", "anan-pass", R.id.urgent_update_btn_nope);
		HomeTesting.announcements(app);
		HomeTesting.link(app, "truehrapp://none/mail#email(to=wichai@hr.example)");
		assertTrue(app.run(5000, () -> app.current instanceof EmailCompose));
		EmailCompose email = (EmailCompose) app.current;
		ProgressDialog wait = ReflectionHelpers.getField(email, "mProgressDialog");
		// The first CC lookup's wait must end first, so the next time it shows belongs to the
		// send.
		assertTrue(app.run(5000, () -> !wait.isShowing()));
		((EditText) email.findViewById(R.id.email_edt_subject)).setText("Leave");
		// HTTP 500 with a JSON body, not an empty answer.
		StubServer.route(API + "sendemail", exchange -> StubServer.send(exchange, 500, "application/json", "{\"error\":\"down\"}"));
		try {
			email.onSend(null);
			// The wait shows for the send, then must hide once the failed answer has been handled.
			assertTrue(app.run(5000, () -> wait.isShowing()));
			assertTrue(app.run(5000, () -> !wait.isShowing()));
		} finally {
			synchronized (StubServer.class) {
				ReflectionHelpers.<Map<String, ?>>getStaticField(StubServer.class, "routes").remove(API + "sendemail");
			}
		}
	}
}
