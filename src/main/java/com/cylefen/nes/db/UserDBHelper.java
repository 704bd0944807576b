/*
 * Keeps one player record in a one-table SQLite database, "user.db", with an id, a device
 * identifier, a point balance and a last play time. initUser seeds a row through insertUser.
 * queryUser reads the rows back into a User, and updateUser overwrites the row whose ROWID is 1.
 * Each method gets the database through getDB, which opens it writable. queryUser and updateUser
 * close the database when they finish, while insertUser leaves it open.
 */
package com.cylefen.nes.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.cylefen.nes.entry.User;
import com.cylefen.nes.utils.ApplicationConstant;

public class UserDBHelper extends SQLiteOpenHelper {

	/**
	 * Schema version given to SQLiteOpenHelper; onUpgrade runs only when this number is raised
	 * above the stored one.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "user.db";

	private static final String TABLE_NAME = "t_user";
	private static final String USER_ID = "user_id";
	private static final String USER_IMEI = "user_imei";
	private static final String USER_POINTS = "user_points";
	private static final String LAST_PLAY_DATE = "last_play_date";
	private Context context;

	/**
	 * The table has no primary key or constraints, so each insert adds a row and rows differ only
	 * by SQLite's implicit ROWID.
	 */
	private static final String SQL_TABLE_CREATE = "CREATE TABLE " + TABLE_NAME
			+ " (" + USER_ID + " INTEGER," + USER_IMEI + " TEXT,"
			+ USER_POINTS + " INTEGER," + LAST_PLAY_DATE + " LONG);";

	public UserDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	/**
	 * SQLiteOpenHelper calls this only when the database file does not exist yet, on the first
	 * getWritableDatabase.
	 */
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_TABLE_CREATE);
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// if user table update here

	}

	public void insertUser(User user) {
		ContentValues cv = new ContentValues();
		cv.put(USER_ID, user.getUserId());
		cv.put(USER_IMEI, user.getUserIMEI());
		cv.put(USER_POINTS, user.getPoints());
		cv.put(LAST_PLAY_DATE, user.getLastPlayDate());
		getDB().insert(TABLE_NAME, null, cv);
	}

	/**
	 * Copies every row into the same User, so the last row's values win. With no rows it returns a
	 * new User with default fields. Indexes 0 to 3 follow the SELECT column order.
	 */
	public User queryUser() {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		sql.append(USER_ID + ",");
		sql.append(USER_IMEI + ",");
		sql.append(USER_POINTS + ",");
		sql.append(LAST_PLAY_DATE + " ");
		sql.append("FROM ");
		sql.append(TABLE_NAME);
		SQLiteDatabase db = getDB();
		Cursor cursor = null;
		User user = new User();
		try {
			cursor = db.rawQuery(sql.toString(), new String[] {});
			while (cursor.moveToNext()) {
				user.setUserId(cursor.getInt(0));
				user.setUserIMEI(cursor.getString(1));
				user.setPoints(cursor.getInt(2));
				user.setLastPlayDate(cursor.getLong(3));
			}
		} catch (Exception e) {
			// Query errors are logged and not rethrown, so the caller still gets the default or
			// partly filled User.
			Log.e("get allGame's info failed!", e.getMessage());
		} finally {
			try {
				if (cursor != null) {
					cursor.close();
				}
				db.close();
			} catch (Exception e) {
				Log.e("database close failed!", e.getMessage());
			}
		}
		return user;
	}

	public void updateUser(User user) {
		SQLiteDatabase db = null;
		try {
			ContentValues cv = new ContentValues();
			cv.put(USER_ID, user.getUserId());
			cv.put(USER_IMEI, user.getUserIMEI());
			cv.put(USER_POINTS, user.getPoints());
			cv.put(LAST_PLAY_DATE, user.getLastPlayDate());
			db = getDB();
			// Targets ROWID 1, the first row inserted, such as the one initUser creates. If that
			// row is absent, nothing changes.
			db.update(TABLE_NAME, cv, "ROWID=?",
					new String[] { String.valueOf(1) });
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Throws NullPointerException if the helper returns no database.
	 */
	private SQLiteDatabase getDB() throws NullPointerException {
		SQLiteDatabase db = this.getWritableDatabase();
		if (null == db) {
			throw new NullPointerException("db can't be initialized");
		}
		return db;
	}

	/**
	 * Seeds the starting record: id 0, 10 points, the identifier from ApplicationConstant and a
	 * last play time of 0.
	 */
	public void initUser() {
		User user = new User();
		user.setUserId(0);
		user.setPoints(10);
		user.setUserIMEI(ApplicationConstant.MOBILE_PHONE_IMEI);
		user.setLastPlayDate(0);
		this.insertUser(user);
	}

}
