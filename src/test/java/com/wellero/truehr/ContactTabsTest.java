/*
 * Each test seeds one user's bookmarks through HomeTesting, reaches home, then works the bookmark
 * ListView directly: its section index, an expanded row's buttons, long-press deletes and the chat
 * badge. Most taps are checked through the intent Robolectric records as the next started
 * activity, without running it; the group picker is run through AppDriver.start. Server-side
 * effects are read back from the stubs' static state, by reflection where it is private.
 */
package com.wellero.truehr;

import static com.wellero.truehr.AppDriver.app;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.wellero.android.hrchat.AgentChat;
import com.wellero.android.hrchat.data.ChatDB;
import com.wellero.truehr.adapter.BookmarkPagerAdapter;
import com.wellero.truehr.fragment.BaseFragment;
import com.wellero.truehr.data.sqlite.TrueHrDatabase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import stubs.ChatStub;
import stubs.HrStub;
import stubs.StubServer;

/** The contacts screen: the bookmarks A to Z, a row's actions, deleting one, and the chat button. */
public class ContactTabsTest extends ContactsTesting {

	/**
	 * The route key for bookmark deletes; the same key is used to install the failing route and to
	 * remove it.
	 */
	private static final String DELETE = "hr.example/home/api/adddelemployee";

	/**
	 * Null while the list is not on screen.
	 */
	private ListView list() {
		return (ListView) app.shown(R.id.list);
	}

	/**
	 * Returns the oldest recorded start, which is this click's only if no earlier intent is still
	 * pending.
	 */
	private Intent tap(View row, int id) {
		row.findViewById(id).performClick();
		return shadowOf(app()).getNextStartedActivity();
	}

	@Test
	public void bookmarksFromAToZAndTheActionsOfARow() throws Exception {
		String group = chat("createGroupChat&username=00010002&gchat_name=Lunch&friends_list=00010001").getString("gchat_id");
		HomeTesting.bookmark("somchai", "somchai-pass", "00010002,00010004,00010003");
		// Employee 00010004's phone field is rewritten in the stub's private map before login, so
		// the Pranee row gets the mixed number list.
		ReflectionHelpers.<Map<String, JSONObject>>getStaticField(HrStub.class, "employees").get("00010004").put("telNumber", "021234567,, 0811110004");
		home("somchai", "somchai-pass");
		ListView list = list();
		// One section per initial letter of the bookmarked names, in order: Anan, Malee, Pranee.
		assertArrayEquals(new Object[] { "A", "M", "P" }, ((SectionIndexer) list.getAdapter()).getSections());
		assertEquals("Mr. Anan Chaiyo", ((TextView) list.getChildAt(0).findViewById(R.id.list_item_name)).getText().toString());
		long now = SystemClock.uptimeMillis();
		// A touch 2 pixels inside the bottom-right corner lands on the index bar; true means the
		// list consumed it.
		assertTrue("the index bar takes the touch", list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, list.getWidth() - 2, list.getHeight() - 2, 0)));

		View anan = row(list, "Anan");
		// An item click expands the row and reveals its action buttons.
		list.performItemClick(anan, 0, 0);
		assertEquals(View.VISIBLE, anan.findViewById(R.id.expand_layout).getVisibility());
		Intent profile = tap(anan, R.id.list_item_imv_profile);
		assertEquals(PresentActivity.class.getName(), profile.getComponent().getClassName());
		assertTrue(profile.getStringExtra("url").startsWith("https://portal.example/home/webview/visitorprofile?token=" + com.wellero.truehr.data.TrueHrPreference.getToken(app())));
		// other is Anan's id, 00010003.
		assertTrue(profile.getStringExtra("url").endsWith("&other=00010003"));
		Intent call = tap(anan, R.id.menu_btn_tel);
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		// The stored 0811110003 is dialled as +66811110003: the leading 0 is replaced by the +66
		// prefix.
		assertEquals("tel:+66811110003", call.getDataString());
		assertEquals("0811110003", tap(anan, R.id.menu_btn_sms).getStringExtra("address"));
		Intent mail = tap(anan, R.id.menu_btn_email);
		// The contact goes in To and the signed-in user in Cc.
		assertEquals("anan@hr.example", mail.getStringArrayExtra("send_to")[0]);
		assertEquals("somchai@hr.example", mail.getStringArrayExtra("cc")[0]);
		assertTrue(tap(anan, R.id.menu_btn_sticker).getStringExtra("url").startsWith("https://portal.example/home/webview/stickerview?"));
		// a landline, an empty entry and a mobile after a space: SMS is offered
		assertTrue(row(list, "Pranee").findViewById(R.id.menu_btn_sms).isEnabled());

		// add Anan to a chat group that the user is in
		assertTrue(app.run(20000, () -> ChatDB.getInstance().getGroupChat().size() == 1));
		Intent groups = tap(anan, R.id.menu_btn_add);
		// CONTACT_ID carries Anan's id, 00010003.
		assertEquals("00010003", groups.getStringExtra(CheckGroupActivity.CONTACT_ID));
		// Run through the driver so the picker's list and done button are live.
		app.start(groups);
		ListView lunch = (ListView) app.shown(R.id.listViewGroup);
		// Lunch, the one group, is row 0.
		lunch.performItemClick(lunch.getChildAt(0), 0, 0);
		app.shown(R.id.check_group_btn_done).performClick();
		assertTrue(app.run(20000, () -> app.current instanceof HomeActivity));
		// The stub's group now lists Anan as a member.
		assertTrue(ChatStub.groups.get(group).members.contains("00010003"));
	}

	@Test
	public void aLongPressDeletesTheBookmarkAtTheServerInTheTableAndFromTheList() throws Exception {
		HomeTesting.bookmark("malee", "malee-pass", "00010003,00010004");
		home("malee", "malee-pass");
		ListView list = list();
		// the server fails the delete: the wait ends with the error, and Anan stays
		StubServer.route(DELETE, exchange -> StubServer.send(exchange, 500, "application/json", "{\"response\":{\"status_code\":\"500\"}}"));
		try {
			// The long-click listener is called directly rather than through a touch; it asks for
			// confirmation in a dialog.
			list.getOnItemLongClickListener().onItemLongClick(list, row(list, "Anan"), 0, 0);
			app.dialog().findViewById(R.id.alert_dialog_btn_ok).performClick();
			// The error dialog's message must begin with the try-again string.
			assertTrue(app.run(5000, () -> app.dialog() != null && app.dialog().findViewById(R.id.alert_dialog_txt_message) != null
					&& ((TextView) app.dialog().findViewById(R.id.alert_dialog_txt_message)).getText().toString().startsWith(app.current.getString(R.string.dialog_please_try_again))));
		} finally {
			// The failing route is removed from StubServer's private map by reflection, holding
			// the StubServer class lock, so later deletes no longer get the 500 reply.
			synchronized (StubServer.class) {
				ReflectionHelpers.<Map<String, ?>>getStaticField(StubServer.class, "routes").remove(DELETE);
			}
		}
		app.dialog().findViewById(R.id.alert_dialog_btn_ok).performClick();
		// After the failed delete both rows remain.
		assertEquals(2, list.getCount());
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, "Anan"), 0, 0);
		// Cancel keeps the bookmark; the next long press is then confirmed.
		app.dialog().findViewById(R.id.alert_dialog_btn_cancel).performClick();
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, "Anan"), 0, 0);
		app.dialog().findViewById(R.id.alert_dialog_btn_ok).performClick();
		assertTrue(app.run(10000, () -> list.getCount() == 1));
		assertNotNull(row(list, "Pranee"));
		// The delete shows in the local table and in the server's bookmark list.
		assertEquals(1, TrueHrDatabase.getInstance(app()).getContacts().size());
		assertEquals(1, api("getbookmark").getJSONObject("data").getJSONArray("contacts").length());

		// the last one gone, the list says so
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, "Pranee"), 0, 0);
		app.dialog().findViewById(R.id.alert_dialog_btn_ok).performClick();
		assertTrue(app.run(10000, () -> list.getCount() == 0));
		// With no rows left, message_root is shown in the list's place.
		assertNotNull(app.shown(R.id.message_root));
	}

	@Test
	public void aPagerOfThreePagesTakesARefreshBeforeItsPagesAreMadeAndHasAProjectPage() {
		BookmarkPagerAdapter pager = new BookmarkPagerAdapter(app(), null, 3, -1, Color.BLACK);
		// The refresh comes before getItem because pages are made only after it; index 2 is the
		// third page, the project page.
		pager.notifyDataSetChange(0);
		assertEquals("PROJECT", ((BaseFragment) pager.getItem(2)).getTitle());
	}

	@Test
	public void theChatButtonCountsUnreadMessagesAndOpensTheStream() throws Exception {
		HomeTesting.bookmark("pranee", "pranee-pass", "00010002");
		home("pranee", "pranee-pass");
		TextView badge = (TextView) app.current.findViewById(R.id.txt_chat_noti);
		// No unread messages yet, so the badge is hidden.
		assertEquals(View.INVISIBLE, badge.getVisibility());
		// Waits until the chat connection is up, so the message below arrives while the screen is
		// open.
		assertTrue(app.run(20000, AgentChat::checkConnection));
		chat("sendChat&username=00010002&friend_user=00010004&msg=Hello");
		assertTrue(app.run(20000, () -> badge.getVisibility() == View.VISIBLE));
		// One unread message gives the count 1.
		assertEquals("1", badge.getText().toString());

		app.shown(R.id.btn_chat_noti).performClick();
		assertTrue(app.run(5000, () -> app.shown(R.id.stream_layout_list) != null && ((ListView) app.shown(R.id.stream_layout_list)).getChildCount() == 1));
		((ListView) app.shown(R.id.stream_layout_list)).getChildAt(0).performClick();
		assertTrue(app.run(5000, () -> app.current instanceof ChatActivity));
		// A chat opened from the stream carries FROM_STREAM; 0 would mean the extra is missing.
		assertEquals(ChatActivity.FROM_STREAM, app.current.getIntent().getIntExtra(ChatActivity.CLICK_FROM, 0));
	}
}
