package com.platform.main.sdk.save;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The game's string key-value store on SharedPreferences. A missing key reads "".
 */
public class BTUserDefault {
	private static final String PREFS_FILE = "BTUserDefault";

	private final SharedPreferences.Editor editor;
	private final SharedPreferences prefs;

	public BTUserDefault(Context context) {
		prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		editor = prefs.edit();
	}

	public String getStringForKey(String key) {
		return prefs.getString(key, "");
	}

	public void setStringForKey(String key, String value) {
		editor.putString(key, value).apply();
	}

	/** Writes what is kept to storage before it returns. */
	public void flush() {
		editor.commit();
	}
}
