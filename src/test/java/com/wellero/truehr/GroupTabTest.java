/*
 * Drives the groups tab of home through one long run on shared app state, so each step reads the
 * screen the step before it left. Another employee first creates a chat group through the chat
 * service, with the signed-in user among its friends. After sign-in the pager moves to its second
 * page and the test waits for that single group. It then checks a member's SMS choice and makes
 * the bookmark add fail at each of two server calls. It bookmarks a member for real and follows
 * the member chat, the group chat and the group edit intents.
 */
package com.wellero.truehr;

import static com.wellero.truehr.AppDriver.app;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellero.truehr.data.ContactData;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

import stubs.ChatStub;
import stubs.StubServer;

/** The groups tab: each chat group with its members, their actions, the group chat and its edit button. */
public class GroupTabTest extends ContactsTesting {

	/**
	 * StubServer route keys have no scheme; adding each call name gives the exact paths whose
	 * handlers are swapped in and later removed.
	 */
	private static final String API = "hr.example/home/api/";

	@Test
	public void aGroupsMembersCanBeBookmarkedAndChattedWithAndTheGroupEdited() throws Exception {
		// The new group's id comes back in gchat_id and is kept to match the ids carried by the
		// group chat and edit intents at the end.
		String group = chat("createGroupChat&username=00010002&gchat_name=Lunch&friends_list=00010001,00010004").getString("gchat_id");
		// Only 00010003 is bookmarked beforehand, so 00010002 still has an enabled add button and
		// 00010004 is not yet a bookmark.
		HomeTesting.bookmark("somchai", "somchai-pass", "00010003");
		// The chat stub's employee record is changed before sign-in, so the member list loaded
		// afterwards carries this phone field.
		ChatStub.employees.get("00010004").put("telNumber", "5, 0811110004");
		home("somchai", "somchai-pass");
		// Two pages: contacts at index 0 and groups at index 1.
		ViewPager pager = (ViewPager) app.shown(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		// Groups load after the page switch, so the wait needs both the list and exactly one group
		// in its adapter: the one created above.
		assertTrue(app.run(20000, () -> app.shown(R.id.group_list) != null
				&& ((ExpandableListView) app.shown(R.id.group_list)).getExpandableListAdapter().getGroupCount() == 1));
		ExpandableListView groups = (ExpandableListView) app.shown(R.id.group_list);
		// With the group still collapsed, child 0 of the list is its header.
		View header = groups.getChildAt(0);
		assertEquals("Lunch", ((TextView) header.findViewById(R.id.list_expand_header_txt_name)).getText().toString());
		groups.expandGroup(0);
		// A condition that is never true lets the full 500 ms pass, so the expansion settles
		// before the children are counted.
		app.run(500, () -> false);
		assertTrue(groups.getExpandableListAdapter().getChildrenCount(0) >= 2);

		// Pranee's numbers: a stray digit, and a mobile after a comma and space, which takes SMS
		row(groups, "Pranee").findViewById(R.id.menu_btn_sms).performClick();
		// A visible first button means the dialog offers SMS, which depends on a mobile number
		// being found.
		assertEquals(View.VISIBLE, app.dialog().findViewById(R.id.list_dialog_btn_1).getVisibility());
		app.dialog().dismiss();
		// the server fails to bookmark her, or to give the bookmarks after: the wait ends
		ProgressDialog wait = ReflectionHelpers.getField(groups.getExpandableListAdapter(), "mProgressDialog");
		// Each round fails one call: the first fails the add, and the second fails the bookmark
		// refresh that follows it.
		for (String call : new String[] { API + "adddelemployee", API + "getbookmark" }) {
			StubServer.route(call, exchange -> StubServer.send(exchange, 500, "application/json", "{\"response\":{\"status_code\":\"500\"}}"));
			try {
				row(groups, "Pranee").findViewById(R.id.menu_btn_add).performClick();
				// The route is passed as the assertion message, so a failure names the call whose
				// error left the wait showing.
				assertTrue(call, app.run(5000, () -> !wait.isShowing()));
			} finally {
				// The failing handler is removed in finally, so it cannot outlive the round even
				// when the assertion throws.
				synchronized (StubServer.class) {
					ReflectionHelpers.<Map<String, ?>>getStaticField(StubServer.class, "routes").remove(call);
				}
			}
			// A failure may leave a dialog open; dismissing it keeps the next tap on the list.
			if (app.dialog() != null)
				app.dialog().dismiss();
		}
		// After both rounds the app's own bookmark data still lacks 00010004.
		assertFalse(ContactData.getInstance(app()).isInBookmark("00010004"));

		// Malee is not bookmarked yet: her add button bookmarks her
		View malee = row(groups, "Malee");
		assertTrue(malee.findViewById(R.id.menu_btn_add).isEnabled());
		malee.findViewById(R.id.menu_btn_add).performClick();
		// Bookmarking is asynchronous, so the test waits until ContactData holds 00010002.
		assertTrue(app.run(10000, () -> ContactData.getInstance(app()).isInBookmark("00010002")));
		app.run(500, () -> false);
		// The row is fetched again after the redraw, and its add button is now disabled for a
		// bookmarked member.
		assertFalse(row(groups, "Malee").findViewById(R.id.menu_btn_add).isEnabled());
		pager.setCurrentItem(0);
		app.run(500, () -> false);
		// The contacts page lists the new bookmark too.
		assertNotNull(row((ListView) app.shown(R.id.list), "Malee"));
		pager.setCurrentItem(1);
		app.run(500, () -> false);

		// a member's chat, through the SMS and chat choice
		row(groups, "Malee").findViewById(R.id.menu_btn_sms).performClick();
		// The second button of the SMS dialog is the chat choice.
		app.dialog().findViewById(R.id.list_dialog_btn_2).performClick();
		Intent chat = shadowOf(app()).getNextStartedActivity();
		// A member chat is marked FROM_BOOKMARK, and its CHAT_DATA id is the member's employee id.
		assertEquals(ChatActivity.FROM_BOOKMARK, chat.getIntExtra(ChatActivity.CLICK_FROM, 0));
		assertEquals("00010002", ((HashMap<?, ?>) chat.getSerializableExtra(ChatActivity.CHAT_DATA)).get("id"));

		// the group's own chat and its edit button
		groups.getChildAt(0).findViewById(R.id.list_expand_header_btn_chat).performClick();
		Intent groupChat = shadowOf(app()).getNextStartedActivity();
		// The group chat passes the header's chat button id as CLICK_FROM, and its CHAT_DATA id is
		// the group id from the chat service.
		assertEquals(R.id.group_element_imv_chat, groupChat.getIntExtra(ChatActivity.CLICK_FROM, 0));
		assertEquals(group, ((HashMap<?, ?>) groupChat.getSerializableExtra(ChatActivity.CHAT_DATA)).get("id"));
		// The intent is started for real to check that the chat opens and that back returns to
		// home.
		app.start(groupChat);
		assertTrue(app.run(5000, () -> app.current instanceof ChatActivity));
		app.current.onBackPressed();
		assertTrue(app.run(5000, () -> app.current instanceof HomeActivity));

		((ExpandableListView) app.shown(R.id.group_list)).getChildAt(0).findViewById(R.id.list_expand_header_btn_edit).performClick();
		Intent edit = shadowOf(app()).getNextStartedActivity();
		// Edit opens NewGroupActivity in edit mode with the group's id.
		assertEquals(NewGroupActivity.class.getName(), edit.getComponent().getClassName());
		assertTrue(edit.getBooleanExtra(NewGroupActivity.INTENT_NEW_GROUP_EDIT, false));
		assertEquals(group, edit.getStringExtra(NewGroupActivity.INTENT_NEW_GROUP_ID));
	}
}
