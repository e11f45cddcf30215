package com.platform.onepush.service.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.platform.onepush.service.OnePushService;
import com.platform.onepush.service.db.LocalPushData;
import com.platform.onepush.service.log.OnePushLog;
import com.platform.onepush.service.tools.OnePushTools;
import com.platform.sdklib.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Local pushes: each key is shown when due on the main looper, then again each repeat interval.
 * A push added with a key already in use replaces it. Pending pushes are kept with their due time
 * and an alarm starts the service then, so they outlive the process.
 */
public class OnePushLocalNotification {
    private static final String TAG_LOCAL = "onepush_local:";
    private static final String STORE = "onepush_local";
    private static OnePushLocalNotification instance;
    private Context mContext;
    private Handler mHandler;
    private final Map<String, Runnable> mPushes = new HashMap<>();

    public static synchronized OnePushLocalNotification getInstance()
    {
        if (instance == null)
        {
            instance = new OnePushLocalNotification();
        }
        return instance;
    }

    public synchronized void init(Context context)
    {
        if (mHandler != null)
        {
            mHandler.removeCallbacksAndMessages(null);
        }
        mPushes.clear();
        mContext = context;
        mHandler = new Handler(Looper.getMainLooper());
        // The pushes an earlier instance (or process) kept: the due ones show now, the others are
        // scheduled again.
        for (Map.Entry<String, ?> entry : store().getAll().entrySet())
        {
            try
            {
                JSONObject kept = new JSONObject(String.valueOf(entry.getValue()));
                LocalPushData data = new LocalPushData();
                data.setKey(entry.getKey());
                data.setMessage(kept.optString("message"));
                data.setRepeatInterval(kept.optInt("repeat"));
                data.setSoundName(kept.optString("sound"));
                schedule(data, kept.getLong("due"));
            }
            catch (JSONException e)
            {
                OnePushLog.d("dropped kept push " + entry.getKey() + ": " + e);
                store().edit().remove(entry.getKey()).apply();
            }
        }
    }

    public synchronized void addPush(final LocalPushData data)
    {
        OnePushLog.d("addPush key:" + data.getKey() + " time:" + data.getTime() + " repeat:" + data.getRepeatInterval());
        schedule(data, System.currentTimeMillis() + Math.max(0, data.getTime()));
    }

    /**
     * Keeps the push with its due time (wall clock) where a new service instance finds it, sets an
     * alarm that starts the service then, and posts it on the main looper for this instance.
     */
    private void schedule(final LocalPushData data, long due)
    {
        Runnable old = mPushes.remove(data.getKey());
        if (old != null)
        {
            mHandler.removeCallbacks(old);
        }
        try
        {
            store().edit().putString(data.getKey(), new JSONObject().put("message", data.getMessage())
                    .put("due", due).put("repeat", data.getRepeatInterval())
                    .put("sound", data.getSoundName()).toString()).apply();
        }
        catch (JSONException e)
        {
            OnePushLog.d("cannot keep push " + data.getKey() + ": " + e);
        }
        alarms().set(AlarmManager.RTC_WAKEUP, due, alarm(data.getKey()));
        Runnable push = new Runnable()
        {
            public void run()
            {
                synchronized (OnePushLocalNotification.this)
                {
                    show(mContext, TAG_LOCAL + data.getKey(), 0, data.getMessage(), data.getSoundName());
                    int field = calendarField(data.getRepeatInterval());
                    if (field >= 0)
                    {
                        Calendar next = Calendar.getInstance();
                        next.add(field, 1);
                        schedule(data, next.getTimeInMillis());
                    }
                    else
                    {
                        store().edit().remove(data.getKey()).apply();
                    }
                }
            }
        };
        mPushes.put(data.getKey(), push);
        mHandler.postDelayed(push, Math.max(0, due - System.currentTimeMillis()));
    }

    private SharedPreferences store()
    {
        return mContext.getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    private AlarmManager alarms()
    {
        return (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    }

    /** Starts OnePushService; the action tells one key's alarm from another's. */
    private PendingIntent alarm(String key)
    {
        Intent intent = new Intent(mContext, OnePushService.class).setAction(TAG_LOCAL + key);
        return PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public synchronized void clearNotificationByKey(String key)
    {
        Runnable push = mPushes.remove(key);
        if (push != null)
        {
            mHandler.removeCallbacks(push);
        }
        store().edit().remove(key).apply();
        alarms().cancel(alarm(key));
        NotificationManagerCompat.from(mContext).cancel(TAG_LOCAL + key, 0);
    }

    public synchronized void clearAllNotification()
    {
        for (String key : mPushes.keySet())
        {
            mHandler.removeCallbacks(mPushes.get(key));
            alarms().cancel(alarm(key));
            NotificationManagerCompat.from(mContext).cancel(TAG_LOCAL + key, 0);
        }
        mPushes.clear();
        store().edit().clear().apply();
    }

    // Repeat interval as calendar unit flags: 4 year, 8 month, 16 day, 32 hour, 64 minute; else once (-1).
    private static int calendarField(int repeatInterval)
    {
        switch (repeatInterval)
        {
            case 4: return Calendar.YEAR;
            case 8: return Calendar.MONTH;
            case 16: return Calendar.DAY_OF_MONTH;
            case 32: return Calendar.HOUR_OF_DAY;
            case 64: return Calendar.MINUTE;
            default: return -1;
        }
    }

    /**
     * Shows one notification titled with the app's name. soundName names a raw resource (an
     * extension is dropped); none or an unknown one gives the default sound. From Android 8 the
     * channel decides the sound, so each sound has its own channel.
     */
    static void show(Context context, String tag, int id, String message, String soundName)
    {
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        String channelId = "onepush";
        if (soundName != null && !soundName.equals(""))
        {
            int dot = soundName.lastIndexOf('.');
            String name = dot > 0 ? soundName.substring(0, dot) : soundName;
            int resId = OnePushTools.getResourceID(context, name, "raw");
            if (resId != 0)
            {
                sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + resId);
                channelId = "onepush_" + name;
            }
        }
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        manager.createNotificationChannel(new NotificationChannelCompat.Builder(channelId, NotificationManagerCompat.IMPORTANCE_DEFAULT)
                .setName(channelId)
                .setSound(sound, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build())
                .build());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(message)
                .setSound(sound)
                .setAutoCancel(true);
        // A tap opens the app.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null)
        {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(tag, id, builder.build());
    }
}
