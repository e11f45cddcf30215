/*
 * Asks the user to turn on notifications when they are off, and opens the system app notification
 * settings if the user agrees. init must run first, because it supplies the context and
 * NotificationManager. checkAndshowTip first reads a stored flag, then checks the notification
 * state: it uses NotificationManager on API 24 and above, and the AppOps service through
 * reflection below that. It takes the dialog text from optional string resources, with built-in
 * defaults. Once a dialog has been shown, the flag is stored, so the tip does not appear again.
 */
package com.platform.onepush.service.notification;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.platform.onepush.service.tools.OnePushSharedPreferences;
import com.platform.onepush.service.tools.OnePushTools;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class OnePushOpenNotificationsTip {
    private Context mContext;
    /**
     * Shared-preferences key. It becomes true after the dialog has been shown once.
     */
    private final String saveKey = "op_notification_open";
    private NotificationManager mNotificationManager;

    public void init(Context context)
    {
        mContext = context;
        mNotificationManager = ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    public void checkAndshowTip()
    {
        // Once the flag is true, the method returns before any notification check or dialog work.
        if (OnePushSharedPreferences.readBoolean(mContext, saveKey))
        {
            return;
        }

        if (areNotificationsEnabled())
        {
            return;
        }
        String title = "您还没有打开消息通知";
        String content = "开启通知后可第一时间获知活动消息哟。";
        String sure = "立即开启";
        String cancel = "取消";
        // A resource ID of 0 means no such string exists. Each of the four texts can be overridden
        // on its own by defining a string with this name in the app.
        int resourceID = OnePushTools.getResourceID(mContext, "op_open_notification_tip_title", "string");
        if (resourceID != 0)
        {
            title = mContext.getString(resourceID);
        }

        resourceID = OnePushTools.getResourceID(mContext, "op_open_notification_tip_content", "string");
        if (resourceID != 0)
        {
            content = mContext.getString(resourceID);
        }

        resourceID = OnePushTools.getResourceID(mContext, "op_open_notification_tip_sure", "string");
        if (resourceID != 0)
        {
            sure = mContext.getString(resourceID);
        }

        resourceID = OnePushTools.getResourceID(mContext, "op_open_notification_tip_cancel", "string");
        if (resourceID != 0)
        {
            cancel = mContext.getString(resourceID);
        }

        // The dialog is built here and shown below, unless the Activity is finishing.
        AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(title).setMessage(content)
                .setNegativeButton(cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showNotificationSetting(mContext);
                    }
                })
                .setCancelable(false)
                .create();
        try
        {
            // Touching outside the dialog dismisses it without opening settings. The flag is still
            // saved below, so the tip will not be shown again.
            dialog.setCanceledOnTouchOutside(true);
            Log.i("OnePush", "show notification dialog " + mContext);
            // When the Activity is finishing, the method returns before saving the flag, so a
            // later call can show the tip.
            if (mContext instanceof Activity && ((Activity)mContext).isFinishing()) {
                Log.i("OnePush", "activity not run :" + mContext);
                return;
            }
            dialog.show();
            // The flag is saved only after show returns. If show throws, the catch logs the error
            // and the flag stays unset.
            OnePushSharedPreferences.saveBoolean(mContext, saveKey, true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }



    /**
     * Returns true when the app may post notifications.
     */
    private boolean areNotificationsEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return mNotificationManager.areNotificationsEnabled();
        }
        // Older platforms: query the OP_POST_NOTIFICATION app op via reflection
        AppOpsManager appOps = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = mContext.getApplicationInfo();
        String pkg = mContext.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        try {
            Class<?> appOpsClass = Class.forName("android.app.AppOpsManager");
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", new Class[]{Integer.TYPE, Integer.TYPE, String.class});
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
            // OP_POST_NOTIFICATION is static, so the argument to get is ignored.
            int value = ((Integer) opPostNotificationValue.get(Integer.class)).intValue();
            // Any mode other than MODE_ALLOWED counts as disabled.
            if (((Integer) checkOpNoThrowMethod.invoke(appOps, new Object[]{Integer.valueOf(value), Integer.valueOf(uid), pkg})).intValue() == AppOpsManager.MODE_ALLOWED) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            // Any reflection failure counts as enabled, so no tip is shown.
            return true;
        }
    }

    /**
     * Both branches use the same settings action. API 26 and above pass the package through
     * EXTRA_APP_PACKAGE, while older versions pass "app_package" and "app_uid" extras.
     */
    private void showNotificationSetting(Context context)
    {
        Intent localIntent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            localIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            localIntent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        }
        else
        {
            localIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            localIntent.putExtra("app_package", context.getPackageName());
            localIntent.putExtra("app_uid", context.getApplicationInfo().uid);
        }
        context.startActivity(localIntent);
    }
}
