/*
 * Shared helpers for closing streams without throwing, reporting the app process's memory in
 * megabytes, and reading the first run of digits in a string.
 */
package com.platform.pi.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.text.TextUtils;

import com.platform.pi.manager.ContentManager;

import java.io.Closeable;

public class CommonUtil {
    /**
     * 关闭IO
     *
     * @param closeable
     */
    static void closeSteam(Closeable closeable) {
        // Null is ignored and a failing close is printed rather than thrown, so callers can close
        // inside finally blocks.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 获取应用程序内存使用大小
     * @return 单位MB
     */
    public  static String getMemValue() {
        ActivityManager activityManager = (ActivityManager) ContentManager.getInstance().getContext().getSystemService(Context.ACTIVITY_SERVICE);
        int pid = ContentManager.getInstance().getPidByPackageName(ContentManager.getInstance().getPackageName());
        // Only the one pid from ContentManager is queried, so index 0 holds that process's entry.
        Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(new int[]{pid});
        memoryInfo[0].getTotalSharedDirty();
        float memPss = memoryInfo[0].getTotalPss();

        // Total PSS is in kilobytes and dividing by 1024 gives megabytes, so 153600 becomes
        // "150.00", written with the default locale's decimal mark.
        return String.format("%.2f", memPss/1024);
    }


    /**
     * 提取字符串第一个数字
     *
     * @param value
     * @return
     */
    static int getFirstInteger(String value) {
        // Stays 0 for null or empty input, for input with no digit, and for a digit run too large
        // for an int.
        int returnNum = 0;

        if (!TextUtils.isEmpty(value)) {
            int startIndex = 0;
            int endIndex = 0;
            for (int i = 0; i < value.length(); i++) {
                // Only the first digit run is read and a minus sign is not part of it, so "v12.34"
                // gives 12 and "-5" gives 5.
                if (Character.isDigit(value.charAt(i))) {
                    startIndex = i;
                    endIndex = startIndex + 1;
                    for (int j = endIndex; j < value.length(); j++) {
                        if (Character.isDigit(value.charAt(j))) {
                            endIndex = j + 1;
                        } else {
                            break;
                        }
                    }
                    break;
                }
            }
            try {
                // With no digit both indices stay 0, the substring is empty, and the caught parse
                // failure leaves 0.
                returnNum = Integer.parseInt(value.substring(startIndex, endIndex));
            } catch (Exception e) {
            }
        }
        return returnNum;
    }
}
