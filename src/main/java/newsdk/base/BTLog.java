/*
 * Static logging helper that writes every message to the Android log under one fixed tag, filtered
 * by a minimum level. init runs once, reads the debug property to choose that level, and stores
 * the activity. e also forwards the message with device info through sendToBugly, which needs that
 * stored activity. Each line gets the caller's file and line number appended through getHeader.
 */
package newsdk.base;

import android.app.Activity;
import android.util.Log;

import org.json.JSONObject;

public final class BTLog {

    public static Activity activity;
    public static String BTTag = "BTSDK_JAVA";
    private static boolean inited = false;
    /**
     * Before init the threshold is debug. init can only raise it to info, so verbose output never
     * passes the filter.
     */
    private static LogLevel logLevel=LogLevel.debug;
    public static void init(Activity act){
        // Only the first call has effect. Later calls, even with another activity, return here
        // without changing level or activity.
        if (inited){
            return;
        }
        inited=true;
        String debug=GameConfigObject.getInstance().getProperties(act).get("debug");
        // A missing or empty value, "0" or "false" raises the threshold to info, which hides debug
        // output.
        if (debug == null || "".equals(debug) || debug.equals("0") || debug.equals("false")){
            logLevel=LogLevel.info;
        }
        activity=act;
    }

    public static String getHeader() {
        // Takes the fixed frame 5 of the current stack. The frames before it include getHeader,
        // printLog and the level method, so the result names the caller only when the call goes
        // through those wrappers.
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        int depth=5;
        if (stackTrace.length>depth) {
            return  stackTrace[depth].getFileName() + ":" + stackTrace[depth].getLineNumber();
        }
        return "";
    }

    public static void v(String tag, String log){
        printLog(LogLevel.verbose,tag,log);
    }

    public static void d(String tag, String log){
        printLog(LogLevel.debug,tag,log);
    }

    public static void i(String tag, String log){
        printLog(LogLevel.info,tag,log);
    }

    public static void w(String tag, String log){
        printLog(LogLevel.warning,tag,log);
    }

    /**
     * Errors are also reported through sendToBugly. Before init, they are only logged locally.
     */
    public static void e(String tag, String log){
        printLog(LogLevel.error,tag,log);
        sendToBugly(log);
    }

    private static void sendToBugly(String log){
        if (activity==null){
            Log.w("","not init BTLog");
            return;
        }
        try {
            JSONObject param=PlatformUtil.getDeviceInfo(activity);
            param.put("os","android");
            param.put("gn", GameConfigObject.getInstance().get("gn"));
            param.put("env","java");
            param.put("name",log);
            new BuglyReport(activity).submitJavaBug(param);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static void printLog(LogLevel level, String tag , String log){
        // Messages below the threshold are dropped. With threshold info, d produces nothing.
        if (level.ordinal() < logLevel.ordinal()) return;
        // Every line is written under BTTag, so any other tag is kept as a prefix of the message.
        if (!tag.equals(BTTag)){
            log = tag + " " +log;
        }
        log += "  (" + getHeader() +")";
        // verbose has no case here, so nothing is written for it even if it passed the filter.
        switch (level){
            case debug:
                Log.d(BTTag,log);
                break;
            case info:
                Log.i(BTTag,log);
                break;
            case warning:
                Log.w(BTTag,log);
                break;
            case error:
                Log.e(BTTag,log);
                break;
        }
    }

    private enum LogLevel{
        verbose,debug,info,warning,error
    }
}
