// Stand-in for SQLCipher's Java API (net.sqlcipher): its native library cannot load here. With no
// encryption there is no key step; the hook runs when the database is opened.
package net.sqlcipher.database;

public interface SQLiteDatabaseHook {
	void preKey(SQLiteDatabase database);

	void postKey(SQLiteDatabase database);
}
