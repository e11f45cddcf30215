package com.platform.main.sdk.haina;

public class HainaDBTabels {
	// Column order is the one the readers use: 0 id, 1 timestamp, 2 Url, 3 AppID, 4 Content, 5 Sign.
	public static final String UserInfoTable = "CREATE TABLE IF NOT EXISTS HainaDB ("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "timestamp TEXT, "
			+ "Url TEXT, "
			+ "AppID TEXT, "
			+ "Content TEXT, "
			+ "Sign TEXT)";
}
