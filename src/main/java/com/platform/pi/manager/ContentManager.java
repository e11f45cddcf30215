package com.platform.pi.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

/**
 * Holds the context the pi samplers read from; PIHelper sets it up.
 */
public class ContentManager {
    private static final ContentManager instance = new ContentManager();
    private Context context = null;

    public static ContentManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    /**
     * The pid of the running process named packageName; this process's pid when it is not listed.
     */
    public int getPidByPackageName(String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (packageName.equals(info.processName)) {
                    return info.pid;
                }
            }
        }
        return Process.myPid();
    }
}
