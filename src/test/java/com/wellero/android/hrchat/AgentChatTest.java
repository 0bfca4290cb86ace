package com.wellero.android.hrchat;

import static org.junit.Assert.*;

import com.wellero.android.hrchat.connection.Connection;
import com.wellero.android.hrchat.data.ChatDB;
import com.wellero.android.hrchat.data.ChatPreference;
import com.wellero.android.hrchat.net.HttpConnection;
import com.wellero.android.hrchat.net.HttpEventListener;
import com.wellero.android.hrchat.util.IOUtils;
import com.wellero.android.hrchat.util.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.ChatStub;

@RunWith(RobolectricTestRunner.class)
public class AgentChatTest {

	@Before
	public void signIn() throws Exception {
		ChatTesting.signIn("00010001");
	}

	@After
	public void signOut() {
		ChatTesting.signOut();
	}

	/**
	 * Each id becomes a row with empId and fullName "Employee <id>", the two keys these tests give
	 * to the group calls.
	 */
	private static Vector<HashMap<String, String>> contacts(String... ids) {
		Vector<HashMap<String, String>> contacts = new Vector<HashMap<String, String>>();
		for (String id : ids) {
			HashMap<String, String> contact = new HashMap<String, String>();
			contact.put("empId", id);
			contact.put("fullName", "Employee " + id);
			contacts.add(contact);
		}
		return contacts;
	}

	@Test
	public void createInviteAndLeaveChangeTheStandInsGroupsAndCallTheGroupListener() throws Exception {
		// Each callback adds one event, so the waits below count events: 1 after create, 2 after
		// invite, 3 after leave, 4 after the refused second leave.
		final List<String> events = new CopyOnWriteArrayList<String>();
		ChatApp.agent.setGroupListener(new GroupListener() {

			@Override
			public void groupSync(boolean isSuccess) {
			}

			@Override
			public void groupCreate(String groupId) {
				events.add("create " + groupId);
			}

			@Override
			public void groupInvite(String groupId) {
				events.add("invite " + groupId);
			}

			@Override
			public void groupLeave(String groupId) {
				events.add("leave " + groupId);
			}

			@Override
			public void groupFail(String error, String event) {
				events.add("fail " + error);
			}
		});

		ChatApp.agent.createGroup(contacts("00010002"), "Payroll");
		ChatTesting.await("the group created", () -> events.size() == 1);
		// The group id is only known from the create event, so it is cut out of "create <id>".
		final String id = events.get(0).replace("create ", "");
		// The members must be the signed-in creator first and then the contact passed in, copied
		// to a List so that equality checks the order.
		assertEquals(Arrays.asList("00010001", "00010002"), List.copyOf(ChatStub.groups.get(id).members));
		assertEquals("Payroll", ChatDB.getInstance().getGroupName(id, ""));

		ChatApp.agent.inviteMembersToGroup(id, contacts("00010003"));
		ChatTesting.await("the member invited", () -> events.size() == 2);
		assertEquals("invite " + id, events.get(1));
		assertTrue(ChatStub.groups.get(id).members.contains("00010003"));
		// Creator, first contact and invitee give 3 members in the local database.
		assertEquals(3, ChatDB.getInstance().getCountMemberGroup(id));

		ChatApp.agent.leaveGroup(id);
		ChatTesting.await("the group left", () -> events.size() == 3);
		assertEquals("leave " + id, events.get(2));
		assertFalse(ChatStub.groups.get(id).members.contains("00010001"));
		// After leaving, ChatDB must list no group chats at all, not just drop this one.
		assertTrue(ChatDB.getInstance().getGroupChat().isEmpty());

		// A second leave of the same group must reach groupFail with error "leave" rather than
		// succeed again.
		ChatApp.agent.leaveGroup(id);
		ChatTesting.await("leaving again refused", () -> events.size() == 4);
		assertEquals("fail leave", events.get(3));
	}

	@Test
	public void theResignCheckRemovesAResignedEmployeeAndMovesItsDateOn() throws Exception {
		ChatDB.getInstance().addOrSetContact("00010005", "Wichai Thongdee", "Sales", "TIT", "", "", "", null, null, null, null);
		ChatDB.getInstance().addOrSetContact("00010002", "Malee Srisuk", "HR Officer", "TVS", "", "", "", null, null, null, null);
		final List<Boolean> results = new CopyOnWriteArrayList<Boolean>();
		ChatApp.agent.setResignListener(new ResignListener() {

			@Override
			public void resignSuccess(boolean isSuccess) {
				results.add(isSuccess);
			}
		});
		// No call is made after the listener is set, so the check is expected to start on its own
		// and report through that listener.
		ChatTesting.await("the resign check", () -> !results.isEmpty());
		assertTrue(results.get(0));
		assertFalse(ChatDB.getInstance().isExistContact("00010005"));
		assertTrue(ChatDB.getInstance().isExistContact("00010002"));
		// After the check, the stored resign date must equal today's date written as yyyy-MM-dd.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), ChatPreference.getResignDate());
	}

	/** The listener's callbacks as "ok BODY" or "failed". */
	private static Connection.ConnectionListener recordTo(final List<String> results) {
		// onConnected reads the whole stream as a string, so the body text sits next to "ok" in
		// the list.
		return new Connection.ConnectionListener() {

			@Override
			public void onConnected(InputStream is) {
				results.add("ok " + IOUtils.readStringFromInputStream(is));
			}

			@Override
			public void onConnectFailed(int error_code, String message) {
				results.add("failed");
			}
		};
	}

	@Test
	public void aUrlWithASpaceReportsAFailureAndTheConnectionCanConnectAgain() throws Exception {
		final List<String> results = new CopyOnWriteArrayList<String>();
		// The query keeps a raw space in "Malee Srisuk". Both connects must report failure, which
		// shows the same Connection can be started again after a failure.
		Connection conn = new Connection(RuntimeEnvironment.getApplication(), AgentChat.URL_SERVER + "?method=getUserProfile&profile_user=Malee Srisuk");
		conn.setConnectionListener(recordTo(results));
		conn.connect();
		ChatTesting.await("the failure", () -> results.size() == 1);
		conn.connect();
		ChatTesting.await("the second failure", () -> results.size() == 2);
		assertEquals(Arrays.asList("failed", "failed"), results);
	}

	@Test
	public void multipartUploadsReportANetworkError() throws Exception {
		final List<String> errors = new CopyOnWriteArrayList<String>();
		HttpConnection http = new HttpConnection(new HttpEventListener() {

			@Override
			public void dataReceived(String type, byte[] data) {
			}

			@Override
			public void dataError(String type, String error) {
				errors.add(type);
			}
		});
		String offline = "http://offline.example/uploads/rest/";
		// The first call passes a null File and the second a one-byte array. Each must reach
		// dataError tagged with its own type, so both tags are expected in any order.
		http.connectionPostMultipart("file", offline, new HashMap<String, String>(), (File) null, null, "image.png", "picture");
		http.connectionPostMultipart("bytes", offline, new HashMap<String, String>(), new byte[] { 1 }, "image.png", "picture");
		ChatTesting.await("both errors", () -> errors.size() == 2);
		assertTrue(errors.containsAll(Arrays.asList("file", "bytes")));
	}

	@Test
	public void theMd5NameKeepsEachBytesLeadingZero() {
		// MD5 gives 16 bytes, so the name must be 32 hex characters, and a byte below 0x10 must
		// still give two digits.
		assertEquals("ed802100ea49b46b459f41872910e28e", Utility.encodeMD5("/sdcard/DCIM/Camera/IMG_0001.jpg"));
	}
}
