/*
 * Opens and creates a single SQLite database file by name and runs inserts, updates, deletes and
 * raw queries on it. The open connection sits in a static field, so all instances share it.
 * createDataBase checks whether the file can be opened and, if not, creates it and the bookmark
 * table. Each data method opens the connection when it is missing or closed. On any exception it
 * runs createDataBase, reopens and retries once, and a second failure reaches the caller. onCreate
 * and onUpgrade are empty, so createDBCmd is the only place the schema is built.
 */
package com.wellero.truehr.data.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.wellero.android.hrchat.util.FileUtil;

import java.io.File;
import java.io.IOException;

public class DataBaseHelper extends SQLiteOpenHelper {

	/**
	 * Static: closing or replacing it through any instance affects every other instance.
	 */
	private static SQLiteDatabase database = null;
	private String dbName = "";
	/**
	 * Passed to SQLiteOpenHelper; since onCreate and onUpgrade do nothing, changing it changes no
	 * tables.
	 */
	private static final int version = 2;
	private final Context context;

	public DataBaseHelper(Context context, String dbName) {
		super(context, dbName, null, version);
		this.dbName = dbName;
		this.context = context;
	}

	protected boolean isOpen() {
		return database != null && database.isOpen();
	}

	/**
	 * Errors are swallowed. If no file exists, the folder that holds the database is created
	 * instead.
	 */
	protected void deleteDatabase() {
		try {
			// The field is closed but not cleared, so isOpen() turns false and the next data
			// method reopens the file.
			if (database != null)
				database.close();
			String fullPath = context.getDatabasePath(dbName).getAbsolutePath();
			File dbFile = new File(fullPath);
			if (dbFile.exists())
				dbFile.delete();
			else
				dbFile.getParentFile().mkdirs();
		} catch (Exception e) {
		}
	}

	protected void createDataBase() throws IOException {
		if (!checkDataBase()) {
			// getReadableDatabase makes SQLiteOpenHelper create the empty file before createDBCmd
			// reopens it read/write and adds the table.
			this.getReadableDatabase();
			createDBCmd();
		}
	}

	protected void reCopyDataBase() {
		// Runs table creation even when the file exists; a CREATE TABLE on an existing bookmark
		// table throws SQLException, which createDBCmd catches and prints.
		createDBCmd();
	}

	private boolean checkDataBase() {
		SQLiteDatabase checkDB = null;
		try {
			String fullPath = context.getDatabasePath(dbName).getAbsolutePath();
			Log.e("DataBaseHelper", "fullPath = " + fullPath);
			checkDB = SQLiteDatabase.openDatabase(fullPath, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			Log.w(getClass().getSimpleName(), e.getMessage());
		}

		// Returns false only when the read-only open fails and FileUtil.isExternalPathExist also
		// reports no file at the path.
		if (checkDB != null) {
			checkDB.close();
		} else if (!FileUtil.isExternalPathExist(context.getDatabasePath(dbName)
				.getAbsolutePath()))
			return false;

		return true;
	}

	private void createDBCmd() {
		String fullPath = context.getDatabasePath(dbName).getAbsolutePath();
		try {
			database = this.getWritableDatabase();
			// Replaces the helper's handle in the static field with a second handle opened by
			// path; close() later closes both.
			database = SQLiteDatabase.openDatabase(fullPath, null,
					SQLiteDatabase.OPEN_READWRITE);

			
			// tbName.bookmark
			{
				String create_bookmark = "CREATE TABLE \"bookmark\" (\"empId\" ,\"fullName\" ,\"position\" ,\"company\" ,\"telNumber\" ,\"email\" ,\"imageURL\"  DEFAULT (null) "
						+ ",\"statusId\" ,\"statusText\" ,\"salutaion_en\" , \"chat\")";

				database.execSQL(create_bookmark);
			}

			Log.d("TruehrDB", "create database");
			// The connection is closed after the table is made, so callers must call openDataBase
			// before using it, as the retry paths do.
			if (database != null)
				database.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	protected void openDataBase() throws SQLException {
		// Throws if the file is missing; this is what pushes insert, update, delete and query into
		// their create-and-retry branch.
		database = SQLiteDatabase.openDatabase(context.getDatabasePath(dbName)
				.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
		Log.d("TruehrDB", "DB Open");
	}

	@Override
	public synchronized void close() {
		if (database != null)
			database.close();
		Log.d("TruehrDB", "DB Close");
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Example: after deleteDatabase removed the file, openDataBase throws, createDataBase rebuilds
	 * the file and bookmark table, and the insert is retried; returns the new row id, or -1 per
	 * SQLiteDatabase.insert.
	 */
	public long insert(String table, ContentValues cv) {
		long result;
		try {
			if (database == null || !database.isOpen())
				this.openDataBase();
			result = database.insert(table, null, cv);
		} catch (Exception e) {
			try {
				this.createDataBase();
			} catch (IOException ie) {

			}
			this.openDataBase();
			result = database.insert(table, null, cv);
		}
		return result;

	}

	public long update(String table, ContentValues cv, String whereClause) {
		long result;
		try {
			if (database == null || !database.isOpen())
				this.openDataBase();
			// With no bind arguments, any values in whereClause must already be written into it as
			// SQL text.
			result = database
					.update(table, cv, whereClause, null);
		} catch (Exception e) {
			try {
				this.createDataBase();
			} catch (IOException ie) {

			}
			this.openDataBase();
			result = database.update(table,
					cv, whereClause, null);
		}
		return result;

	}

	public int delete(String table, String whereClause) {
		int result;
		try {
			if (database == null || !database.isOpen())
				this.openDataBase();
			result = database.delete(table, whereClause,
					null);
		} catch (Exception e) {
			try {
				this.createDataBase();
			} catch (IOException ie) {

			}
			this.openDataBase();
			result = database.delete(table, whereClause,
					null);
		}
		return result;

	}

	/**
	 * selectionArgs bind in order to the ? marks in cmd; the caller must close the returned
	 * cursor.
	 */
	public Cursor query(String cmd, String... selectionArgs) {
		Cursor result;
		try {
			if (database == null || !database.isOpen())
				this.openDataBase();
			result =  database.rawQuery(cmd, selectionArgs);
		} catch (Exception e) {
			try {
				this.createDataBase();
			} catch (IOException ie) {

			}
			this.openDataBase();
			result = database.rawQuery(cmd, selectionArgs);
		}
		return result;

	}

	public void execSQL(String strSQL) {
		// Unlike the methods above it neither opens nor retries, so openDataBase must already have
		// run; clearTable and createTableVersion have the same precondition.
		database.execSQL(strSQL);
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	public void clearTable(String table) {
		database.execSQL("DELETE FROM " + table);
	}

	public void createTableVersion() {
		database.execSQL("CREATE TABLE [VERSION] ([APP_VERSION] INTEGER  NULL,[DB_VERSION] INTEGER  NULL)");
	}

}
