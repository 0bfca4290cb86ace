/*
 * Provides one shared access point to the contact bookmark table, built on the DataBaseHelper held
 * in a static field. getInstance creates the object once. Its constructor builds, creates and
 * opens the database file when no open helper exists, and makes an image folder on external
 * storage with a .nomedia marker. Contact methods build SQL with quote() or bound placeholders and
 * turn cursors into Contact objects or column-to-string maps. closeDatabase clears both static
 * references, so the next getInstance rebuilds and reopens everything.
 */
package com.wellero.truehr.data.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import com.wellero.truehr.data.Contact;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;

public class TrueHrDatabase {

	private static TrueHrDatabase self;
	/**
	 * Static methods such as deleteDatabase and getMaxValue use this directly, so getInstance must
	 * have run first or it is null.
	 */
	private static DataBaseHelper dbHelper = null;
	public static final String dbName = "truehr.sqlite";
	public static final String PACKAGE_NAME = "com.wellero.truehr";
	/**
	 * Computed once when the class loads, from the external storage root.
	 */
	public static final String imgPath = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/data/" + PACKAGE_NAME + "/img/";

	private String TABLE_NAME = "bookmark";
	private Context context = null;
	private BitmapFactory.Options options = new BitmapFactory.Options();

	public static final String Cdate = "Cdate";
	public static final String Udate = "Udate";

	private TrueHrDatabase(Context context) throws IOException {
		this.context = context;
		// The helper is rebuilt only when missing or closed; otherwise the open connection is
		// reused and the bitmap options below stay at their defaults.
		if (dbHelper == null || !dbHelper.isOpen()) {
			dbHelper = new DataBaseHelper(context, dbName);
			dbHelper.createDataBase();
			dbHelper.openDataBase();
			options.inSampleSize = 3;
			// RGB_565 stores 2 bytes per pixel instead of 4, and inSampleSize 3 decodes a
			// reduced-size image.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
		}

		File file = new File(imgPath);
		if (!file.exists())
			file.mkdirs();

		// A .nomedia file tells Android's media scanner to skip the folder, so these images stay
		// out of gallery apps.
		File nomedia = new File(file, ".nomedia");
		if (!nomedia.exists())
			nomedia.createNewFile();

	}

	// Wraps a value in single quotes for use as an SQL string literal.
	private static String quote(String value) {
		// Embedded quotes are doubled, so O'Neil becomes 'O''Neil'; a null value becomes the
		// literal 'null' through String.valueOf.
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	public void reCreateDataBase() {
		dbHelper.reCopyDataBase();
	}

	public static void deleteDatabase() {
		dbHelper.deleteDatabase();
	}

	public static void closeDatabase() {
		if (dbHelper != null)
			dbHelper.close();

		// Clearing self as well as the helper forces the next getInstance to run the constructor
		// again.
		dbHelper = null;
		self = null;

	}

	/**
	 * The context from the first call is the one kept; later calls' contexts are ignored until
	 * closeDatabase resets self.
	 */
	public static TrueHrDatabase getInstance(Context context) throws Exception {
		if (self == null) {
			self = new TrueHrDatabase(context);
		}
		return self;
	}

	public ArrayList<Contact> getContacts() {
		String cmd = "SELECT * FROM " + TABLE_NAME;
		Cursor c = dbHelper.query(cmd);
		// Gives an empty list for an empty table and null only if the cursor is null.
		ArrayList<Contact> vData = convertCursor2List(c);
		if (c != null)
			c.close();
		return vData;
	}

	public Vector<HashMap<String, String>> getContactsFromID(
			ArrayList<String> empIds) {
		// One placeholder for each id, bound to the ids.
		String cmd = "SELECT * FROM " + TABLE_NAME + " WHERE empId IN ("
				+ TextUtils.join(",", Collections.nCopies(empIds.size(), "?")) + ")";
		// Example: ids A1 and B2 give "IN (?,?)", with A1 and B2 bound to the two marks.
		Cursor c = dbHelper.query(cmd, empIds.toArray(new String[empIds.size()]));
		Vector<HashMap<String, String>> vData = convertCursor2HashMap(c);
		if (c != null)
			c.close();
		return vData;
	}

	public boolean addOrSetContact(ContentValues values, String empId) {
		// Chooses insert or update by a row count on empId; the returned true doesn't reflect
		// either call's result.
		if (!isExistContact(empId)) {
			dbHelper.insert(TABLE_NAME, values);
		} else {
			dbHelper.update(TABLE_NAME, values, "empId =" + quote(empId));
		}
		return true;
	}

	public boolean deleteAllContacts() {
		// Goes through execSQL, so there is no reopen or retry as with delete().
		dbHelper.execSQL("DELETE FROM " + TABLE_NAME);
		return true;

	}

	private boolean isExistContact(String empId) {
		boolean result = false;
		Cursor c = dbHelper.query("SELECT count(*) FROM " + TABLE_NAME
				+ " WHERE empId=" + quote(empId));
		if (c != null && c.moveToFirst()) {
			// Any count above zero means at least one row has this empId.
			if (c.getInt(0) > 0)
				result = true;
		} else {
			result = false;
		}
		if (c != null)
			c.close();
		return result;

	}

	public static int getMaxValue(String table, String field) {
		int result = 0;
		// Example: if the highest value is 7, this returns 8; on an empty table max() is NULL,
		// getInt reads it as 0, and the result is 1.
		String cmd = "SELECT max(" + field + ") " + field + " FROM " + table;
		Cursor c = dbHelper.query(cmd);
		if (c.moveToFirst())
			result = c.getInt(0);
		return result + 1;
	}

	private int getMaxCATID(int category) {
		int result = 0;
		// Same max-plus-one rule as getMaxValue, but only over rows with the given category.
		String cmd = "SELECT max(ZCATID) ZCATID FROM ZWORD WHERE ZCATEGORY="
				+ category;
		Cursor c = dbHelper.query(cmd);
		if (c.moveToFirst())
			result = c.getInt(0);

		return result + 1;
	}

	public static boolean saveImage() {

		return true;

	}

	public Contact getContact(String empId) {
		String cmd = "SELECT * FROM " + TABLE_NAME + " WHERE empId = "
				+ quote(empId);
		Cursor c = dbHelper.query(cmd);
		// On no matching row this still returns a non-null Contact whose fields are all null.
		Contact data = convertCursor2Contact(c);
		if (c != null)
			c.close();
		return data;
	}

	public void deleteContact(String empId) {
		dbHelper.delete(TABLE_NAME, "empId = " + quote(empId));
	}

	public void addShow(String id) {
		ContentValues cv = new ContentValues();
		cv.put("ZITEMID", id);
		dbHelper.insert("ZSHOW", cv);
	}

	public void deleteShow(String id) {
		// Removes the ZSHOW row and then sets ZADD to "0" on ZWORD rows with the same item id.
		dbHelper.delete("ZSHOW", "ZITEMID=" + quote(id));

		ContentValues args = new ContentValues();
		args.put("ZADD", "0");
		dbHelper.update("ZWORD", args, "ZITEMID=" + id);
	}

	public void deleteWord(String zpk) {
		dbHelper.delete("ZWORD", "Z_PK=" + quote(zpk));
	}

	private ArrayList<Contact> convertCursor2List(
			Cursor cursor) {
		Contact contact;
		ArrayList<Contact> result = null;
		if (cursor != null) {
			result = new ArrayList<Contact>();
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					String[] columnName = cursor.getColumnNames();
					HashMap<String, String> hm = new HashMap<String, String>();
					for (int j = 0; j < columnName.length; j++) {
						// Each column is read as a string whatever its stored type; SQL NULL stays
						// null in the map.
						hm.put(columnName[j], cursor.getString(cursor
								.getColumnIndexOrThrow(columnName[j])));
					}

					contact = new Contact();
					// Only these eleven columns reach the Contact; any others in the row are
					// dropped.
					contact.empId = hm.get("empId");
					contact.fullName = hm.get("fullName");
					contact.position = hm.get("position");
					contact.company = hm.get("company");
					contact.telNumber = hm.get("telNumber");
					contact.imageURL = hm.get("imageURL");
					contact.email = hm.get("email");
					contact.statusId = hm.get("statusId");
					contact.statusText = hm.get("statusText");
					contact.salutaion_en = hm.get("salutaion_en");
					contact.chat = hm.get("chat");

					result.add(contact);
					cursor.moveToNext();
				}
			}
		}

		return result;

	}

	private Vector<HashMap<String, String>> convertCursor2HashMap(Cursor cursor) {
		Vector<HashMap<String, String>> result = null;
		if (cursor != null) {
			// Rows keep cursor order, each as a map from every column name to its string value.
			result = new Vector<HashMap<String, String>>();
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					String[] columnName = cursor.getColumnNames();
					HashMap<String, String> hm = new HashMap<String, String>();
					for (int j = 0; j < columnName.length; j++) {
						hm.put(columnName[j], cursor.getString(cursor
								.getColumnIndexOrThrow(columnName[j])));
					}
					result.add(hm);
					cursor.moveToNext();
				}
			}
		}

		return result;

	}

	private Contact convertCursor2Contact(Cursor cursor) {
		Contact contact = null;
		if (cursor != null) {
			// One Contact is reused for every row, so with several matches the last row's values
			// are the ones returned.
			contact = new Contact();
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					String[] columnName = cursor.getColumnNames();
					HashMap<String, String> hm = new HashMap<String, String>();
					for (int j = 0; j < columnName.length; j++) {
						hm.put(columnName[j], cursor.getString(cursor
								.getColumnIndexOrThrow(columnName[j])));
					}

					contact.empId = hm.get("empId");
					contact.fullName = hm.get("fullName");
					contact.position = hm.get("position");
					contact.company = hm.get("company");
					contact.telNumber = hm.get("telNumber");
					contact.imageURL = hm.get("imageURL");
					contact.email = hm.get("email");
					contact.statusId = hm.get("statusId");
					contact.statusText = hm.get("statusText");
					contact.salutaion_en = hm.get("salutaion_en");
					contact.chat = hm.get("chat");

					cursor.moveToNext();
				}
			}
		}

		return contact;

	}
}
