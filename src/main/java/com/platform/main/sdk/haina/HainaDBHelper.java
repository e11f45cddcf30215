/*
 * Keeps report entries in an unencrypted SQLite file named from the package name with a fixed
 * suffix, using HainaDBTabels.UserInfoTable for the table. Content is Base64-encoded on insert and
 * decoded on read, while timestamp, Url, AppID and Sign are stored as given. The insert, delete
 * and query methods are synchronized on the helper, and each one opens the database, does one
 * operation and closes it. Failures are caught without logging, so callers learn of them only
 * through a null or short result.
 */
package com.platform.main.sdk.haina;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import java.util.Vector;

import newsdk.base.BTLog;

/**
 * SQLite帮助类
 *
 */
public class HainaDBHelper extends SQLiteOpenHelper {
	/** Base64编解码标志 */
	private static final int BASE64_FLAG = Base64.DEFAULT;
	private static final String TAG = "HainaDBHelper";

	private static final int Version = 1; // 数据库版本号

	public HainaDBHelper(Context context) {
		super(context, context.getPackageName() + ".haina_track.db", null, Version);
		// Called from the constructor; any error from opening the database or running the
		// statement is ignored, so construction does not fail here.
		createData();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(HainaDBTabels.UserInfoTable);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 此处没有升级时的操作
	}
	/**
	 * 创建数据表
	 */
	public void createData() {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			db.execSQL(HainaDBTabels.UserInfoTable);
			BTLog.i(TAG, "数据库:createData");
		} catch (Exception e) {
		}
	}

	/**
	 * 向数据库插入一条记录
	 *
	 */
	public synchronized void insertData(HainaBean bean) {

		// getContent must not be null: the encoding happens before the try block, so a null
		// content throws to the caller.
		String en_Content = Base64.encodeToString(bean.getContent().getBytes(), BASE64_FLAG);
		ContentValues values = new ContentValues();
		values.put("timestamp", bean.getTimestamp());
		values.put("Url", bean.getUrl());
		values.put("AppID", bean.getAppid());
		values.put("Content", en_Content);
		values.put("Sign", bean.getSign());
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			db.insert("HainaDB", null, values);

			db.close();
		} catch (Exception e) {
		}

	}

	/**
	 * 删除数据库中一条记录
	 *
	 */
	public synchronized void deleteData(String timestamp) {
		// Rows are matched by timestamp, so every row sharing that timestamp is removed, not just
		// one.
		String whereClause = "timestamp=?";
		String[] whereArgs = { String.valueOf(timestamp) };
		try {
			SQLiteDatabase db = this.getWritableDatabase();

			db.delete("HainaDB", whereClause, whereArgs);

			db.close();
		} catch (Exception e) {
		}

	}

	/**
	 * 查询数据库第一条记录
	 *
	 */
	public synchronized HainaBean queryFirstData() {
		HainaBean bean = null;
		Cursor cursor = null;

		try {
			SQLiteDatabase db = this.getReadableDatabase();

			// With no ordering given, the first row is whichever one SQLite returns first; column
			// 4 holds the encoded content and column 5 holds Sign.
			cursor = db.query("HainaDB", null, null, null, null, null, null);

			if (cursor != null && cursor.moveToFirst()) {
				String de_Content = new String(Base64.decode(cursor.getString(4), BASE64_FLAG));

				bean = new HainaBean();
				bean.setId(cursor.getInt(0));
				bean.setTimestamp(cursor.getString(1));
				bean.setUrl(cursor.getString(2));
				bean.setAppid(cursor.getString(3));
				bean.setContent(de_Content);
				bean.setSign(cursor.getString(5));
			}

			db.close();
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return bean;
	}

	public synchronized Vector<HainaBean> queryAllData() {
		Vector<HainaBean> v = new Vector<HainaBean>();
		Cursor cursor = null;

		try {
			SQLiteDatabase db = this.getReadableDatabase();

			cursor = db.query("HainaDB", null, null, null, null, null, null);

			if (cursor != null && cursor.moveToFirst()) {
				do {

					String de_Content = new String(Base64.decode(cursor.getString(4), BASE64_FLAG));

					HainaBean bean = new HainaBean();
					bean.setId(cursor.getInt(0));
					bean.setTimestamp(cursor.getString(1));
					bean.setUrl(cursor.getString(2));
					bean.setAppid(cursor.getString(3));
					bean.setContent(de_Content);
					bean.setSign(cursor.getString(5));
					v.add(bean);

				} while (cursor.moveToNext() && v.size() < 10);
			}

			db.close();
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		BTLog.i(TAG, "查找全部个数:" + v.size());
		return v;
	}

}
