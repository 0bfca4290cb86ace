package com.wellero.android.hrchat;

import static org.junit.Assert.*;

import com.wellero.android.hrchat.data.ChatDB;
import com.wellero.android.hrchat.data.ChatPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
		final String id = events.get(0).replace("create ", "");
		assertEquals(Arrays.asList("00010001", "00010002"), List.copyOf(ChatStub.groups.get(id).members));
		assertEquals("Payroll", ChatDB.getInstance().getGroupName(id, ""));

		ChatApp.agent.inviteMembersToGroup(id, contacts("00010003"));
		ChatTesting.await("the member invited", () -> events.size() == 2);
		assertEquals("invite " + id, events.get(1));
		assertTrue(ChatStub.groups.get(id).members.contains("00010003"));
		assertEquals(3, ChatDB.getInstance().getCountMemberGroup(id));

		ChatApp.agent.leaveGroup(id);
		ChatTesting.await("the group left", () -> events.size() == 3);
		assertEquals("leave " + id, events.get(2));
		assertFalse(ChatStub.groups.get(id).members.contains("00010001"));
		assertTrue(ChatDB.getInstance().getGroupChat().isEmpty());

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
		ChatTesting.await("the resign check", () -> !results.isEmpty());
		assertTrue(results.get(0));
		assertFalse(ChatDB.getInstance().isExistContact("00010005"));
		assertTrue(ChatDB.getInstance().isExistContact("00010002"));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), ChatPreference.getResignDate());
	}
}
