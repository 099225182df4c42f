/*
 * Opens the SQLite file "advideo.db" at schema version 1 and defines the single downloads table
 * that DownloadDao reads and writes by these same column names.
 */
package com.drararo.advideo.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drararo.advideo.util.Logger;

class DbHelper extends SQLiteOpenHelper {

	DbHelper(Context context) {
		super(context, "advideo.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE downloads ("
				+ "_id INTEGER PRIMARY KEY,"
				+ "url TEXT,"
				+ "file TEXT,"
				+ "download_size INTEGER,"
				+ "total_size INTEGER,"
				+ "mode INTEGER," + " network_info TEXT,"
				+ " state INTEGER," + " eTag TEXT "
				+ ");";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		System.out.println("onUpdate database");
		Logger.log("android__log", "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		// Any version change drops the table before recreating it, so every stored download row is
		// lost.
		db.execSQL("DROP TABLE IF EXISTS downloads");
		onCreate(db);
	}
}
