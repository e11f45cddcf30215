/*
 * Queues report entries in the encrypted database. insertData writes timestamp, Url, AppID and
 * Base64-encoded Content, queryAllData returns at most ten rows, and deleteData removes one row by
 * id. The three methods are synchronized on the manager, and each open passes
 * DBCipherHelper.DB_PWD. When an insert or a query throws, the whole database file is deleted, so
 * the queued rows are lost and the next call creates a new file.
 */
package com.platform.main.sdk.haina;

import android.content.ContentValues;
import android.content.Context;
import android.util.Base64;

import java.util.Vector;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import newsdk.base.BTLog;

public class DBCipherManager {
	private Context context = null;
	private DBCipherHelper dbHelper;
	private static final String TAG = "HainaReport";

	public DBCipherManager(Context context) {
		super();
		this.context = context;
		dbHelper = new DBCipherHelper(this.context
				.getApplicationContext());
	}

	public synchronized long insertData(HainaBean haina_item) {
		// Stays -1 when the database is read-only or any step throws; insert itself also returns
		// -1 when the row cannot be written.
		long id = -1;
		try {
			String en_Content = Base64.encodeToString(haina_item.getContent()
					.getBytes(), Base64.DEFAULT);
			SQLiteDatabase db = dbHelper
					.getWritableDatabase(DBCipherHelper.DB_PWD);
			ContentValues cv = new ContentValues();
			cv.put("timestamp",
					haina_item.getTimestamp());

			cv.put("Url", haina_item.getUrl());

			cv.put("AppID", haina_item.getAppid());

			cv.put("Content", en_Content);

			if (!db.isReadOnly()) {
				id = db.insert("HainaDB", null, cv);
			}
		} catch (Exception e) {
			e.printStackTrace();
			dbHelper.deleteDatabase(this.context);
		}
		return id;
	}

	/**
	 * The id is bound as text against the id column; a failure is only printed and, unlike in the
	 * other two methods, does not delete the database.
	 */
	public synchronized void deleteData(String id) {
		try {
			StringBuffer whereSql = new StringBuffer();
			whereSql.append("id").append(" = ?");
			SQLiteDatabase db = dbHelper
					.getWritableDatabase(DBCipherHelper.DB_PWD);

			if (!db.isReadOnly()) {
				db.delete("HainaDB",
						whereSql.toString(), new String[] { id });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	public synchronized Vector<HainaBean> queryAllData() {
		Vector<HainaBean> v = new Vector<HainaBean>();
		Cursor c = null;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase(DBCipherHelper.DB_PWD);
			// With no ORDER BY, each call returns up to ten rows in the order SQLite yields them;
			// columns 0 to 4 are read as id, timestamp, Url, AppID and encoded Content.
			c = db.rawQuery("select * from "
					+ "HainaDB" + " limit 10", null);
			while (c.moveToNext()) {
				String content = new String(Base64.decode(c.getString(4),
						Base64.DEFAULT));
				HainaBean ib = new HainaBean();
				ib.setId(c.getInt(0));
				ib.setTimestamp(c.getString(1));
				ib.setUrl(c.getString(2));
				ib.setAppid(c.getString(3));
				ib.setContent(content);
				v.add(ib);
				BTLog.d(TAG, "查找:" + ib.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			dbHelper.deleteDatabase(this.context);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		if (v.size() > 0) {

			BTLog.d(TAG, "找到数据个数:" + v.size());
		}
		return v;
	}

}
