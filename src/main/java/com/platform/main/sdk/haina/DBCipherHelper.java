package com.platform.main.sdk.haina;

import android.content.Context;
import android.util.Log;

import java.io.File;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteOpenHelper;

import newsdk.base.BTLog;

public class DBCipherHelper extends SQLiteOpenHelper {
	public final static String DB_PWD = "YOUR_DB_PASSWORD";
	private static final String TAG = "DBCipherHelper";

	private static final int DB_VERSION = 4; // 数据库版本号

	public DBCipherHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context, name, factory, version, new SQLiteDatabaseHook()
		{
			@Override
			public void preKey(SQLiteDatabase database)
			{
			}

			@Override
			public void postKey(SQLiteDatabase database)
			{
				BTLog.i(TAG, "PRAGMA cipher_migrate;");
				database.rawExecSQL("PRAGMA cipher_migrate;");
			}
		});

		// 加载so库
		SQLiteDatabase.loadLibs(context);
	}

	public DBCipherHelper(Context context)
	{
		this(context, context.getPackageName() + ".haina_track.sqlcipher.db", null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// A failure to create the table is logged and not thrown, so opening the database still
		// succeeds.
		try {
			db.execSQL(HainaDBTabels.UserInfoTable);
			BTLog.i(TAG, "生成数据库");
		} catch (SQLException e) {
			BTLog.e(TAG, "onCreate haina_track.sqlcipher.db Error: " + e.toString());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void deleteDatabase(Context context) {
		try {
			// The open connection is closed first, so the next use opens a new file. Only the
			// default-named file and its journals are removed. Instances built with another name
			// are not affected.
			close();
			File f = context.getDatabasePath(context.getPackageName() + ".haina_track.sqlcipher.db");
			BTLog.i(TAG, "删除数据库文件:" + f.getAbsolutePath());
			if (f.exists()) {
				boolean r = context.deleteDatabase(f.getName());
				BTLog.i(TAG, "删除数据库文件结果:" + r);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "deleteDatabase Error: " + e.toString());
		}
	}
}
