/*
 * Builds chat groups through NewGroupActivity against the chat stub, whose groups map is read to
 * check results. The first test opens the form from the "+" popup. It checks that a send without a
 * name or members stays put, then adds one member from the bookmarks chooser and one from the
 * search screen, and expects the new group's chat. The second test opens the form in edit mode for
 * a group created on the chat service. There it renames the group, invites a bookmark, saves back
 * to home, then reopens the same intent and leaves. Both helpers depend on each chooser returning
 * to the very form instance that opened it.
 */
package com.wellero.truehr;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.ListPopupWindow;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wellero.android.hrchat.data.ChatDB;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;

import stubs.ChatStub;

/** A new chat group from the "+" menu, its members picked from the bookmarks and the search; editing a group. */
public class NewGroupTest extends ContactsTesting {

	/**
	 * Reads the text of a shown TextView by id.
	 */
	private String text(int id) {
		return ((TextView) app.shown(id)).getText().toString();
	}

	/** Ticks the bookmarked employee in the chooser that the bookmark title opens. */
	private void pickBookmark(String name) throws Exception {
		// The form is kept so the wait below can tell that the chooser returned to the same
		// instance.
		Activity form = app.current;
		app.shown(R.id.new_group_bookmark_txt_title).performClick();
		assertTrue(app.run(5000, () -> app.current instanceof ChooseContactActivity));
		app.run(500, () -> false);
		row((ListView) app.shown(R.id.list), name).findViewById(R.id.list_item_btn_add).performClick();
		((ChooseContactActivity) app.current).addContact(null);
		// A different instance would mean the form was recreated and lost what had been entered so
		// far.
		assertTrue(app.run(5000, () -> app.current == form));
	}

	@Test
	public void aNewGroupOfBookmarkedAndFoundEmployeesOpensItsChat() throws Exception {
		HomeTesting.bookmark("somchai", "somchai-pass", "00010003");
		home("somchai", "somchai-pass");
		app.shown(R.id.btn_add).performClick();
		((ListPopupWindow) ReflectionHelpers.getField(app.current, "mPopupMenu")).performItemClick(1);
		assertTrue(app.run(5000, () -> app.current instanceof NewGroupActivity));
		Activity form = app.current;

		// no name, or no member: nothing is sent
		app.shown(R.id.new_group_btn_ok).performClick();
		((EditText) app.shown(R.id.new_group_edt_name)).setText("Lunch");
		// The first click has no name; this one has a name but no member; in both cases the form
		// stays.
		app.shown(R.id.new_group_btn_ok).performClick();
		app.run(1000, () -> false);
		assertSame(form, app.current);
		// The group count is taken before any send, so exactly one new group is expected later.
		int groups = ChatStub.groups.size();

		pickBookmark("Anan");
		// The picked bookmark's full name appears as the first child of the bookmark section.
		assertEquals("Anan Chaiyo", ((TextView) ((ViewGroup) app.shown(R.id.new_group_bookmark_child_layout)).getChildAt(0)).getText().toString());

		app.shown(R.id.new_group_search_txt_title).performClick();
		assertTrue(app.run(5000, () -> app.current instanceof GetContactActivity));
		EditText box = (EditText) app.shown(R.id.add_contact_edt_search);
		box.setText("Pranee");
		// The search runs on the keyboard's search action, as the user would trigger it.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView results = (ListView) app.shown(R.id.add_contact_lst_contact);
		assertTrue(app.run(10000, () -> row(results, "Pranee") != null));
		// the loading footer does nothing
		results.performItemClick(ReflectionHelpers.getField(app.current, "footer"), 1, 0);
		results.performItemClick(row(results, "Pranee"), 0, 0);
		((GetContactActivity) app.current).doDone(null);
		assertTrue(app.run(5000, () -> app.current == form));
		// The found employee appears under the search section, apart from the bookmark pick.
		assertEquals("Pranee Jaidee", ((TextView) ((ViewGroup) app.shown(R.id.new_group_search_child_layout)).getChildAt(0)).getText().toString());

		app.shown(R.id.new_group_btn_ok).performClick();
		// With a name and members, OK creates the group and opens its chat.
		assertTrue(app.run(20000, () -> app.current instanceof ChatActivity));
		assertEquals(groups + 1, ChatStub.groups.size());
		// The chat's ID extra is the key of the new group in the stub.
		ChatStub.Group lunch = ChatStub.groups.get(app.current.getIntent().getStringExtra(ChatActivity.ID));
		assertEquals("Lunch", lunch.name);
		// The members are the signed-in user 00010001, the bookmark 00010003 and the found
		// employee 00010004.
		assertEquals(new HashSet<>(Arrays.asList("00010001", "00010003", "00010004")), lunch.members);
	}

	@Test
	public void editModeRenamesInvitesAndLeaves() throws Exception {
		// Another employee creates the group with the signed-in user as its only friend.
		String group = chat("createGroupChat&username=00010002&gchat_name=Team&friends_list=00010001").getString("gchat_id");
		HomeTesting.bookmark("somchai", "somchai-pass", "00010003");
		home("somchai", "somchai-pass");
		// Edit mode shows the group's name from the app's local ChatDB, so the test waits until
		// the group has synced there.
		assertTrue(app.run(20000, () -> "Team".equals(ChatDB.getInstance().getGroupName(group, ""))));
		Intent edit = new Intent(app.current, NewGroupActivity.class).putExtra(NewGroupActivity.INTENT_NEW_GROUP_EDIT, true)
				.putExtra(NewGroupActivity.INTENT_NEW_GROUP_ID, group);
		// The edit intent is started directly, as the edit button builds it, and is reused below
		// for leaving.
		app.start(edit);
		assertEquals("EDIT GROUP", text(R.id.actionbar_title));
		assertEquals("Team", text(R.id.new_group_edt_name));

		((EditText) app.shown(R.id.new_group_edt_name)).setText("Team A");
		pickBookmark("Anan");
		app.shown(R.id.new_group_btn_ok).performClick();
		// Saving an edit returns to home instead of opening a chat.
		assertTrue(app.run(20000, () -> app.current instanceof HomeActivity));
		assertEquals("Team A", ChatDB.getInstance().getGroupName(group, ""));
		// The invited bookmark is now a member in the stub.
		assertTrue(ChatStub.groups.get(group).members.contains("00010003"));

		app.start(edit);
		app.shown(R.id.new_group_btn_leave_group).performClick();
		app.run(500, () -> false);
		// In this dialog the negative button is the one that leaves the group.
		app.dialog().findViewById(com.wellero.android.dialog.R.id.true_dialog_layout_button_negative).performClick();
		assertTrue(app.run(20000, () -> app.current instanceof HomeActivity));
		// Leaving removes the user's id from the stub group, and ChatDB no longer has its name, so
		// the given default "" comes back.
		assertFalse(ChatStub.groups.get(group).members.contains("00010001"));
		assertEquals("", ChatDB.getInstance().getGroupName(group, ""));
	}
}
