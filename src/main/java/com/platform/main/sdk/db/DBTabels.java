package com.platform.main.sdk.db;

/**
 * Table of the delayed-order database; columns in the order DatabaseHelper reads them.
 */
public class DBTabels {
	public static final String UserInfoTable = "CREATE TABLE IF NOT EXISTS DJOrder ("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "Count INTEGER, "
			+ "Orderid TEXT, "
			+ "PayType TEXT, "
			+ "ProductId TEXT, "
			+ "ProductPrice TEXT)";
}
