// Stand-in for SQLCipher's Java API (net.sqlcipher): its native library cannot load here, so this
// cursor wraps the one android.database.sqlite returns.
package net.sqlcipher;

import android.database.CursorWrapper;

public class Cursor extends CursorWrapper {
	public Cursor(android.database.Cursor cursor) {
		super(cursor);
	}
}
