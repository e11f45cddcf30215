/*
 * Static helpers that collect facts about the app, device, hardware, network, storage and locale,
 * mostly returned as strings, plus small file, hashing, signing and preference utilities.
 * getDeviceInfo calls most of the other getters in turn and merges their answers, the locale
 * fields and a stored crash-info JSON into one flat JSONObject. Several getters keep static fields
 * as process-wide caches, so once filled, a value is reused until the process ends. getLocaleInfo
 * reads BaseSdk.instances.gameactivity without a null check, so that object must be set up before
 * it or getDeviceInfo runs.
 */
package newsdk.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.ProxyInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;

import com.bt.http.HttpParams;
import com.platform.main.sdk.base.DeviceUuidFactory;
import com.platform.main.sdk.save.BTUserDefault;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformUtil
{

    /**
     * Looks up this app's own PackageInfo by package name. A null context, or a name the package
     * manager does not know, yields an empty string; the second case also prints a stack trace.
     */
    public static String getVersionName(Context act)
    {
        if(act == null)
            return "";

        String pkName = getPackageName(act);
        String versionName = "";
        try
        {
            versionName = act.getPackageManager().getPackageInfo(pkName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Same lookup as getVersionName, with the integer versionCode turned into decimal text, e.g.
     * 42 becomes "42". The empty-string fallbacks are the same.
     */
    public static String getVersionCode(Context act)
    {
        if(act == null)
            return "";

        String pkName = getPackageName(act);
        String versionCode = "";
        try
        {
            versionCode = String.valueOf(act.getPackageManager().getPackageInfo(pkName, 0).versionCode);
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getPackageName(Context act)
    {
        if(act == null)
            return "";

        // Going through the application context gives the same package name whichever Activity or
        // Service is passed in.
        return act.getApplicationContext().getPackageName();
    }

    /**
     * Returns the OpenGL ES version string from the device configuration. Unlike the version
     * getters, there is no null guard, so act must be non-null.
     */
    public static String getGLVersion(Activity act)
    {
        ActivityManager am = (ActivityManager) act
                .getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        BTLog.d("glversion", String.valueOf(info.getGlEsVersion()));
        return info.getGlEsVersion();
    }
    /**
     * PIDs of this app's processes. getAppMemory fills this once and reuses it on later calls.
     */
    private static  int[] pids;
    /**
     * PSS total in KB from the last measurement by getAppMemory. It is returned unchanged while
     * the 30-second window is open.
     */
    static  int appMemoryTotal =0;
    /**
     * Epoch seconds of the last refresh of appMemoryTotal. Zero means no refresh has happened yet.
     */
    static   long appMemoryTotalLastTime =0;
    @SuppressWarnings("deprecation")
    public static String getTotalMemory()
    {
        // Only the first line of this file is read. The text from "MemTotal:" onward has every
        // non-digit run removed, so "MemTotal:  3882748 kB" becomes "3882748", in KB. An
        // IOException returns an empty string.
        String path = "/proc/meminfo";
        String result = "";
        try
        {
            FileReader fr = new FileReader(path);
            BufferedReader br = new BufferedReader(fr, 2048);
            String memoryLine = br.readLine();
            String subMemoryLine = memoryLine.substring(memoryLine
                    .indexOf("MemTotal:"));
            br.close();
            result = subMemoryLine.replaceAll("\\D+", "");
        } catch (IOException e)
        {
        }
        return result;
    }

    /**
     * get the available memory
     */
    public static String getAvailableMemory(Activity act)
    {
        // Scans /proc/meminfo for the line that starts with "MemAvailable" and returns its digits
        // in KB. If no such line exists, the loop ends with line null and execution falls through
        // to the ActivityManager path below. Any exception also falls through to that path.
        try
        {
            String path = "/proc/meminfo";
            FileReader fileReader = new FileReader(path);
            BufferedReader br = new BufferedReader(fileReader );
            String line;
            while ((line = br.readLine()) != null) {
                if (line.startsWith("MemAvailable")) {
                    break;
                } else {
                }
            }
            br.close();
            fileReader.close();

            if (line != null) {
                return Pattern.compile("[^0-9]").matcher(line).replaceAll("");
            }
        }catch (Exception e)
        {
            e.printStackTrace();

        }

        // Fallback path: availMem is in bytes, so dividing by 1024 gives KB. For example,
        // 2147483648 bytes gives "2097152".
        ActivityManager am = (ActivityManager) act.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        return String.valueOf((int) (memoryInfo.availMem / 1024));
    }
    public static String getAppMemory(Activity act)
    {
        // Time is kept in seconds, the same unit as appMemoryTotalLastTime, so the 30-second
        // comparison works directly.
        long timestampInSeconds = System.currentTimeMillis()/1000L;

        // 30秒内直接返回缓存值
        if((timestampInSeconds-appMemoryTotalLastTime)<30)
            return String.valueOf(appMemoryTotal);

        try
        {
            // On API 28 or lower, the very first call only records the time and returns 0. A real
            // measurement happens only on a call made at least 30 seconds later, once the
            // timestamp is non-zero.
            if(appMemoryTotalLastTime==0&&Build.VERSION.SDK_INT<=Build.VERSION_CODES.P)
            {
                appMemoryTotalLastTime = timestampInSeconds;
                return String.valueOf(appMemoryTotal);
            }
            // The timestamp is updated before measuring. If the measurement below throws, callers
            // still get the stored total until another 30 seconds pass.
            appMemoryTotalLastTime = timestampInSeconds;

            ActivityManager am = (ActivityManager) act.getSystemService(Context.ACTIVITY_SERVICE);
            // The process list is built only when pids is null or empty, so after it is first
            // filled, processes started later are not added. A process matches if its name
            // contains the package name, so "pkg" and "pkg:remote" are both counted.
            if(pids==null||pids.length<=0)
            {

                List<Integer> pid = new ArrayList<Integer>();
                List<ActivityManager.RunningAppProcessInfo> procInfo = am.getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : procInfo) {
                    if (runningAppProcessInfo.processName.indexOf(act
                            .getPackageName()) == -1) {
                        continue;
                    }
                    pid.add(runningAppProcessInfo.pid);
                }
                pids = new int[pid.size()];
                for (int i = 0; i < pid.size(); i++) {
                    pids[i] = pid.get(i);
                }
            }
            // The total is reset before summing, so each refresh reports the current PSS rather
            // than adding to the old value. For example, processes at 120000 KB and 30000 KB give
            // "150000".
            appMemoryTotal = 0;
            Debug.MemoryInfo[] self_mi = am.getProcessMemoryInfo(pids);

            for (int i = 0; i < self_mi.length; i++) {
                appMemoryTotal += self_mi[i].getTotalPss();// KB

            }
        }
        catch (Exception ee)
        {
            // ignore
        }
        return String.valueOf(appMemoryTotal);
    }

    /**
     * Delegates to DeviceUuidFactory. Any exception is printed and yields an empty string.
     */
    public static String getUuid(Activity act)
    {

        String uuid = "";
        try
        {
            uuid = DeviceUuidFactory.getUUID(act).toString();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return uuid;
    }

    /**
     * Reads assets/platform.ini as a Java properties file and returns its "filename" entry. The
     * result is null if the key is absent, and an empty string if the asset cannot be opened or
     * parsed.
     */
    public static String getInstallFileName(Activity act)
    {
        String fileName = "";
        try
        {
            InputStreamReader reader = new InputStreamReader(act
                    .getResources().getAssets().open("platform.ini"));
            Properties p = new Properties();
            p.load(reader);
            reader.close();
            fileName = p.getProperty("filename");
        } catch (Exception e)
        {
            BTLog.w("BTSDK_JAVA", "no platform.ini");
        }

        return fileName;
    }

    /**
     * 获取网络状况
     */
    public static String getNetwork(Activity act)
    {

        // Possible results are "wifi", "mobile_2G", "mobile_3G", "mobile_4G", "mobile", "unknown"
        // and "none". An exception anywhere leaves the initial "none".
        String network = "none";
        try
        {
            ConnectivityManager cm = (ConnectivityManager) act
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isAvailable() && info.isConnected())
            {
                if (info.getState() == NetworkInfo.State.CONNECTED)
                {
                    // The type name is compared case-sensitively with "WIFI". Every other
                    // connected type is classified through its subtype below.
                    if (info.getTypeName().equals("WIFI"))
                    {
                        network = "wifi";
                    } else
                    {
                        String strSubTypeName = info.getSubtypeName();
                        // LTE is the only subtype mapped to "mobile_4G". Subtypes not listed here,
                        // including newer ones, go to the default branch.
                        switch (info.getSubtype())
                        {

                            case TelephonyManager.NETWORK_TYPE_GPRS: // 2g
                            case TelephonyManager.NETWORK_TYPE_EDGE: // 2g
                            case TelephonyManager.NETWORK_TYPE_CDMA: // 2g
                            case TelephonyManager.NETWORK_TYPE_1xRTT: // 2g
                            case TelephonyManager.NETWORK_TYPE_IDEN:
                                network = "mobile_2G";
                                break;

                            case TelephonyManager.NETWORK_TYPE_LTE: // 4g
                                network = "mobile_4G";
                                break;
                            case TelephonyManager.NETWORK_TYPE_UMTS: // 3G
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                            case TelephonyManager.NETWORK_TYPE_HSUPA:
                            case TelephonyManager.NETWORK_TYPE_HSPA:
                            case TelephonyManager.NETWORK_TYPE_EHRPD:// eHRPD
                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            case TelephonyManager.NETWORK_TYPE_HSPAP:// HspaPlus
                                network = "mobile_3G";
                                break;
                            // Any non-WiFi connection whose subtype is not listed above ends here.
                            // It is classified only by subtype name, and everything else becomes
                            // plain "mobile".
                            default:
                                // 三种3G制式
                                if (strSubTypeName.equalsIgnoreCase("TD-SCDMA")
                                        || strSubTypeName.equalsIgnoreCase("WCDMA")
                                        || strSubTypeName.equalsIgnoreCase("CDMA2000"))
                                {
                                    network = "mobile_3G";
                                } else
                                {
                                    network = "mobile";
                                }
                                break;
                        }
                    }
                } else
                {
                    // Reached when the info reports available and connected but its state is not
                    // CONNECTED.
                    network = "unknown";
                }

            } else
            {
                network = "none";
            }
        } catch (Exception e)
        {
            // ignore
        }

        return network;
    }

    public static String getIMEI(Activity act)
    {
        // Delegates straight to DeviceUuidFactory, with no exception handling here.
        return DeviceUuidFactory.getIMEI(act);
    }

    private static String model = null;

    public static String getModel()
    {
        // Build.MODEL is cached on first use.
        if (model == null)
            model = android.os.Build.MODEL;
        return model;
    }

    private static String androidID = null;

    public static String getAndroidID(Activity context)
    {
        // The Settings lookup runs only while the cache is null. A null answer is stored as an
        // empty string, so it is not queried again.
        if (androidID == null)
        {
            androidID = android.provider.Settings.Secure.getString(context.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
        }
        if (androidID == null)
            androidID = "";
        return androidID;
    }

    /**
     * Builds one flat JSON of device facts under fixed key names. The single try wraps every put,
     * so the first getter that throws stops the rest: keys added before it stay and later ones are
     * missing. For example, if getScreenOffTimeout throws, NetworkInterfaceName, UseVpn,
     * ProxyInfo, the locale keys and the crash info are all absent.
     */
    public static JSONObject getDeviceInfo(Activity act)
    {
        JSONObject back = new JSONObject();
        try
        {
            back.put("AppVersion", getVersionName(act));
            back.put("AppVersionCode", getVersionCode(act));
            back.put("PackageName", getPackageName(act));
            back.put("SystemVersion", android.os.Build.VERSION.RELEASE);
            back.put("Model", getModel());
            back.put("MemoryTotal", getTotalMemory());
            back.put("MemoryFree", getAvailableMemory(act));
            back.put("MemoryApp", getAppMemory(act));
            back.put("UUID", getUuid(act));
            // The time comes from BaseSdk.timeI, not from the current clock.
            back.put("Time", String.valueOf(BaseSdk.timeI));
            back.put("FileName", getInstallFileName(act));
            back.put("GLversion", getGLVersion(act));
            back.put("Network", getNetwork(act));
            back.put("IMEI", getIMEI(act));
            back.put("Ncpu", String.valueOf(getNumberOfCPUCores()));
            back.put("MaxFreq", getMaxCpuFreq());
            back.put("SystemFreeSize", String.valueOf(getAvailableSystemFreeSpace()));
            back.put("ExtendFreeSize",String.valueOf(getAvaliableExtendFreeSpace()));
            back.put("DeviceType",getDeviceType(act));
            back.put("LibraryArch",BaseSdk.getLibraryArchJava());
            back.put("CarrierName",getCarrierName(act));
            back.put("SimOperator",getSimOperator(act));
            back.put("Resolution",getResolution(act));
            back.put("CpuAbi",Build.CPU_ABI);
            back.put("CpuAbi2",Build.CPU_ABI2);
            back.put("SupportedAbis", Arrays.asList(Build.SUPPORTED_ABIS).toString());
            back.put("CpuFreqs", getCpuFreqs());
            // The suffix is appended to the raw double, so a capacity of 4000.0 is stored as
            // "4000.0nWh". A failed lookup is stored as "0.0nWh".
            back.put("BatteryCapacity",getBatteryCapacity(act)+"nWh");
            back.put("BatteryPropertyCapacit",""+getBatteryPropertyCapacit(act));
            back.put("TotalExternalStorage",getTotalExternalStorage());
            back.put("CpuName",getCpuName());
            back.put("ScreenOffTimeout",getScreenOffTimeout(act));
            // 网卡接口名称
            back.put("NetworkInterfaceName",getNetworkInterfaceName(act));

            // 是否使用VPN
            back.put("UseVpn",checkVPN(act));
            // 代理信息
            back.put("ProxyInfo",getProxyInfo(act));

            // The argument is ignored by getLocaleInfo. Its keys are copied to the top level of
            // the result, so a locale key with the same name as an earlier key would replace it.
            JSONObject localeJson = getLocaleInfo(null);
            Iterator<String> iterator = localeJson.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                back.put(key, localeJson.optString(key));
                BTLog.i("DeviceInfo", key+":"+localeJson.optString(key));
            }

            // Crash data saved as JSON text under "GameCrashInfo" is merged in last, so its keys
            // overwrite any same-named device keys. Text that is not valid JSON throws here after
            // all earlier keys are already in place.
            String json = new BTUserDefault(act).getStringForKey("GameCrashInfo");
            if(json!=null&&json.length()>0)
            {
                JSONObject crashInfo = new JSONObject(json);
                Iterator<String> iterator1 = crashInfo.keys();
                while (iterator1.hasNext()) {
                    String key = iterator1.next();
                    back.put(key, crashInfo.optString(key));
                    BTLog.i("DeviceInfo", key+":"+crashInfo.optString(key));
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        BTLog.i("DeviceInfo",back.toString());
        return back;
    }
    // 代理信息
    static String getProxyInfo(Activity act)
    {
        // With no default proxy, getDefaultProxy returns null. The toString call then throws, and
        // the catch returns an empty string.
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    act.getSystemService(Context.CONNECTIVITY_SERVICE);
            ProxyInfo proxy =connectivityManager.getDefaultProxy();
            BTLog.i("tag", "proxy:" + proxy.toString());
            return proxy.toString();
        } catch (Exception e) {
            BTLog.i("tag", "getProxyInfo" + e.getMessage());
            return "";
        }
    }

    // vpn状态
    static String checkVPN(Activity act) {
        // Returns "1" only when VPN-type network info exists and reports connected. Otherwise it
        // returns "0".
        ConnectivityManager cm = (ConnectivityManager)act.getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_VPN);
        return networkInfo == null ? "0":networkInfo.isConnected()==true?"1":"0";
    }
    public static String getScreenOffTimeout(Context context)
    {
        int timeout;
        try {
            // The setting is in milliseconds. Integer division turns 30000 into "30" and 15500
            // into "15". A missing setting is rethrown as an unchecked exception, so callers such
            // as getDeviceInfo see it.
            timeout = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
        } catch (Settings.SettingNotFoundException e) {
            throw new RuntimeException(e);
        }
        return ""+(timeout/1000);
    }
    // 获取cpu名称
    public static String getCpuName()
    {
        // Only the first line of /proc/cpuinfo is used, split once at the first colon that is
        // followed by whitespace. For example, "Processor\t: AArch64 Processor rev 4" returns
        // "AArch64 Processor rev 4". IO failures return null.
        try (BufferedReader br = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String text = br.readLine();
            String[] array = text.split(":\\s+", 2);
            for (int i = 0; i < array.length; i++) {
            }
            return array[1];
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Cached result of getTotalExternalStorage. It is filled on first success and returned from
     * then on.
     */
    private static String M_TotalExternalStorage = null;
    // 获取全部内置存储空间
    public static String getTotalExternalStorage()
    {
        if(M_TotalExternalStorage!=null)
            return M_TotalExternalStorage;

        String path = Environment.getExternalStorageDirectory().getPath();
        StatFs stat = new StatFs(path);
        long blockSize = stat.getBlockSizeLong();
        long totalBlocks = stat.getBlockCountLong();
        // The size in bytes is block size times block count. It is divided by 1000 twice, giving
        // decimal megabytes: 4096 * 15000000 = 61440000000 bytes, which becomes "61440Mb".
        long totalSize = blockSize * totalBlocks;
        System.out.println("Total storage: " + (totalSize/1000/1000) + " Mb");

        M_TotalExternalStorage = String.valueOf(totalSize/1000/1000) + "Mb";
        return M_TotalExternalStorage;
    }
    // 读取电池属性（当前电流）
    public static int getBatteryPropertyCapacit(Context context)
    {
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        // BATTERY_PROPERTY_CURRENT_NOW is the instantaneous battery current in microamperes.
        return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
    }

    // 获取电池标称容量
    private static double s_BatteryCapacity =0;
    /**
     * Reads the nominal capacity through reflection on the hidden PowerProfile class. Zero doubles
     * as "not known yet", so after a failed lookup the reflection runs again on every call.
     */
    private static double getBatteryCapacity(Context context)
    {
        if(s_BatteryCapacity!=0)
            return s_BatteryCapacity;
        double capacity = 0;
        try {
            Object powerProfile = Class.forName("com.android.internal.os.PowerProfile")
                    .getConstructor(Context.class).newInstance(context);
            capacity = (Double) Class.forName("com.android.internal.os.PowerProfile")
                    .getMethod("getBatteryCapacity").invoke(powerProfile);
        } catch(Exception e)
        {
            e.printStackTrace();
        }
        s_BatteryCapacity = capacity;
        return capacity;
    }
    // 获取cpu各核频率
    private static String s_cpuFreqs =null;
    /**
     * Builds a map from each core's cpuinfo_max_freq value (kHz) to the number of cores with that
     * value. For example, four cores at 1800000 and four at 2400000 give "{1800000=4, 2400000=4}";
     * the order is HashMap order. Cores whose file cannot be read are skipped, and the text is
     * cached after the first call.
     */
    private static String getCpuFreqs()
    {
        if(s_cpuFreqs!=null)
            return s_cpuFreqs;

        int numCores = Runtime.getRuntime().availableProcessors();
        Map<Long, Integer> cpuMaxFreqList = new HashMap<Long, Integer>();

        for (int i = 0; i < numCores; i++) {
            try {
                RandomAccessFile reader = new RandomAccessFile("/sys/devices/system/cpu/cpu"+i+"/cpufreq/cpuinfo_max_freq", "r");
                String line = reader.readLine();
                long maxFreqCpu = Long.parseLong(line);
                // Cores with the same maximum frequency share one entry whose count goes up by one
                // per core.
                if (cpuMaxFreqList.containsKey(maxFreqCpu)) {
                    cpuMaxFreqList.put(maxFreqCpu, (cpuMaxFreqList.get(maxFreqCpu)+1));
                } else {
                    cpuMaxFreqList.put(maxFreqCpu, 1);
                }

                reader.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        s_cpuFreqs = cpuMaxFreqList.toString();
        return s_cpuFreqs;
    }

    // 检测蓝牙权限，如果没有权限则返回false
    public static  boolean nothasBluetooth(Activity act) {
        try {
            PackageInfo packageInfo = act.getPackageManager().getPackageInfo(act.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            String[] registedPermissions = packageInfo.requestedPermissions;
            // This checks the manifest's requested list, not whether the permission was granted at
            // runtime.
            if(!Arrays.asList(registedPermissions).contains(android.Manifest.permission.BLUETOOTH)) {
                BTLog.w("BlueTooth:", "permissions not be granted");
                return false;
            }
            // 检测蓝牙适配器及名称，不一定能精准检测
            BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
            if(ba ==null)
            {
                BTLog.w("BlueTooth result1:", "true");
                return true;
            }

            String name = ba.getName();
            if(TextUtils.isEmpty(name))
            {
                BTLog.i("BlueTooth result2:", "true");
                return true;
            }
            BTLog.i("BlueTooth result3:", "false");
        } catch (PackageManager.NameNotFoundException e) {
            BTLog.w("BlueTooth:", "NameNotFoundException");
        }
        return false;
    }

    public static boolean isEmulator()
    {
        // Returns false until BaseSdk has an instance with an activity. After that it is true only
        // when getDeviceType answers "1".
        if(BaseSdk.instances==null||BaseSdk.instances.gameactivity==null)
            return false;
        return "1".equals(getDeviceType(BaseSdk.instances.gameactivity));
    }

    /**
     * Answers "1" when any supported ABI is x86 or x86_64, otherwise "0". The first answer is
     * written to a private preferences file, and later calls return the stored value without
     * checking the ABIs again.
     */
    public static String getDeviceType(Activity act)
    {
        boolean isX86 = Arrays.asList(Build.SUPPORTED_ABIS).contains("x86") || Arrays.asList(Build.SUPPORTED_ABIS).contains("x86_64");
        SharedPreferences pref = act.getSharedPreferences("BT_Info_DeviceType",Context.MODE_PRIVATE);
        String devicetype = pref.getString("devicetype", "");

        if(devicetype.isEmpty())
        {
            if(isX86==false)
                devicetype = "0";
            else {
                devicetype = "1";
            }

            SharedPreferences.Editor editor = pref.edit();
            editor.putString("devicetype", devicetype);
            // commit writes synchronously, so the stored type is on disk before this method
            // returns.
            editor.commit();
        }
        BTLog.d("deviceType:",devicetype);
        return devicetype;
    }

    public static int getNumberOfCPUCores() {

        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * Takes the highest cpuinfo_max_freq (kHz) across all cores and divides by 1000000, giving GHz
     * with two decimals. For example, 2841600 becomes "2.84". Any exception resets the value to 0,
     * which "#.00" formats as ".00". DecimalFormat uses the default locale, so the decimal
     * separator can be a comma.
     */
    public static String getMaxCpuFreq() {
        int maxFreq = 0;
        // 读取CPU的最大支持频率
        try {
            for (int i = 0; i < getNumberOfCPUCores(); i++) {
                String filename = "/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq";
                File cpuInfoMaxFreqFile = new File(filename);
                if (cpuInfoMaxFreqFile.exists()) {
                    byte[] buffer = new byte[128];
                    // Read from file.
                    FileInputStream stream = new FileInputStream(cpuInfoMaxFreqFile);
                    stream.read(buffer);
                    stream.close();

                    // Only the leading digits of the file contents are kept, so the trailing
                    // newline is left out of the number passed to parseInt.
                    int endIndex = 0;
                    // Trim the first number out of the byte buffer.
                    while (buffer[endIndex] >= '0' && buffer[endIndex] <= '9'
                            && endIndex < buffer.length)
                        endIndex++;
                    String freqText = new String(buffer, 0, endIndex);
                    Integer freqBound = Integer.parseInt(freqText);
                    if (freqBound > maxFreq)
                        maxFreq = freqBound;
                }
            }
        } catch (Exception e) {
            maxFreq = 0;// 赋值为0；
        }

        DecimalFormat df = new DecimalFormat("#.00");
        //保留第二位小数
        return df.format((double) maxFreq / 1000000);
    }

    /**
     * 获取系统剩余空间，单位KB
     */
    public static long getAvailableSystemFreeSpace() {
        // getFreeSpace counts all free bytes on the data partition, not just the bytes this app
        // may use. Integer division by 1024 gives whole KB.
        long romFreeSpace = -1;
        //Return the user data directory.
        File path = Environment.getDataDirectory();

        //该路径下可用磁盘大小
        romFreeSpace = path.getFreeSpace();
        //单位B
        romFreeSpace = romFreeSpace / 1024;
        //单位KB
        System.out.println("romFreeSpace=" + romFreeSpace);
        //返回KB
        return romFreeSpace;
    }

    /**
     * 获取可用外部存储空间大小，单位KB
     */
    public static long getAvaliableExtendFreeSpace() {
        //Gets the Android external storage directory.
        String state = Environment.getExternalStorageState();

        File exterpath;
        // Returns 0 whenever external storage is not in the mounted state.
        if (state.equals(Environment.MEDIA_MOUNTED)) {// 判断SD卡是否可用
            exterpath = Environment.getExternalStorageDirectory();
        } else {
            System.out.println("SD卡不存在");
            return 0;
        }
        long SDFreeSpace = exterpath.getFreeSpace();
        //单位B
        SDFreeSpace = SDFreeSpace / 1024;
        //单位KB
        System.out.println("SDFreeSpace=" + SDFreeSpace);
        //返回KB
        return SDFreeSpace;
    }

    /**
     * First tries fileName as a filesystem path. If that open fails for any reason, it opens the
     * same name as an asset. The buffer is sized from available() and filled with a single read.
     * If both opens fail, the result is null.
     */
    public static byte[] readFile(String fileName, Context con) {
        byte[] buffer = null;
        try {


            InputStream fin = null;
            try {
                fin = new FileInputStream(fileName);
            } catch (Exception e) {
                fin = con.getResources().getAssets().open(fileName);
            }
            int length = fin.available();
            buffer = new byte[length];
            fin.read(buffer);
            fin.close();
        } catch (Exception e) {
        }
        return buffer;
    }

    public static String readFileWithEncode(String fileName, Context con) {
        String res = "";
        try {

            byte[] buffer = PlatformUtil.readFile(fileName, con);
            // Base64.DEFAULT inserts line breaks into long output. A null buffer from readFile
            // throws here, and the catch returns an empty string.
            res = Base64.encodeToString(buffer, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;

    }

    public static String readFileWithString(String fileName, Context con) {

        byte[] buffer = readFile(fileName, con);
        if (buffer != null) {
            // Bytes are decoded with the platform default charset. A failed read gives an empty
            // string instead.
            String res = new String(buffer);
            return res;
        } else {
            return "";
        }
    }

    public static String getMD5(String s) {
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            // The UTF-8 bytes of s are hashed. Each digest byte becomes two lowercase hex
            // characters, high nibble first, so the result is always 32 characters.
            byte[] btInput = s.getBytes("UTF-8");
            // 获得MD5摘要算法的 MessageDigest 对象
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            // 使用指定的字节更新摘要
            mdInst.update(btInput);
            // 获得摘要
            byte[] md = mdInst.digest();
            // 把摘要转换成十六进制的字符串形式
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // The byte is sign-extended before the shift, but masking with 0xf keeps only the
                // high nibble, so -93 (0xA3) becomes 'a' and then '3'.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    // 获取文件的MD5值
    public static String getFileMD5(String path) {
        // Hashes the file in 2 KB chunks. BigInteger.toString(16) drops leading zeros, so the text
        // can have fewer than 32 hex digits. Any failure returns an empty string.
        File f = new File(path);
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[2048];
            int len;
            FileInputStream fis = new FileInputStream(f);
            while ((len = fis.read(buffer)) != -1) {
                md5.update(buffer, 0, len);
            }
            fis.close();
            byte[] md5Bytes = md5.digest();
            BigInteger bigInt = new BigInteger(1, md5Bytes);
            return bigInt.toString(16);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    public static String getUpSign(HttpParams params, String key) {
        String sign = "";
        // The entries are copied into a list so they can be reordered without touching params.
        List<Map.Entry<String, String>> entryList = new LinkedList<Map.Entry<String,String>>(params.entrySet());
        // 按值降序排列
        Collections.sort(entryList, new Comparator<Map.Entry<String, String>>() {
            public int compare(Map.Entry<String, String> ele1, Map.Entry<String, String> ele2) {
                // String compareTo with the arguments swapped gives descending order.
                // Collections.sort is stable, so entries with equal values keep their entrySet
                // order.
                return ele2.getValue().compareTo(ele1.getValue());
            }
        });
        for (int i = 0; i < entryList.size(); i++) {

            // Pairs are joined with no separator: {a=1, b=2} sorted by value gives "b=2a=1", and
            // then key is appended before hashing.
            sign +=  entryList.get(i).getKey()+"="+entryList.get(i).getValue();
        }
        sign += key;
        LogUnitils.printLog("sign:\n"+sign);
        return getMD5(sign);
    }

    protected static String readSharedPreferences(Activity ac, String key) {
        // getPreferences uses a file tied to this Activity's class, so values written through one
        // Activity are not visible through another. A missing key reads as an empty string.
        SharedPreferences mPrefs = ac.getPreferences(Activity.MODE_PRIVATE);
        return mPrefs.getString(key,"");
    }


    protected static void setSharedPreferences(Activity ac, String key, String value) {
        SharedPreferences mPrefs = ac.getPreferences(Activity.MODE_PRIVATE);
        SharedPreferences.Editor ed = mPrefs.edit();
        ed.putString(key, value);
        // commit writes synchronously and discards its success flag.
        ed.commit();
    }

    public static String getCarrierName(Activity ac)
    {
        TelephonyManager telephonyManager = (TelephonyManager)ac
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Returns the name of the SIM's operator. It can be empty when no SIM is ready.
        return telephonyManager.getSimOperatorName();
    }

    public static String getSimOperator(Activity ac)
    {
        TelephonyManager telephonyManager = (TelephonyManager)ac
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Returns the SIM operator's numeric MCC+MNC code as text.
        return telephonyManager.getSimOperator();
    }

    /**
     * Returns 1 after the asset is fully copied to toPath, and 0 after any failure, which is
     * logged.
     */
    public static int CopyAssets(Context context, String assetFileName, String toPath) {
        AssetManager assets = context.getAssets();
        // Both streams are closed on failure as well as on success.
        try (InputStream in = assets.open(assetFileName)) {
            // mkdir creates only the immediate parent. If a higher directory is missing,
            // createNewFile throws and the method returns 0.
            if(!new File(toPath).getParentFile().isDirectory())
                new File(toPath).getParentFile().mkdir();
            // createNewFile does nothing if the file exists. The FileOutputStream below truncates
            // it, so old content is replaced.
            new File(toPath).createNewFile();

            try (OutputStream out = new FileOutputStream(toPath)) {
                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                out.flush();
            }
            return 1;
        } catch (Exception e) {
            BTLog.e("tag", "CopyAssets" + e.getMessage());
        }
        return 0;
    }

    // assets 判断文件是否存在
    public static boolean FileExistInAssets(String fileName, Context context) {
        try {
            String superPath = "";
            String file = fileName;
            // The name is split at its last slash: "a/b/c.png" lists the asset directory "a/b" and
            // looks for an exact, case-sensitive "c.png".
            if (fileName.lastIndexOf("/") >= 0) {
                superPath = fileName.substring(0, fileName.lastIndexOf("/"));
                file = fileName.substring(fileName.lastIndexOf("/") + 1);
            }
            String[] fileNames = context.getResources().getAssets().list(superPath);
            return Arrays.asList(fileNames).contains(file);
        } catch (IOException e) {
            BTLog.e("tag", "FileExistInAssets" + e.getMessage());
        }
        return false;
    }

    private static String m_resolutions ="";
    /**
     * getRealSize includes system bars and follows the orientation at the time of the first call.
     * For example, "1080*2400" is cached and returned even after rotation.
     */
    public static String getResolution(Context context) {
        if(!m_resolutions.isEmpty())
            return m_resolutions;

        Point outSize = new Point();
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealSize(outSize);
        int x = outSize.x;
        int y= outSize.y;

        m_resolutions = x+"*"+y;
        return m_resolutions;
    }

    public static String getNetworkInterfaceName(Context context)
    {
        try {
            // 获取网络连接管理器
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // 获取活动网络
            Network network = connectivityManager.getActiveNetwork();
            // 获取网络连接信息
            LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
            // 使用方法getInterfaceName()来获取当前网络接口的名字
            linkProperties.getInterfaceName();
            // Any exception on the way, such as missing link properties, is logged and yields an
            // empty string.
            BTLog.i("tag", "getInterfaceName:" + linkProperties.getInterfaceName());
            return linkProperties.getInterfaceName();
        } catch (Exception e) {
            BTLog.i("tag", "getDnsInfo" + e.getMessage());
            return "";
        }
    }

    /**
     * In-memory copy of the locale JSON, shared by every caller of getLocaleInfo.
     */
    static JSONObject _localeInfo = null;
    // 处理地区、语言和货币类型
    public static JSONObject getLocaleInfo(JSONObject json) {
        // 使用内存缓存加快访问
        if(_localeInfo!=null)
        {
            // An empty cached object is discarded, so it is rebuilt rather than returned.
            if(_localeInfo.length()==0)
                _localeInfo = null;
            else
                return _localeInfo;
        }

        // A copy stored under "BTLocaleInfo" wins over the live Locale. Once saved, the values do
        // not follow later changes to the system locale. Stored text that fails to parse falls
        // through to a rebuild.
        BTUserDefault bt = new BTUserDefault(BaseSdk.instances.gameactivity);
        String localeInfo = bt.getStringForKey("BTLocaleInfo");
        if (localeInfo!=null&&localeInfo.length()>0){
            try {
                _localeInfo = new JSONObject(localeInfo);
                return _localeInfo;
            }catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        JSONObject jsonObject = new JSONObject();
        try {
            Locale lc =Locale.getDefault();

            try {
                // Currency.getInstance throws for locales without a supported country. The catch
                // stores empty strings, and the remaining fields are still filled.
                Currency currency =Currency.getInstance(lc);
                jsonObject.put("CurrencyCode", currency.getCurrencyCode());//货币代码 USD EUR ....
                jsonObject.put("CurrencySymbol", currency.getSymbol());//货币符号 US$ €
            }
            catch (Exception e)
            {
                e.printStackTrace();
                jsonObject.put("CurrencyCode", "");
                jsonObject.put("CurrencySymbol", "");
            }

            jsonObject.put("Country", lc.getCountry());//国家缩写 CN HK ...
            jsonObject.put("DisplayCountry", lc.getDisplayCountry()); //国家名
            jsonObject.put("Language",lc.getLanguage());//语言 2/3语言缩写 zh/wuu
            jsonObject.put("TimeZoneID",TimeZone.getDefault().getID());//时区id Asia/Shanghai

            String script = lc.getScript();
            jsonObject.put("Script",script);//Hans 简体 Hant 繁体
            // Examples: "en" with region US and no script gives "en", and "sr" with script "Latn"
            // gives "sr_Latn". For Chinese, zh_CN without a script gives "zh_Hans", zh_TW gives
            // "zh_Hant", and an explicit script such as Hant is kept.
            String Language_script  = lc.getLanguage();
            if(script.length()>0)
                Language_script +="_"+lc.getScript();
            if("zh".equals(lc.getLanguage()))//如果是中文，需要进一步根据国家和文字区分简体中文还是繁体中文。
            {
                if(script.length()>0)
                    Language_script  = lc.getLanguage()+"_"+ lc.getScript();
                else if("CN".equals(lc.getCountry()))
                    Language_script="zh_Hans";//如果是中国简体
                else
                    Language_script="zh_Hant";//其他默认
            }
            jsonObject.put("Language_Script",Language_script );

            Log.i("tag", "toString:" + lc.toString());
            Log.i("tag", "Language-Script:" +Language_script );
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // The result is cached and persisted even if an exception left it partly filled, so later
        // calls reuse those fields.
        _localeInfo = jsonObject;
        bt.setStringForKey("BTLocaleInfo",jsonObject.toString());
        return jsonObject;
    }


}
