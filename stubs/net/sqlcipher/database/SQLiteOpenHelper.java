// Stand-in for SQLCipher's Java API (net.sqlcipher): its native library cannot load here, so this
// helper opens the file through android.database.sqlite.SQLiteOpenHelper. The password is accepted
// and ignored: nothing is encrypted.
package net.sqlcipher.database;

import android.content.Context;

public abstract class SQLiteOpenHelper {
	private final android.database.sqlite.SQLiteOpenHelper helper;

	public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,
			final SQLiteDatabaseHook hook) {
		// The factory argument is dropped here, since null is passed on, unlike SQLCipher, whose
		// helper opens the database with the factory it is given.
		helper = new android.database.sqlite.SQLiteOpenHelper(context, name, null, version) {
			@Override
			public void onConfigure(android.database.sqlite.SQLiteDatabase db) {
				if (hook != null) {
					SQLiteDatabase wrapped = new SQLiteDatabase(db);
					hook.preKey(wrapped);
					hook.postKey(wrapped);
				}
			}

			@Override
			public void onCreate(android.database.sqlite.SQLiteDatabase db) {
				SQLiteOpenHelper.this.onCreate(new SQLiteDatabase(db));
			}

			@Override
			public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
				SQLiteOpenHelper.this.onUpgrade(new SQLiteDatabase(db), oldVersion, newVersion);
			}
		};
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	public synchronized SQLiteDatabase getWritableDatabase(String password) {
		return new SQLiteDatabase(helper.getWritableDatabase());
	}

	public synchronized SQLiteDatabase getReadableDatabase(String password) {
		return new SQLiteDatabase(helper.getReadableDatabase());
	}

	public synchronized void close() {
		helper.close();
	}
}
