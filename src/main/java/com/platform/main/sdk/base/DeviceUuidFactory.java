/*
 * Produces two process-wide device identifiers and caches them in static fields. getUUID returns a
 * UUID kept in private preferences; on first use it derives one from ANDROID_ID, else from the
 * telephony device id, else at random, and later calls and processes reuse the stored value.
 * getIMEI reads the IMEI by reflection and caches it, with "0" marking any failure. It returns an
 * empty string without caching when PlatformType.platformType is 1.
 */
package com.platform.main.sdk.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.platform.unitils.PlatformType;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.UUID;

public class DeviceUuidFactory {
    protected static final String PREFS_FILE = "device_id";
    protected static final String PREFS_DEVICE_ID = "device_id";
    protected static UUID uuid;
    private static String imei = "";
    /**
     * Checks twice, around a lock on the class, so concurrent first calls share one derivation and
     * one preferences write.
     */
    public static UUID getUUID(Context context) {
        if (uuid == null) {
            synchronized (DeviceUuidFactory.class) {
                if (uuid == null) {
                    final SharedPreferences prefs = context
                            .getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
                    final String id = prefs.getString(PREFS_DEVICE_ID, null);
                    if (id != null) {
                        // A stored id wins over recomputation, so the UUID stays the same even if
                        // the inputs below change later.
                        uuid = UUID.fromString(id);
                    } else {
                        final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                        try {
                            // One specific ANDROID_ID value, or none, is never used as a seed. Such
                            // devices fall back to the telephony device id, and then to a random UUID.
                            if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
                                // nameUUIDFromBytes is deterministic, so the same ANDROID_ID
                                // always yields the same UUID.
                                uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                            } else {
                                final String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                                uuid = deviceId != null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")) : UUID.randomUUID();
                            }
                        } catch (UnsupportedEncodingException | SecurityException e) {
                            e.printStackTrace();
                        } finally {
                            // This guarantees a non-null UUID even when encoding or the device id fails.
                            if (uuid == null) {
                                uuid = UUID.randomUUID();
                            }
                        }
                        // commit() writes synchronously, so the id is persisted before getUUID
                        // returns.
                        prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
                    }
                }
            }
        }
        return uuid;
    }

    public static String getIMEI(Context context) {
        // The empty string marks "not yet read". Once imei is set, even to "0", later calls skip
        // both the platform check and the lookup.
        if (!"".equals(imei)) {
            return imei;
        }

        if (PlatformType.platformType == 1) {
            return "";
        }

        try {
            //实例化TelephonyManager对象
            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            //获取IMEI号
            Class classType = telephonyManager.getClass();
            // getImei is called by reflection. If it is missing, refused or returns null or empty,
            // the cached result becomes "0".
            Method method = classType.getMethod("getImei");
            imei = (String) method.invoke(telephonyManager);
            if (imei == null || "".equals(imei)) {
                imei = "0";
            }
        } catch (Exception e) {
            imei = "0";
        }
        return imei;
    }
}
