/*
 * Robolectric tests of the chat module's start screen, its main screen's back key, and the two
 * group-list fragments. Each test signs in through ChatTesting, and signOut runs after it. A test
 * that reroutes a StubServer host puts ChatStub::handle back in a finally block, so later tests
 * get the normal stub. Fragments are added to a plain FragmentActivity by open, which returns the
 * wait dialog they show while a list loads.
 */
package com.wellero.android.hrchat.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wellero.android.hrchat.AgentChat;
import com.wellero.android.hrchat.ChatTesting;
import com.wellero.android.hrchat.R;
import com.wellero.android.hrchat.data.ChatPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.ChatStub;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartChatTest {

	/**
	 * JUnit runs this after every test, passed or failed, so the session and the stub account are
	 * reset before the next test starts.
	 */
	@After
	public void signOut() throws Exception {
		ChatTesting.signOut();
		// the integrated app's login for this employee uses the plain id again
		new ProcessBuilder("bash", "stubs/xmpp/start.sh", "account", "00010004", "00010004").inheritIO().start().waitFor();
	}

	@Test
	public void activatesTheTypedIdLogsInAndOpensTheMainScreen() throws Exception {
		// Unlike the other tests, no id is given here; the id asserted below is the one typed into
		// the field.
		ChatTesting.signIn(null);
		final StartChat start = Robolectric.buildActivity(StartChat.class).setup().get();
		((EditText) start.findViewById(R.id.friend_edt_user_id)).setText("00010004");
		start.findViewById(R.id.friend_bnt_ok).performClick();

		// The start screen finishing is the sign that activation and login went through; the
		// asserts then check the stored id, the live XMPP session and which screen was started.
		ChatTesting.await("the main screen", () -> start.isFinishing());
		assertEquals("00010004", ChatPreference.getUserId());
		assertTrue(AgentChat.xmppConnection.isAuthenticated());
		// Robolectric only records the started intent, so only its target class is checked and
		// MainFragmentActivity is never created here.
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void backOnTheFirstScreenLeavesTheMainScreen() throws Exception {
		ChatTesting.signIn("00010004");
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		// Back on the first screen must finish the activity itself, not just pop a fragment.
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	/** The fragment in a new activity, and the wait dialog it shows. */
	private static Dialog open(Fragment fragment) {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		// This makes the commit run now, so the fragment's views and its wait dialog exist before
		// getLatestDialog is read; without it the latest dialog could be missing or belong to
		// another screen.
		activity.getSupportFragmentManager().executePendingTransactions();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void theHierarchyScreensCloseTheirWaitOnAnHtmlReply() throws Exception {
		ChatTesting.signIn("00010001");
		// Both REST hosts answer 200 with an HTML page instead of JSON, and each wait must still
		// close.
		String[] hosts = { "api.hrchat.example", "api.service.example" };
		for (String host : hosts)
			StubServer.route(host + "/rest/", exchange -> StubServer.send(exchange, 200, "text/html", "<html>Service Unavailable</html>"));
		try {
			final Dialog groups = open(new GroupFragment());
			GroupSubFragment sub = new GroupSubFragment();
			sub.setSubGroup("00010001");
			final Dialog subGroups = open(sub);
			// Each dialog was captured right after its own open, because getLatestDialog only
			// gives the most recent one.
			ChatTesting.await("both waits closed", () -> !groups.isShowing() && !subGroups.isShowing());
		} finally {
			for (String host : hosts)
				StubServer.route(host + "/rest/", ChatStub::handle);
		}
	}

	@Test
	public void aSubGroupListShowsGroupNamesAndLeavesOutUnknownItems() throws Exception {
		ChatTesting.signIn("00010001");
		// One item is a named group and one has type team with no name fields; only the group may
		// reach the list.
		StubServer.route("api.service.example/rest/", exchange -> StubServer.send(exchange, 200, "application/json",
				"{\"code\":\"200\",\"lists\":{\"item\":[{\"type\":\"group\",\"hgroup_id\":\"7\",\"hgroup_name\":\"Sales\"},{\"type\":\"team\"}]}}"));
		GroupSubFragment sub = new GroupSubFragment();
		sub.setSubGroup("00010001");
		try {
			final Dialog wait = open(sub);
			ChatTesting.await("the list", () -> !wait.isShowing());
		} finally {
			StubServer.route("api.service.example/rest/", ChatStub::handle);
		}
		ListView list = (ListView) sub.getView().findViewById(R.id.group_sub_layout_list);
		// A count of 1 shows that the team item was left out.
		assertEquals(1, list.getAdapter().getCount());
		// getView(0, null, list) inflates a fresh row from the adapter, so the check does not
		// depend on the ListView having laid out its children.
		assertEquals("Sales", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.group_element_txt_group_name)).getText().toString());
	}
}
