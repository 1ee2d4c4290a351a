/*
 * Keeps a SQLite queue of texts waiting to be spoken. Each row in table speak holds an
 * autoincrement _id and the text in dis_say; insert appends a row, query reads the rows oldest
 * first, and del or delAll remove one row by id or every row.
 */
package com.elnerex.app.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 待播报的语音消息队列。
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "callno.db";
	private static final String TABLE = "speak";

	public DBHelper(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, dis_say TEXT)");
	}

	/**
	 * Empty, so a schema version above 1 would leave the existing table exactly as it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void insert(ContentValues values) {
		getWritableDatabase().insert(TABLE, null, values);
	}

	/**
	 * Returns every row ordered by _id, so rows come out in the order they were inserted; the
	 * caller owns the cursor and must close it.
	 */
	public Cursor query() {
		return getReadableDatabase().query(TABLE, null, null, null, null, null,
				"_id");
	}

	public void del(String id) {
		getWritableDatabase().delete(TABLE, "_id=?", new String[] { id });
	}

	public void delAll() {
		getWritableDatabase().delete(TABLE, null, null);
	}
}
