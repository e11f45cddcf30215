package com.platform.onepush.service.tools;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Brings the push service back after the system ends it: an inexact repeating alarm starts it
 * again every quarter of an hour (a start of a running service does nothing).
 */
public class OnePushKeepAlive {
    private static OnePushKeepAlive instance;

    public static synchronized OnePushKeepAlive getInstance()
    {
        if (instance == null)
        {
            instance = new OnePushKeepAlive();
        }
        return instance;
    }

    public void init(Service service)
    {
        Intent intent = new Intent(service, service.getClass());
        PendingIntent pendingIntent = PendingIntent.getService(service, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                AlarmManager.INTERVAL_FIFTEEN_MINUTES, pendingIntent);
    }
}
