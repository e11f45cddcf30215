/*
 * Static helpers that read and write boolean flags in a private preferences file named onepush. A
 * key that was never saved reads as false.
 */
package com.platform.onepush.service.tools;

import android.content.Context;

/**
 * Flags of the push service, kept in their own preferences file.
 */
public class OnePushSharedPreferences {
    private static final String FILE = "onepush";

    public static boolean readBoolean(Context context, String key)
    {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void saveBoolean(Context context, String key, boolean value)
    {
        // apply writes to disk in the background, but a read right after it already sees the new
        // value.
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
