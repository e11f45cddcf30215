/*
 * Shows pushes from the server through OnePushLocalNotification.show, using one fixed tag and the
 * default sound. init must run before show, because show uses the stored context.
 */
package com.platform.onepush.service.notification;

import android.content.Context;

/**
 * Shows each push that UDPClient receives from the push server as its own notification.
 */
public class OnePushRemoteNotification {
    private static final String TAG_REMOTE = "onepush_remote";
    private static OnePushRemoteNotification instance;
    private Context mContext;
    /**
     * Starts at 0 and grows by one per push. A notification is identified by tag and id, so each
     * new push stacks instead of replacing the last.
     */
    private int mNextId;

    public static synchronized OnePushRemoteNotification getInstance()
    {
        if (instance == null)
        {
            instance = new OnePushRemoteNotification();
        }
        return instance;
    }

    public void init(Context context)
    {
        mContext = context;
    }

    public synchronized void show(String message)
    {
        OnePushLocalNotification.show(mContext, TAG_REMOTE, mNextId++, message, null);
    }
}
