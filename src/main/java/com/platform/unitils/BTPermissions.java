/*
 * Checks and requests Android runtime permissions. The one-argument requestPermissions takes a
 * fixed list of dangerous permissions, keeps those the manifest also declares, and asks for the
 * ones not yet granted. checkPermissions reports one permission's state as a code string, and the
 * other two request methods ask for one permission or for a caller's array. Some methods call
 * ContextCompat and ActivityCompat directly and others reach them by reflection. Every request
 * uses request code 1, and the request is only made when the context passed in is an Activity.
 */
package com.platform.unitils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import newsdk.base.BTLog;

public class BTPermissions {
    /**
     * Joined to bare names such as "CAMERA" to form full permission strings.
     */
    static String pre_permission = "android.permission.";

    /**
     * 申请使用传感器用到的基本权限
     * 检查到没有的权限记录到mPermissionList并主动申请
     *
     * @param context
     */
    public static void requestPermissions(Context context) {
        // Bare names; the loop below adds the prefix to each one before it is compared with the
        // manifest.
        String[] sensorPermissions = new String[]{"READ_CALENDAR", "WRITE_CALENDAR", "CAMERA", "READ_CONTACTS", "WRITE_CONTACTS",
                "GET_ACCOUNTS", "ACCESS_FINE_LOCATION", "ACCESS_COARSE_LOCATION", "READ_PHONE_STATE", "CALL_PHONE",
                "READ_CALL_LOG", "WRITE_CALL_LOG", "ADD_VOICEMAIL", "USE_SIP", "PROCESS_OUTGOING_CALLS", "BODY_SENSORS",
                "SEND_SMS", "RECEIVE_SMS", "RECEIVE_WAP_PUSH", "RECEIVE_MMS", "READ_EXTERNAL_STORAGE", "WRITE_EXTERNAL_STORAGE"};
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);

            Collection<String> registedPermissionsList;
            // requestedPermissions is null when the manifest requests nothing; then nothing is
            // requested.
            String[] registedPermissions = packageInfo.requestedPermissions;
            if (registedPermissions == null) {
                return;
            }
            // Copied into an ArrayList because retainAll removes elements, which the fixed-size
            // list from Arrays.asList cannot do.
            registedPermissionsList = new ArrayList<String>(Arrays.asList(registedPermissions));

            List<String> sensorPermissionsList;
            List<String> permissionLists;

            sensorPermissionsList = new ArrayList<String>();
            for (int i = 0; i < sensorPermissions.length; i++) {
                sensorPermissionsList.add(pre_permission + sensorPermissions[i]);
            }
            BTLog.d("sensorPermissions", sensorPermissionsList.toString());

            // Keeps only the manifest's permissions that are also in the sensor list, so a
            // permission the manifest does not declare is never requested.
            registedPermissionsList.retainAll(sensorPermissionsList);
            BTLog.d("sensorPermissions:", registedPermissionsList.toString());
            permissionLists = new ArrayList<String>(registedPermissionsList);

            List<String> mPermissionList = new ArrayList<String>();
            final int MY_PERMISSIONS_REQUEST_CODE = 1;
            //检查到没有的权限才需要申请
            Class contextCompatClass;
            Class activityCompatClass;
            // Both classes are looked up by name and their static methods are taken by signature;
            // a missing class or method lands in the catches below.
            contextCompatClass = Class.forName("androidx.core.content.ContextCompat");
            Method checkSelfPermission = contextCompatClass.getMethod("checkSelfPermission", new Class[]{Context.class, String.class});
            activityCompatClass = Class.forName("androidx.core.app.ActivityCompat");
            Method requestPermissions = activityCompatClass.getMethod("requestPermissions", new Class[]{Activity.class, String[].class, int.class});
            for (String permission : permissionLists) {
                // invoke returns the int result boxed, and toString plus parseInt turn it back
                // into an int. The class object passed as receiver is ignored because the method
                // is static.
                int result = Integer.parseInt(checkSelfPermission.invoke(contextCompatClass, new Object[]{context, permission}).toString());
                if (result != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(permission);
                }
            }
            // Nothing is requested when every listed permission is already granted.
            if (!mPermissionList.isEmpty()) {
                String[] permissions = mPermissionList.toArray(new String[mPermissionList.size()]);
                // context must be an Activity; otherwise invoke throws IllegalArgumentException,
                // which is caught and only logged.
                requestPermissions.invoke(activityCompatClass, context, permissions, MY_PERMISSIONS_REQUEST_CODE);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查权限
     * 成功返回0
     * 失败返回1
     * 异常返回2
     *
     * @param context
     * @param permission
     * @return
     */
    public static String checkPermissions(Context context, String permission) {
        // Before Android 6.0 permissions are granted at install, so "0" is returned without a
        // check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //低于android 6.0不用检查权限
            return "0";
        }

        // permission must be a bare name and not null, because equals is called on it here,
        // outside the try.
        String mPermission = transformPermission(permission);
        if (TextUtils.isEmpty(mPermission)) {
            return "1";
        }
        try {
            // A denied permission gives "1"; only an exception thrown by the check itself gives
            // "2".
            int result = ContextCompat.checkSelfPermission(context, mPermission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                return "1";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "2";
        }

        return "0";
    }

    public static void requestPermissions(Context context, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //低于android 6.0不用检查权限
            return;
        }

        String mPermission = transformPermission(permission);
        if (TextUtils.isEmpty(mPermission)) {
            return;
        }

        try {
            List<String> mPermissionList = new ArrayList<String>();
            final int MY_PERMISSIONS_REQUEST_CODE = 1;
            //sdk在23以上，检查到没有的权限才需要申请
            if (ContextCompat.checkSelfPermission(context, mPermission) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(mPermission);
            }
            if (!mPermissionList.isEmpty()) {
                String[] permissions = mPermissionList.toArray(new String[mPermissionList.size()]);

                // A context that is not an Activity makes this cast throw ClassCastException; the
                // catch below only prints it, so no request is made.
                ActivityCompat.requestPermissions((Activity) context, permissions, MY_PERMISSIONS_REQUEST_CODE);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void requestMorePermissions(Context context, String[] permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //低于android 6.0不用检查权限
            return;
        }

        // A null array throws here, outside the try; an empty one returns before any check.
        if (permission.length == 0) {
            return;
        }

        try {
            Class contextCompatClass;
            try {
                contextCompatClass = Class.forName("androidx.core.content.ContextCompat");
            } catch (ClassNotFoundException e) {
                contextCompatClass = Class.forName("androidx.core.content.ContextCompat");
            }

            Method checkSelfPermission = contextCompatClass.getMethod("checkSelfPermission", new Class[]{Context.class, String.class});

            Class activityCompatClass;
            try {
                activityCompatClass = Class.forName("androidx.core.app.ActivityCompat");
            } catch (ClassNotFoundException e) {
                activityCompatClass = Class.forName("androidx.core.app.ActivityCompat");
            }

            List<String> mPermissionList = new ArrayList<String>();
            final int MY_PERMISSIONS_REQUEST_CODE = 1;
            //sdk在23以上，检查到没有的权限才需要申请

            for (String perm : permission) {
                // Entries are passed unchanged, without transformPermission, so they must already
                // be full names such as "android.permission.CAMERA".
                int result = Integer.parseInt(checkSelfPermission.invoke(contextCompatClass, context, perm).toString());
                if (result != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(perm);
                }
            }

            Method requestPermissions = activityCompatClass.getMethod("requestPermissions", new Class[]{Activity.class, String[].class, int.class});
            if (!mPermissionList.isEmpty()) {
                String[] permissions = mPermissionList.toArray(new String[mPermissionList.size()]);

                // A context that is not an Activity makes invoke throw IllegalArgumentException,
                // which is only printed.
                requestPermissions.invoke(activityCompatClass, context, permissions, MY_PERMISSIONS_REQUEST_CODE);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every branch returns the prefix followed by the given name, so "RECORD_AUDIO" becomes
     * "android.permission.RECORD_AUDIO", and a name that already carries the prefix gets it twice.
     */
    public static String transformPermission(String permission) {
        if (permission.equals("RECORD_AUDIO")) {
            return pre_permission + "RECORD_AUDIO";
        } else if (permission.equals("WRITE_EXTERNAL_STORAGE")) {
            return pre_permission + "WRITE_EXTERNAL_STORAGE";
        } else if (permission.equals("CAMERA")) {
            return pre_permission + "CAMERA";
        } else {
            return pre_permission + permission;
        }
    }
}
