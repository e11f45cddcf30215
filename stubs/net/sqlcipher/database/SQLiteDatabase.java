// Stand-in for SQLCipher's Java API (net.sqlcipher): its native library cannot load here, so this
// class hands each call on to android.database.sqlite.SQLiteDatabase, with no encryption.
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;

public class SQLiteDatabase {
	public interface CursorFactory {
	}

	private final android.database.sqlite.SQLiteDatabase db;

	SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
		this.db = db;
	}

	// SQLCipher loads its native library here; there is none to load.
	public static void loadLibs(Context context) {
	}

	public void execSQL(String sql) {
		try {
			db.execSQL(sql);
		} catch (android.database.SQLException e) {
			throw new SQLException(e.getMessage());
		}
	}

	// Plain SQLite ignores the unknown cipher pragmas.
	public void rawExecSQL(String sql) {
		execSQL(sql);
	}

	public boolean isReadOnly() {
		return db.isReadOnly();
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		return db.insert(table, nullColumnHack, values);
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		return db.delete(table, whereClause, whereArgs);
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return new Cursor(db.rawQuery(sql, selectionArgs));
	}
}
