/*
 * Estimates the CPU use of the app's process by sampling tick counters from /proc: the process's
 * own times from /proc/<pid>/stat and the machine-wide total from the first line of /proc/stat.
 * getCPUUsage divides the growth in process ticks by the growth in total ticks. getCPUUsageRate
 * divides the growth in process ticks by the wall-clock milliseconds elapsed. Both keep their
 * previous sample in instance fields and share lastAppStat, so calling either one moves the
 * baseline for the next call of the other.
 */
package com.platform.pi.util;

import android.system.Os;
import android.system.OsConstants;
import android.text.TextUtils;

import com.platform.pi.manager.ContentManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.NumberFormat;

/**
 * cpu使用率
 */


public class CPUUsage {

    /**
     * Checked only once, at construction; the sampling methods read the files whatever this holds.
     */
    private boolean isProcStatCanRead;

    private long lastAppStat = 0l;
    private long lastTotalStat = 0l;
    private long lastSampleTimeMS = 0l;
    private long scClkTck = 0l;

    public CPUUsage(){
        File file = new File("/proc/stat");
        isProcStatCanRead = file.exists() && file.canRead();
        scClkTck = getScClkTck(100l);
        // Takes a first sample so lastAppStat and lastTotalStat hold real counters before the
        // first reading; the rate returned here is discarded.
        getCPUUsage();//第一次数据调用后得初始化在程序初始化启动是就调用一下
    }

    boolean isCPUUsageAvail() {
        return isProcStatCanRead;
    }

    /**
     * 获取cpu使用率
     *
     * @return double
     */
    public double getCPUUsage() {

        //s + utime + stime + cutime + cstime
        long appStat = getAppCPUStat();
        long totalStat = getTotalCPUStat();

        double rate = 0.0d;
        // Equal totals, including two failed reads that both return 0, would divide by zero, so
        // the rate is 0.
        if(totalStat == lastTotalStat) {
            rate = 0.0d;
        } else {
            // Example: app ticks going from 1000 to 1050 while total ticks go from 200000 to
            // 201000 give 50 / 1000 = 0.05, a fraction rather than a percent.
            rate = (appStat - lastAppStat) * 1.0 / (totalStat - lastTotalStat);
        }
        // A failed read returns 0 for that sample and makes the difference negative; the clamp
        // reports 0 instead.
        if (rate < 0.0d) {
            rate = 0.0d;
        }
        lastAppStat = appStat;
        lastTotalStat = totalStat;
        return rate;
    }

    /**
     * 获取cpu使用率
     *
     * @return String
     */
    public String getCPUUsageRate() {

        //s + utime + stime + cutime + cstime
        long appStat = getAppCPUStat();
        long currSampleTimeMS = System.currentTimeMillis();

        double rate = 0.0d;
        if(currSampleTimeMS == lastSampleTimeMS) {
            rate = 0.0d;
        } else {
            // Example: 50 more ticks over 1000 ms with scClkTck 100 give 50 / 1000 * 100 * 10 =
            // 50.0. lastSampleTimeMS stays 0 until this method has run once.
            rate = (appStat - lastAppStat) * 1.0 / (currSampleTimeMS - lastSampleTimeMS) * scClkTck * 10;
        }
        if (rate < 0.0d) {
            rate = 0.0d;
        }
        lastAppStat = appStat;
        lastSampleTimeMS = currSampleTimeMS;

        // Formats with the default locale, so its decimal and grouping marks apply; at most one
        // fraction digit is kept, so 12.345 is shown as 12.3.
        NumberFormat fmt = NumberFormat.getNumberInstance();
        fmt.setMaximumFractionDigits(1);//最大小数位数
        return fmt.format(rate);

    }

    /**
     * 获取当前app的CPU时间
     * @return long
     */
    private long getAppCPUStat() {
        long result = 0;
        String pid = String.valueOf(ContentManager.getInstance().getPidByPackageName(ContentManager.getInstance().getPackageName()));
        String path = "/proc/" + pid + "/stat";
        FileReader fileReader = null;
        BufferedReader buffer = null;
        try {
            fileReader = new FileReader(path);
            buffer = new BufferedReader(fileReader);
            String line = buffer.readLine();
            if(!TextUtils.isEmpty(line)) {
                // Split on single spaces, fields 14 to 17 of the proc stat format (utime, stime,
                // cutime, cstime) sit at indices 13 to 16.
                String[] statArray = line.split(" ");
                result = Long.parseLong(statArray[13])
                        + Long.parseLong(statArray[14])
                        + Long.parseLong(statArray[15])
                        + Long.parseLong(statArray[16]);
            }

        } catch (IOException e) {
        } finally {
            CommonUtil.closeSteam(fileReader);
            CommonUtil.closeSteam(buffer);
        }
        // Only an IOException is swallowed, leaving 0; a line that fails to parse throws out of
        // the method.
        return result;
    }

    /**
     * 获取当前手机CPU总时间
     * @return long
     */
    private long getTotalCPUStat() {

        long result = 0;
        String path = "/proc/stat";
        FileReader fileReader = null;
        BufferedReader buffer = null;
        try {
            fileReader = new FileReader(path);
            buffer = new BufferedReader(fileReader);
            String line = buffer.readLine();
            if(!TextUtils.isEmpty(line)) {
                // The line starts with "cpu" and two spaces, so splitting on one space leaves an
                // empty string at index 1; indices 2 to 8 are user, nice, system, idle, iowait,
                // irq and softirq.
                String[] statArray = line.split(" ");
                result = Long.parseLong(statArray[2]) + Long.parseLong(statArray[3])
                        + Long.parseLong(statArray[4]) + Long.parseLong(statArray[5])
                        + Long.parseLong(statArray[6]) + Long.parseLong(statArray[7])
                        + Long.parseLong(statArray[8]);
            }

        } catch (IOException e) {
        } finally {
            CommonUtil.closeSteam(fileReader);
            CommonUtil.closeSteam(buffer);
        }
        return result;
    }

    /**
     * Gets the number of clock ticks per second.
     * @param defaultValue used when sysconf() returns no positive value
     * @return defaultValue when sysconf() returned no positive value,<br>
     *         otherwise the number of clock ticks per second.
     */
    private static long getScClkTck(long defaultValue) {

        long result = Os.sysconf(OsConstants._SC_CLK_TCK);
        if (result <= 0L) {
            result = defaultValue;
        }
        return result;
    }

    /**
     * Reaches sysconf(_SC_CLK_TCK) through reflection on libcore.io.OsConstants, Libcore.os and
     * Os. Any exception, such as a missing class or field, yields defaultValue.
     */
    private static long fromLibcore(long defaultValue) {

        long r = defaultValue;

        try {
            Class<?> libcore_io_OsConstants = Class.forName("libcore.io.OsConstants");
            Field f_SC_CLK_TCK = libcore_io_OsConstants.getField("_SC_CLK_TCK");
            int _SC_CLK_TCK = f_SC_CLK_TCK.getInt(null);
            Class<?> libcore_io_Libcore = Class.forName("libcore.io.Libcore");
            Class<?> libcore_io_Os =  Class.forName("libcore.io.Os");
            Field f_Libcore_os = libcore_io_Libcore.getField("os");
            Object os = f_Libcore_os.get(null);
            Method m_Os_sysconf = libcore_io_Os.getMethod("sysconf", int.class);
            r = (Long) m_Os_sysconf.invoke(os, _SC_CLK_TCK);
        } catch (Exception e) {
            r = defaultValue;
        }

        return r;
    }
}
