/*
 * An application class that keeps MultiDex support and adds only a static ApplicationInfo field,
 * with no extra startup work.
 */
package com.platform.main;

import android.content.pm.ApplicationInfo;

import androidx.multidex.MultiDexApplication;

public class MiApplication extends MultiDexApplication {

    public static ApplicationInfo info;

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
