// Stand-in for SQLCipher's Java API (net.sqlcipher): its native library cannot load here, so these
// classes hand each call on to android.database.sqlite, with no encryption.
package net.sqlcipher;

public class SQLException extends RuntimeException {
	public SQLException(String error) {
		super(error);
	}
}
