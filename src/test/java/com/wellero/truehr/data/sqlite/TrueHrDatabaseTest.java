/*
 * Runs the app's SQLite helper against Robolectric's application: contacts go in as ContentValues
 * keyed by employee id, are read back, found by lists of ids and deleted. Each test gets the
 * shared instance from getInstance, and the @After method closes it so the next test starts over.
 */
package com.wellero.truehr.data.sqlite;

import static org.junit.Assert.*;

import android.content.ContentValues;

import com.wellero.truehr.data.Contact;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class TrueHrDatabaseTest {

	@After
	public void close() {
		// Closed after each test so the next getInstance opens it afresh.
		TrueHrDatabase.closeDatabase();
	}

	/**
	 * Row values for one contact; the e-mail is made from the id, so each row's address is
	 * different.
	 */
	private static ContentValues contact(String empId, String name) {
		ContentValues values = new ContentValues();
		values.put("empId", empId);
		values.put("fullName", name);
		values.put("email", empId + "@hr.example");
		return values;
	}

	@Test
	public void bookmarksAreStoredUpdatedAndDeleted() throws Exception {
		TrueHrDatabase db = TrueHrDatabase.getInstance(RuntimeEnvironment.getApplication());
		db.addOrSetContact(contact("1001", "Anan O'Neil"), "1001");
		db.addOrSetContact(contact("1002", "Boon"), "1002");
		// Same id again: the row is updated instead of a third being added, so the count stays 2
		// and the later name wins.
		db.addOrSetContact(contact("1001", "Anan K."), "1001");

		assertEquals(2, db.getContacts().size());
		Contact anan = db.getContact("1001");
		assertEquals("Anan K.", anan.fullName);
		assertEquals("1001@hr.example", anan.email);

		db.deleteContact("1001");
		// A deleted id still gives back a Contact object, only with a null empId.
		assertNull(db.getContact("1001").empId);
		db.deleteAllContacts();
		assertTrue(db.getContacts().isEmpty());
	}

	@Test
	public void bookmarksAreFoundByTheirIds() throws Exception {
		TrueHrDatabase db = TrueHrDatabase.getInstance(RuntimeEnvironment.getApplication());
		db.addOrSetContact(contact("1001", "Anan"), "1001");
		db.addOrSetContact(contact("1002", "Boon"), "1002");
		db.addOrSetContact(contact("1003", "Chai"), "1003");

		// Asked for 1003 and then 1001, the rows come back with 1001's first, so the result does
		// not follow the order of the list.
		Vector<HashMap<String, String>> found = db.getContactsFromID(new ArrayList<String>(Arrays.asList("1003", "1001")));
		assertEquals(2, found.size());
		assertEquals("Anan", found.get(0).get("fullName"));
		assertEquals("Chai", found.get(1).get("fullName"));
	}

	@Test
	public void aDatabaseDeletedWhenItIsGoneAlreadyIsMadeAgain() throws Exception {
		TrueHrDatabase.getInstance(RuntimeEnvironment.getApplication());
		// Deleted twice, the second time with the file already gone, and a later getInstance must
		// still work.
		TrueHrDatabase.deleteDatabase();
		TrueHrDatabase.deleteDatabase();
		TrueHrDatabase.closeDatabase();

		TrueHrDatabase db = TrueHrDatabase.getInstance(RuntimeEnvironment.getApplication());
		db.addOrSetContact(contact("1001", "Anan"), "1001");
		assertEquals(1, db.getContacts().size());
	}
}
