/*
 * Holds the single SQLiteDatabase connection that DBHelper uses and exposes thin package-level
 * wrappers for queries, writes and transactions. The instance is created lazily by getInstance,
 * and one of the two init methods must run before the wrappers are used, since each of them
 * dereferences db. init(String) opens a database file directly, while the Context-based init goes
 * through an SQLiteOpenHelper that creates the tables from the supplied Table list and drops and
 * recreates them when the version rises.
 */
package com.dorvidex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.SystemClock;
import android.util.Log;

import com.dorvidex.database.model.Table;

import java.util.ArrayList;

public class DatabaseManager {

	private static final String TAG = "DatabaseManager";

	private SQLiteDatabase db;
	private static DatabaseManager instance;
	private ArrayList<Table> tableList;
	/**
	 * Remembered by init(String) so that getColumnNames can reopen the same file if db is still
	 * null.
	 */
	private String mdatabasepath;

	protected DatabaseManager() {

	}

	/**
	 * Created on the first call and shared afterwards; isAvailable reports only whether this has
	 * happened, not whether a database is open.
	 */
	public static DatabaseManager getInstance() {
		if (instance == null) {
			instance = new DatabaseManager();
		}
		return instance;
	}

	public void init(String str) {
		this.mdatabasepath = str;
		Log.d(TAG, "Database Path: " + str);
		Log.d(TAG, "db: " + db);
		// A previous connection that is still open is closed before the new one replaces it.
		if (db != null) {
			Log.d(TAG, "db.isOpen: " + db.isOpen());
			if (db.isOpen()) {
				db.close();
			}
		}
		db = SQLiteDatabase.openOrCreateDatabase(str, null);

	}

	/**
	 * Unlike init(String), this path neither records mdatabasepath nor closes an earlier db.
	 */
	public void init(Context context, ArrayList<Table> tables, String databaseName, int databaseVersion) {
		this.tableList = tables;
		DatabaseHelper helper = new DatabaseHelper(context, databaseName, null, databaseVersion);
		db = helper.getWritableDatabase();
	}

	private class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			if (tableList != null) {
				for (Table table : tableList) {
					try {
						// Each table is created separately, so a failing CREATE is logged and the
						// remaining tables are still created.
						db.execSQL(table.getCreateQuery());
					} catch (Exception e) {
						Log.e(TAG, "Can not create table " + table.getTableName());
					}
				}
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.v(TAG,
					"Upgrading from version " + oldVersion + " to "
							+ newVersion + ", which will destroy all old data");
			if (tableList != null) {
				for (Table table : tableList) {
					try {
						// Every listed table is dropped and then recreated by onCreate, so all
						// stored rows are lost whenever the version number increases.
						db.execSQL("DROP TABLE IF EXISTS " +
								table.getTableName());
					} catch (Exception e) {
						Log.e(TAG, "Can not drop table " + table.getTableName());
					}
				}
				// recreate the dropped tables with the new schema
				onCreate(db);
			}
		}
	}

	Cursor getRecords(String tableName, String[] cols, String selection, String[] selectionArgs) {
		return db.query(tableName, cols, selection, selectionArgs, null, null, null);
	}

	Cursor getRecords(boolean distinct, String tableName, String[] cols, String selection, String[] selectionArgs, String orderBy, String limit) {
		String groupBy=null;
		String having = null;		
		return db.query(distinct, tableName, cols, selection, selectionArgs, groupBy, having, orderBy, limit);
	}

	Cursor getColumnNames(String tableName) {
		if (db == null) {
			init(this.mdatabasepath);
			Log.d(TAG, "getColumnNames: db == null");
		}
		if (!db.isOpen()) {
			int mrl=500;
			Log.d(TAG, "databaseb not open yet waiting " + mrl + " miliseconds then trying");
			SystemClock.sleep(mrl);
		}
		
		return db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
	}

	void beginTransaction() {
		db.beginTransaction();
		Log.d(TAG, "begin transaction");
	}

	void endTransaction() {
		db.endTransaction();
		Log.d(TAG, "end transaction");
	}

	void setTransactionSuccessful() {
		db.setTransactionSuccessful();
		Log.d(TAG, "transaction successful");
	}

	int update(String tableName, ContentValues contentValues, String whereClause, String[] whereArgs) {
		return db.update(tableName, contentValues, whereClause, whereArgs);
	}

	long insert(String tableName, ContentValues contentValues) {
		// Passing null as nullColumnHack; a failed insert comes back as -1, which DBHelper checks.
		return db.insert(tableName, null, contentValues);

	}

	int delete(String tableName, String whereClause, String[] whereArgs) {
		return db.delete(tableName, whereClause, whereArgs);
	}

	Cursor executeRawQuery(String query, String[] arg) {
		return db.rawQuery(query, arg);
	}
	
	public boolean databaseExist(String DB_FULL_PATH) {
		SQLiteDatabase checkDB = null;
		try {
			// Opens read-write and closes at once; a missing or unopenable file raises
			// SQLiteException, which yields false.
			checkDB = SQLiteDatabase.openDatabase(DB_FULL_PATH, null, SQLiteDatabase.OPEN_READWRITE);
			checkDB.close();
			return true;
		} catch (SQLiteException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public static boolean isAvailable(){
		return (instance!=null);
	}

}
