/*
 * Stores error log rows in a local SQLite file with a single LOG table and reads them back as
 * lists of string maps. Construction makes sure the file and table exist and opens a read-write
 * handle through the inner helper. Queries, inserts and deletes then go through that helper. The
 * helper and context sit in static fields, so all LogDB objects share one helper. Each data call
 * reopens a closed handle, and if the call throws, it reruns creation, reopens and retries once.
 */
package wellero.lib.android.logreport;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Vector;

public class LogDB
{
    private static LogDB         logDatabase = null;
    private static Context       context     = null;
    /**
     * Shared across instances; the constructor decides whether to replace it.
     */
    private static DataBaseHelper dbHelper = null;
    private static String dbName = "log.sqlite";
    
    public static final String LOG_TB    = "LOG";
    public static final String API_ID     = "api_id";
    public static final String ERR_CODE   = "error_code";
    public static final String ERR_TYPE   = "error_type";
    public static final String REQUEST = "request";
    public static final String RESPONSE = "response";
    public static final String CONN_TYPE = "connection_type";//GET/POST
    public static final String PARAMETER = "parameter";
    public static final String DATE = "cDate";
    public static final String TIME = "cTime";
    
	/**
	 * A new helper is built when none exists or when the current one reports an open handle; a
	 * helper whose handle is closed is kept. Creation runs before openDataBase because opening
	 * read-write without a create flag fails when the file is absent.
	 */
	LogDB(Context context) throws IOException
	{
		this.context = context;
		
		if (dbHelper == null || dbHelper.isOpen())
		{
			dbHelper = new DataBaseHelper(context, dbName);
			dbHelper.createDataBase();
			dbHelper.openDataBase();
		} 
	}
	
	public Vector<HashMap<String, String>> getDate()
	{
		// Grouping by cDate yields one row per distinct day, and each map holds only the cDate
		// key.
		Cursor c = dbHelper.query("SELECT cDate from LOG group by cDate");

		Vector<HashMap<String, String>> vDate = convertCursor2List(c);

		if (c != null)
		{
			c.close();
		}

		return vDate;
	}
	
	public Vector<HashMap<String, String>> getLog()
	{
		Cursor c = dbHelper.query("SELECT * from LOG");

		Vector<HashMap<String, String>> vLog = convertCursor2List(c);

		if (c != null)
		{
			c.close();
		}
		
		return vLog;
	}
	
	public Vector<HashMap<String, String>> getLog(String cDate)
	{
		// sqlEscapeString quotes the value. String.valueOf turns a null day into the text null, so
		// a null argument matches only rows whose cDate is that text.
		Cursor c = dbHelper.query("SELECT * from LOG where cDate="+DatabaseUtils.sqlEscapeString(String.valueOf(cDate)));

		Vector<HashMap<String, String>> vLog = convertCursor2List(c);

		if (c != null)
		{
			c.close();
		}
		
		return vLog;
	}
	
	public void deleteLog(String cDate)
	{
		// The returned count of removed rows is only logged.
		int result = dbHelper.delete(LOG_TB, "cDate="+DatabaseUtils.sqlEscapeString(String.valueOf(cDate)));
		Log.w("LogDB", "delete log : "+result);
	}
	
	public boolean isExistError(String api_id, String err_code, String err_type, String cDate)
	{
		boolean result = false;
		// A match needs all four values to be equal, so the same api, code and type on another day
		// counts as new.
		Cursor c = dbHelper.query("SELECT count(*) FROM LOG WHERE api_id="+DatabaseUtils.sqlEscapeString(String.valueOf(api_id))
				+" AND error_code="+DatabaseUtils.sqlEscapeString(String.valueOf(err_code))
				+" AND error_type="+DatabaseUtils.sqlEscapeString(String.valueOf(err_type))
				+" AND cDate="+DatabaseUtils.sqlEscapeString(String.valueOf(cDate)));
		
		// A null or empty cursor leaves the result false.
		if(c != null && c.moveToFirst())
		{
			int count = c.getInt(0);
			if(count <= 0)
			{
				result = false;
			}else{
				result = true;
			}
		}
		
		if (c != null)
		{
			c.close();
		}
		
		return result;
	} 

	public void addLog(String api_id, String err_code, String err_type, String request, String response,  String conn_type, String parameter, String cDate, String cTime)
	{
		ContentValues cv = new ContentValues();
		cv.put(LogDB.API_ID, api_id);
		cv.put(LogDB.ERR_CODE, err_code);
		cv.put(LogDB.ERR_TYPE, err_type);
		cv.put(LogDB.REQUEST, request);
		cv.put(LogDB.RESPONSE, response);
		cv.put(LogDB.CONN_TYPE, conn_type);
		cv.put(LogDB.DATE, cDate);
		cv.put(LogDB.TIME, cTime);
		// A null parameter leaves the column out of the insert, so the row stores SQL NULL there.
		if(parameter != null)
		{
			cv.put(LogDB.PARAMETER, parameter);
		}
		long result = dbHelper.insert(LOG_TB, cv);
		Log.w("LogDB", "add log : "+result);
	}
	
	/**
	 * Returns null for a null cursor and an empty vector when there are no rows. Otherwise it
	 * builds one map per row, from column name to that column's string value. A column that fails
	 * to read is left out of that row's map rather than stopping the walk.
	 */
	private Vector<HashMap<String, String>> convertCursor2List(Cursor c)
	{
		Vector<HashMap<String, String>> result = null;
		if (c != null)
		{			
			result = new Vector<HashMap<String, String>>();
			if (c.moveToFirst())
			{
				while (!c.isAfterLast())
				{
					String[] columnName = c.getColumnNames();
					HashMap<String, String> hm = new HashMap<String, String>();
					
					for (int j = 0; j < columnName.length; j++)
					{
						try{
							hm.put(columnName[j], c.getString(c.getColumnIndexOrThrow(columnName[j])));
						}catch (Exception e) {}
					}
					
					result.add(hm);
					c.moveToNext();
				}
			}
		}
		
		return result;
	}

	
	/**
	 * Owns the open SQLiteDatabase handle. The base class is given version 1 with empty onCreate
	 * and onUpgrade, so the LOG table is made by createLogTable instead.
	 */
	public class DataBaseHelper extends SQLiteOpenHelper
	{
		private String dbName = "";
		private SQLiteDatabase database = null;
		private final Context context;
		
		public DataBaseHelper(Context context, @SuppressWarnings("hiding") String dbname) 
		{
			super(context, dbname, null, 1);
			dbName = dbname;
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
		}
		
		/**
		 * True only when a handle exists and is still open.
		 */
		protected boolean isOpen() 
		{
			if(database == null || !database.isOpen()){
				return false;
			}else{
				return true;
			}
		}
		
		protected void deleteDatabase() 
		{
			try{
				if(database != null){
					database.close();
				}
				String fullPath = context.getDatabasePath(dbName).getAbsolutePath();
				File dbFile = new File(fullPath);
				if (dbFile.exists()) 
				{
					dbFile.delete();
				}
			}catch(Exception e){}
		}
		
		/**
		 * Acts only when checkDataBase finds no database. getReadableDatabase makes the empty file
		 * through the base class, then the table is created. Failures in table creation are
		 * swallowed, so callers cannot tell whether LOG exists.
		 */
		protected void createDataBase() throws IOException
		{		
			// check exist database
			boolean checkDatabase = checkDataBase();
			
			if (!checkDatabase) 
			{
				this.getReadableDatabase();
				try
				{
					createLogTable();
				}
				catch (Exception e)
				{
				}
			}
		}
		
		private void createLogTable() 
		{
			String fullPath = context.getDatabasePath(dbName).getAbsolutePath();

			try
			{
				// After the CREATE runs the handle is closed, so database is left pointing at a
				// closed handle and the next data call reopens it.
				database = this.getWritableDatabase();
				// open database first
				database = SQLiteDatabase.openDatabase(fullPath, null, SQLiteDatabase.OPEN_READWRITE);
				
				String create_log = "CREATE TABLE \"LOG\" (\"cDate\" TEXT DEFAULT (null) ,\"api_id\" TEXT,\"error_code\" TEXT,\"request\" TEXT,\"response\" TEXT,\"cTime\" TEXT DEFAULT (null) ,\"connection_type\" TEXT,\"parameter\" TEXT, \"error_type\" TEXT)";
				
				database.execSQL(create_log);
				if (database != null)
				{
					database.close();
				}
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}
		
		protected void reCopyDataBase() 
		{			
			createLogTable();
		}
		
		/**
		 * Reports the database as present when it opens read-only, or, if opening throws, when a
		 * file still exists at the path; only a missing file gives false.
		 */
		private boolean checkDataBase()
		{
			SQLiteDatabase checkDB = null;
			String fullPath = "";
			try 
			{	
				fullPath = context.getDatabasePath(dbName).getAbsolutePath();
				Log.e("DataBaseHelper", "fullPath = " + fullPath);
				
				checkDB = SQLiteDatabase.openDatabase(fullPath, null, SQLiteDatabase.OPEN_READONLY);
			} 
			catch (SQLiteException e) 
			{
				Log.w(getClass().getSimpleName(), e.getMessage());
			}

			if (checkDB != null) 
			{
				checkDB.close();	
			}
			else
			{
				File dbFile = new File(context.getDatabasePath(dbName).getAbsolutePath());
				if (dbFile.exists()) 
				{
					return true;
				}
				else
				{
					return false;
				}					
			}
			
			return checkDB != null ? true : false;
		}

		// copies the database file from the assets folder, then creates the table
		private void copyDataBase() throws IOException 
		{
			InputStream is = context.getAssets().open(dbName);

			String outPath = context.getDatabasePath(dbName).getAbsolutePath();
			
			OutputStream os = new FileOutputStream(outPath);

			byte[] buffer = new byte[1024];
			int length;
			while ((length = is.read(buffer)) > 0) 
			{
				os.write(buffer, 0, length);
			}

			os.flush();
			os.close();
			is.close();			
		
			createLogTable();
		}
		
		/**
		 * Opens without a create flag, so it throws when the file does not exist yet.
		 */
		protected void openDataBase() throws SQLException 
		{
			String myPath = context.getDatabasePath(dbName).getAbsolutePath();
			database = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
		}
		
		@Override
		public synchronized void close() 
		{
			if (database != null)
			{
				database.close();	
			}
			super.close();
		}
		
		// database manage
		public synchronized long insert(String table, ContentValues cv) 
		{
			try
			{
				if (database == null || !database.isOpen())
				{
					openDataBase();	
				}
				return database.insert(table, null, cv);
			} 
			catch (Exception e) 
			{
				try{
					createDataBase();
				}catch(IOException ioe){}
				openDataBase();
				return database.insert(table, null, cv);
			}
		}
		
		public synchronized long update(String table, ContentValues cv, String condition) 
		{					
			try
			{
				if (database == null || !database.isOpen())
				{
					openDataBase();	
				}
				return database.update(table, cv, condition, null);
			} 
			catch (Exception e) 
			{
				try{
					createDataBase();
				}catch(IOException ioe){}
				openDataBase();
				return database.update(table, cv, condition, null);
			}
		}

		public synchronized int delete(String table, String condition) 
		{
			try
			{
				if (database == null || !database.isOpen())
				{
					openDataBase();	
				}
				return database.delete(table, condition, null);
			} 
			catch (Exception e) 
			{
				try{
					createDataBase();
				}catch(IOException ioe){}
				openDataBase();
				return database.delete(table, condition, null);
			}
		}
		
		public synchronized Cursor query(String queryString)
		{
			try 
			{
				if (database == null || !database.isOpen())
				{
					openDataBase();	
				}
				return database.rawQuery(queryString, null);
			} 
			catch (Exception e) 
			{
				try{
				createDataBase();
				}catch(IOException ioe){}
				openDataBase();
				return database.rawQuery(queryString, null);
			}
		}
		
		/**
		 * Uses the current handle as is, without reopening, so it needs a handle left open by an
		 * earlier call.
		 */
		public void execSQL(String sql)
		{
			database.execSQL(sql);
		}
		
		public SQLiteDatabase getDatabase()
		{
			return database;
		}
		
		public void clearTable(String table)
		{
			database.execSQL("DELETE FROM " + table);
		}
		
		public void createTableVersion()
		{
			database.execSQL(
					"CREATE TABLE [VERSION] (" +
					"[APP_VERSION] INTEGER  NULL," +
					"[DB_VERSION] INTEGER  NULL)");
		}
	}
}
