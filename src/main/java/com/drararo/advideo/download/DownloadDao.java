/*
 * Persists download records in the downloads table by copying fields between a DownloadInfo and
 * one row, with rows identified by the pair of url and file. DownloadManager builds the records it
 * passes in from its tasks.
 */
package com.drararo.advideo.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Each call opens the database and closes it before returning; the calls run one at a time, since
 * they share the helper's database.
 */
class DownloadDao {

	private DbHelper helper;

	public DownloadDao(Context context) {
		helper = new DbHelper(context);
	}

	/**
	 * Returns every row, in whatever order SQLite yields them, as a raw List of DownloadInfo; an
	 * empty table gives an empty list.
	 */
	public synchronized List queryAll() {
		List list = new ArrayList();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("downloads", null, null, null, null, null,
				null);
		while (cursor.moveToNext()) {
			DownloadInfo info = new DownloadInfo();
			info.url = (cursor.getString(cursor.getColumnIndex("url")));
			info.path = (cursor.getString(cursor.getColumnIndex("file")));
			// Columns and fields do not line up by name: download_size fills flags and
			// network_info fills mimeType, the same pairing insert and update use.
			info.flags = (cursor.getInt(cursor.getColumnIndex("download_size")));
			info.totalSize=((cursor.getInt(cursor.getColumnIndex("total_size"))));
			info.mode=(cursor.getInt(cursor.getColumnIndex("mode")));
			info.mimeType=(cursor.getString(cursor.getColumnIndex("network_info")));
			info.state=((cursor.getInt(cursor.getColumnIndex("state"))));
			info.eTag=(cursor.getString(cursor.getColumnIndex("eTag")));
			list.add(info);
		}
		cursor.close();
		db.close();
		return list;
	}

	public synchronized void insert(DownloadInfo info) {
		Logger.log("---------addDownloadRecord");
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("url", info.url);
		cv.put("file", info.path);
		cv.put("download_size", info.flags);
		cv.put("total_size", info.totalSize);
		cv.put("mode", info.mode);
		cv.put("network_info", info.mimeType);
		cv.put("state", info.state);
		cv.put("eTag", info.eTag);
		// SQLiteDatabase.insert returns -1 on failure; the row id is only logged, and the caller
		// gets no result.
		long rowId=db.insert("downloads", null, cv);
		Logger.log("insert rowId == " + rowId);
		db.close();
	}

	public synchronized void delete(DownloadInfo info) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Removes every row whose url and file both match; with no match nothing changes.
		db.delete("downloads", "url = ? and file = ?",new String[] { info.url, info.path });
		db.close();
	}

	public synchronized void update(DownloadInfo info) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("url", info.url);
		cv.put("file", info.path);
		cv.put("download_size", info.flags);
		cv.put("total_size", info.totalSize);
		cv.put("mode", info.mode);
		cv.put("network_info", info.mimeType);
		cv.put("state", info.state);
		cv.put("eTag", info.eTag);
		// Rewrites all columns, url and file included, of every row matching the record's url and
		// file; a record never inserted updates zero rows.
		db.update("downloads", cv, "url = ? and file = ?", new String[] {
				info.url, info.path });
		db.close();
	}
}
