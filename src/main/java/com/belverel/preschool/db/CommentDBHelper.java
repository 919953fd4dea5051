/*
 * Stores one row of profile-style text fields per uid in the "comment_table" table of the
 * "nick.db" SQLite file, and reads it back by uid. getDbInstance hands out one shared helper,
 * whose constructor opens a writable handle eagerly and swallows any failure, so each query method
 * reopens lazily when db is still null. Db_comment_save and Db_getComment both lock on the class
 * object, check sqlite_master for the table, then run a parameterized query on uid. The save path
 * acts as an upsert: update when a row with the uid exists, insert otherwise.
 */
package com.belverel.preschool.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belverel.preschool.utils.LogHepler;

@SuppressLint("UseSparseArrays")
public class CommentDBHelper extends SQLiteOpenHelper {

	/**
	 * Column names. uid is the lookup key, but the schema puts no unique constraint on it, so one
	 * row per uid holds only while rows are written through Db_comment_save.
	 */
	private final static String COMMENT_TABLE = "comment_table";
	private final static String _ID = "_id";
	private final static String comment_uid = "uid";
	private final static String comment_nick_name = "nick_name";
	private final static String comment_icon_url = "icon_url";
	private final static String comment_icon_update = "icon_update";
	private final static String comment_info= "info";
	private final static String comment_type = "type";

	
	private static final String dbname = "nick.db";		

	public static String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public static String DATE_FORMAT2 = "yyyy-MM-dd";
	
	public static final int afterDayNum = 3;

	private static final int version = 1;

	/**
	 * Cached handle shared by all methods; it is null when the constructor's open failed or the
	 * four-argument constructor was used.
	 */
	private SQLiteDatabase db;
	/**
	 * Process-wide instance created by getDbInstance.
	 */
	private static CommentDBHelper DbHelper;

	
	
	/**
	 * Does not open db, so db stays null until a query method opens it lazily.
	 */
	public CommentDBHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory, int version) {
		super(context, name, cursorFactory, version);
	}

	public CommentDBHelper(Context context) {
		super(context, dbname, null, version);
		LogHepler.d("CommentDBHelper", "context: " + context);
		try {
			db = getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized so two first callers cannot build two helpers. Once the instance exists, the
	 * context passed to later calls is ignored.
	 */
	public static synchronized CommentDBHelper getDbInstance(Context context) {
		if (DbHelper == null) {
			DbHelper = new CommentDBHelper(context);
		}
		return DbHelper;
	}
	
	/**
	 * "if not exists" makes a repeated call on an existing database do nothing.
	 */
	public void CreateTable_Comment(SQLiteDatabase sqLiteDatabase) {
		String CommentTable = "create table if not exists " + COMMENT_TABLE + "(" + _ID + " integer primary key autoincrement,"
				+ comment_uid + " text," + comment_nick_name + " text," + comment_icon_url + " text," + comment_icon_update + " text,"
				+ comment_info + " text," + comment_type + " text" + ")";
		sqLiteDatabase.execSQL(CommentTable);
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		CreateTable_Comment(sqLiteDatabase);
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVer, int newVer) {

	}

	// Open database
	public void openDB() {
		// Reopens only a handle that exists but was closed; a null db is left for the query
		// methods to open.
		if ((db != null) && (!db.isOpen())) {
			db = this.getWritableDatabase();
		}
	}

	// Close database
	public void closeDB() {
		if (db != null) {
			db.close();
		}
		// Also releases the handle SQLiteOpenHelper keeps for itself.
		close();
	}
	
	/**
	 * Returns 0 when the table is missing. Otherwise it returns update's affected-row count when
	 * the uid is found, or insert's new row id (-1 on insert failure). Example: saving uid "a"
	 * into an empty table inserts and returns row id 1; saving "a" again updates and returns 1
	 * matching row.
	 */
	public long Db_comment_save(usercomment dbcomment) {
		// Same lock as Db_getComment, so a save and a read never interleave, even across helper
		// instances.
		synchronized (CommentDBHelper.class) {
			long flag = 0;
			if (!tableIsExist(COMMENT_TABLE)) {
				return flag;
			}
			if (db == null) {
				db = getWritableDatabase();
			}
			String userId = dbcomment.getUid();
			LogHepler.d("tata", "userId to query: " + userId);
			Cursor cursor = db.rawQuery("select * from " + COMMENT_TABLE + " where " + comment_uid + " = ?", new String[] { userId });
			
			ContentValues contentValues = new ContentValues();
			contentValues.put(comment_uid, dbcomment.getUid());
			contentValues.put(comment_nick_name, dbcomment.getNickName());
			contentValues.put(comment_icon_url, dbcomment.getIconUrl());
			contentValues.put(comment_icon_update, dbcomment.getIconUpdate());
			contentValues.put(comment_info, dbcomment.getInfo());
			contentValues.put(comment_type, dbcomment.getType());
			// Only checks whether any row matched; if several rows share the uid, update rewrites
			// all of them and returns their count.
			if (cursor.moveToNext()) {
				flag = db.update(COMMENT_TABLE, contentValues, comment_uid + " = ?", new String[] { userId });
			} else {
				flag = db.insert(COMMENT_TABLE, null, contentValues);
			}
			if (cursor != null) {
				cursor.close();
			}
			return flag;
		}
	}

	/**
	 * Returns null when the table is missing or no row has the uid. When several rows match, only
	 * the first is read.
	 */
	public usercomment Db_getComment(String im_uid) {
		synchronized (CommentDBHelper.class) {
			usercomment data = null;
			if (!tableIsExist(COMMENT_TABLE)) {
				return data;
			}
			if (db == null) {
				db = getWritableDatabase();
			}
			String sql = "select * from " + COMMENT_TABLE + " where " + comment_uid + " = ?";
			Cursor cursor = db.rawQuery(sql, new String[] { im_uid });

			if (cursor.moveToNext()) {
				data = new usercomment();
				data.setUid(cursor.getString(cursor.getColumnIndex(comment_uid)));
				data.setNickName(cursor.getString(cursor.getColumnIndex(comment_nick_name)));
				data.setIconUrl(cursor.getString(cursor.getColumnIndex(comment_icon_url)));
				data.setIconUpdate(cursor.getString(cursor.getColumnIndex(comment_icon_update)));
				data.setInfo(cursor.getString(cursor.getColumnIndex(comment_info)));
				data.setType(cursor.getString(cursor.getColumnIndex(comment_type)));
			}
			cursor.close();
			return data;
		}
	}
	
	

	/**
	 * Counts sqlite_master entries of type 'table' with the trimmed name; a null name or a zero
	 * count gives false.
	 */
	private boolean tableIsExist(String tabName) {
		boolean result = false;
		if (tabName == null) {
			return result;
		}

		if (db == null) {
			db = getWritableDatabase();
		}
		String sql = "select count(*) asc from sqlite_master where type ='table' and name ='" + tabName.trim() + "'";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToNext()) {
			int count = cursor.getInt(0);
			if (count > 0) {
				result = true;
			}
		}

		if (cursor != null) {
			cursor.close();
		}
		return result;
	}
}
