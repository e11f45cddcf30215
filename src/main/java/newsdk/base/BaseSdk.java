/*
 * Bridges the game layer and Android: the game calls public methods that take a JSONObject, and
 * answers come back either as returned strings or as JSON messages sent through AndroidNDKHelper
 * to "receiveCallBack", each tagged with an ActionType code. onCreate must run first, because it
 * stores the activity and the static instances reference that static getters such as getUuid and
 * getPN rely on. It then registers the receiver, loads the game config and installs a crash
 * handler, and a second later a timer task runs the heavier setup. The activity's lifecycle and
 * result callbacks are forwarded here and passed on to the device, push, browser, image and helper
 * singletons. Shared fields such as the wake lock, the foreground flag, the stored browser-launch
 * parameters and the cached locale and display readings link those callbacks to the game-facing
 * calls. The permission, scanner, APK-install and crash-report flows each span several methods,
 * chained through request codes and stored fields.
 */
package newsdk.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bt.http.HttpClient;
import com.bt.http.HttpParams;
import com.platform.device.feature.BTDeviceSDK;
import com.platform.device.feature.listener.BTNotchChangeListener;
import com.platform.main.sdk.browser.BTWebviewActivity;
import com.platform.main.sdk.db.DBOrderDao;
import com.platform.main.sdk.haina.HainaRecord;
import com.platform.main.sdk.haina.HainaReport;
import com.platform.main.sdk.base.DeviceUuidFactory;
import com.platform.main.sdk.save.BTUserDefault;
import com.platform.main.sdk.scene.BTShowLogo;
import com.platform.main.sdk.screenshot.SystemScreenShotManager;
import com.platform.main.sdk.sensor.BTSensorManager;
import com.platform.main.sdk.video.PlayVideoActivity;
import com.platform.onepush.sdk.OnePushListener;
import com.platform.onepush.sdk.OnePushSDK;
import com.platform.sdklib.R;
import com.platform.unitils.BTPermissions;
import com.platform.unitils.CropImageView;
import com.platform.unitils.FileProvider;
import com.platform.unitils.Imager;
import com.platform.unitils.InnerBrowser;
import com.platform.unitils.PlatformType;
import com.platform.unitils.VideoPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import newsdk.activity.CropImageActivity;
import newsdk.easyndk.AndroidNDKHelper;
import newsdk.util.MiitInterface;
import newsdk.util.MultiLanguageUtil;

import org.go3k.utilities.ZYWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the SDK and activity callback interfaces plus the video player's completion callback;
 * hooks such as preExit, createNewRole, enterTheGameHall, roleLevel and setLoginInfo are empty
 * here and can be overridden by a subclass.
 */
public abstract class BaseSdk implements InterfaceSDK, InterfaceActivity,
		VideoPlayer.IPlayCallBack {
	/**
	 * Log tag shared by most log calls; TAG copies its value once when the class loads, so
	 * reassigning tag later leaves TAG unchanged.
	 */
	public static String tag = "BTSDK_JAVA";

	/**
	 * Request codes passed to requestPermission and matched again in onRequestPermissionsResult:
	 * 38776 is the storage-read request that gates installApk, and 38777 is the camera request
	 * that gates the scanner.
	 */
	public static final int CODE_FOR_READ_PERMISSION = 38776;
	public static final int CODE_FOR_CAMERA = 38777;

	/**
	 * ID_start_capture is the request code used to launch the scanner activity, and
	 * ID_decode_succeeded is the result code onActivityResult expects back before it reads the
	 * scanned text.
	 */
	public static final int ID_decode_succeeded = 3;
	public static final int ID_start_capture = 8;

	public static String clickMessage;
	public static int eventType;
	public static String firstMessage;
	public static String message;
	public static String permission;
	public static String positiveButton;

	/**
	 * Set to the latest BaseSdk in onCreate; static methods such as getUuid, getPN,
	 * getDeviceFeature and getWritablePath read instances.gameactivity, so they need onCreate to
	 * have run first.
	 */
	public static BaseSdk instances = null;

	private static final List<FileOutputStream> openStreams = new ArrayList<>();

	/**
	 * Key/value pairs supplied through setCrashInfo; the crash handler copies each of them into
	 * the report form when it sends a crash.
	 */
	private JSONObject crashInfo;

	/**
	 * Key/value store created in onCreate; getStringForKey, setStringForKey and flush return "" or
	 * do nothing while it is still null.
	 */
	private BTUserDefault btUserDefault;

	/**
	 * Order log store; it is assigned only inside the delayed start-up task of onCreate, about a
	 * second after launch, and is used by the three DJ order methods.
	 */
	private DBOrderDao dbOrderDao;

	/**
	 * Set by diagnoseInit; diagnoseNet calls diagnoseInit the first time it finds this false.
	 */
	private boolean diagnoseInit = false;

	/**
	 * The permission dialog currently shown by showDialog; the button listeners dismiss it and
	 * clear this field before acting.
	 */
	private Dialog dialog = null;
	
	/**
	 * The host activity, assigned in onCreate and used throughout for context, system services and
	 * launching intents.
	 */
	public Activity gameactivity = null;
	private final InterfaceSDK platform = null;

	/**
	 * True between onStart and onStop; the one-second ticker counts and checks memory only while
	 * it is true.
	 */
	public boolean isTop = false;
	
	/**
	 * Created lazily by showLogoView and kept, so endPlay can tell whether a logo sequence is
	 * running and route the video result to it instead of to the game.
	 */
	private BTShowLogo btShowLogo = null;

	/**
	 * When true, the crash handler schedules a relaunch through restartApplication after posting
	 * the report.
	 */
	public boolean mIsRestartApp = true;

	/**
	 * Locale JSON cached by the delayed start-up task; once it is non-empty, getLocaleInfo returns
	 * this text instead of rebuilding it.
	 */
	public String _localeInfo = "";
	
	/*********************** PID相關变量 ************************ */
	protected String pl = "";
	/**
	 * Keeps its empty initial value within this class; sendDestroyTracking reports it together
	 * with pl.
	 */
	private String pid = "";
	
	/** bugly相关 */
	public static final String BUGLY_APP_MEMORY = "bugly_app_memory";
	public static final String BUGLY_APP_MEMORY_TOTAL = "bugly_app_memory_total";
	public static final String BUGLY_APP_MEMORY_FREE = "bugly_app_memory_free";
	/**
	 * holdDeviceInfo writes this key, holding the foreground-seconds counter, together with
	 * BUGLY_APP_MEMORY on every fifth tick.
	 */
	public static final String BUGLY_TIME = "bugly_time";
	public static final String BUGLY_HASH = "BUGLY_HASH";

	/**
	 * Created on the first systemScreenShot call and reused afterwards; its listener reports each
	 * capture to the game.
	 */
	private SystemScreenShotManager mSystemScreenShotManager = null;
	
	/**
	 * Memory threshold, 500 by default (the start-up comment gives megabytes). It is replaced by
	 * the "momery_warning" config entry during start-up, or later by setMemoryWarning.
	 */
	private int momery_warning;
	
	/**
	 * Replaced with a fresh instance on every getSensorInfo call.
	 */
	private BTSensorManager btSensorManager;
	
	public final static String TAG = BaseSdk.tag;
	
	/**
	 * Query parameters from the last launching or new intent, parsed raw by getParamFromBS;
	 * handleUrlCallBack delivers them once and then clears the map.
	 */
	protected Map<String, String> paramsFromBrowser;
	/**
	 * Only an ACTION_VIEW launch intent is parsed; any other action leaves paramsFromBrowser as it
	 * was.
	 */
	protected void getParamFromBS() {
		  Intent intent = gameactivity.getIntent();   
		  String action = intent.getAction();   
		  
		  if(Intent.ACTION_VIEW.equals(action)){   
		       Uri uri = intent.getData();   
		       getParamFromBS(uri);
		  }   
	}
	
	protected void getParamFromBS(Uri uri) {		     
		  if(uri!=null){   
		    String strUri = uri.toString();
		    if(strUri.contains("?") && strUri.length() > strUri.indexOf("?")){
		    	String strParams = strUri.substring(strUri.indexOf("?") + 1);
		    	// When '?' is the last character the parameter text is empty, no new map is
		    	// created, and any earlier parameters remain.
		    	if(strParams != null && strParams.length() > 0){
		    		String[] params = strParams.split("&");
		    		paramsFromBrowser = new HashMap<String, String>();
		    		for(String param : params){
		    			if(param != null && param.contains("=") && param.length() > param.indexOf("=")){
		    				int indexOfEqualSign = param.indexOf("=");
		    			    String key = param.substring(0, indexOfEqualSign);
		    			    String value = param.substring(indexOfEqualSign + 1);
		    			    paramsFromBrowser.put(key, value);
		    			}
		    		}
		    	}
		    }
		   }   
	}
	
	/**
	 * Merges the stored parameters into prms itself, or into a new object when prms is null, as
	 * ActionType 26. The loop runs after the fixed fields are set, so a stored key named
	 * ActionType or errornu replaces that field.
	 */
	public void handleUrlCallBack(JSONObject prms) {
		if(paramsFromBrowser != null && paramsFromBrowser.size() > 0){
			try {
				JSONObject object = prms;
				if(object == null){
					object = new JSONObject();
				}
				object.put("ActionType", "26");
				object.put("errornu", "0");
				object.put("errordesc", "获取从网页打开本地应用的参数");
				for (Map.Entry<String, String> entry : paramsFromBrowser.entrySet()) {
					String key = entry.getKey();
				    String value = entry.getValue();
				    object.put(key, value);
				}
				AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", object);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Cleared even when nothing was sent, so each set of browser parameters reaches the game
		// at most once.
		paramsFromBrowser = null;
	}
	
	/**
	 * Reads the "pl" entry of the application's manifest meta-data into the pl field. It then
	 * records a StartUp event and, on the first launch only, a FirstStartUp event built from the
	 * same object.
	 */
	private void sendStartTracking(Activity activity) {
		try {
			ApplicationInfo applicationInfo = activity.getPackageManager().getApplicationInfo(
							activity.getPackageName(), PackageManager.GET_META_DATA);
			if (null != applicationInfo && null != applicationInfo.metaData) {
				pl = (String) applicationInfo.metaData.get("pl");
			}
			
			JSONObject jo = new JSONObject();
			jo.put("pl", pl);
			jo.put("pid", "");
			jo.put("type", "StartUp");
			jo.put("extend", "");
			
			sendLaunchTracking(jo);
			
			// The "isFristStartUp" flag is written as "1" right after the FirstStartUp record, so
			// later launches skip this branch; btUserDefault must already exist, which onCreate
			// ensures by building it first.
			boolean isFristStartUp = !btUserDefault.getStringForKey("isFristStartUp").equals("1");
			if(isFristStartUp){
				jo.put("type", "FirstStartUp");
				sendLaunchTracking(jo);
				btUserDefault.setStringForKey("isFristStartUp", "1");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Registers the receiver first so messages can flow, and reads the game config before anything
	 * consults it. It then does light setup on the calling thread and defers push, reporting,
	 * database and locale work to a timer task one second later. Errors in either stage are caught
	 * and logged, so a failing step skips only the rest of its stage.
	 */
	@Override
	public void onCreate(Activity activity) {
		BTLog.i("", "oncreate start");
		
		gameactivity = activity;
		// Set before any other setup, so callbacks fired during setup can already reach this
		// object through the static reference.
		instances = this;
		try {
			// 设置callback对应的类，相当于注册委托接收unity的回调
			AndroidNDKHelper.SetNDKReciever(this, gameactivity);

			// 读取配置文件
			GameConfigObject.getInstance().getProperties(gameactivity);

			BTLog.init(activity);

			btUserDefault = new BTUserDefault(gameactivity);
			boolean isBreakpad = true;
			// The crash handler is installed unless the config sets breakpad to exactly "off"; a
			// missing or empty entry keeps it on.
			if(GameConfigObject.getInstance().isMapKey("breakpad")){
				String breakpad = GameConfigObject.getInstance().get("breakpad");
				if(breakpad != null && !"".equals(breakpad)){
					if("off".equals(breakpad)){
						isBreakpad = false;
					}
				}	
			}
			BTLog.i(TAG ,"break is "+isBreakpad);
			if(isBreakpad){
				// The previous default handler is kept and handed to DefaultExceptionHandler,
				// which calls it after posting the report.
				Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();
			    // 替换UncaughtExceptionHandler
			    Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(this, oldHandler));
			}
			
		    sendStartTracking(activity);

			//初始化设备相关库
			BTDeviceSDK.getInstance().init(gameactivity,gameactivity.getWindow().getDecorView(), new BTNotchChangeListener(){
				@Override
				public void onChange(boolean isHide) {
					HashMap<String, Object> map = new HashMap<>();

					// Notch visibility changes reach the game as ActionType 99, with isNotchHide
					// "1" when the notch is hidden and "0" otherwise.
					if(isHide){
						map.put("isNotchHide", "1");
					}
					else{
						map.put("isNotchHide", "0");
					}

					JSONObject jsonObject = SDKHelper.callBack("99", "0", "刘海屏改变", map);
					AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", jsonObject);
				}
			});

			// Both readings fill the static caches. On the main thread, runOnUiThread runs the
			// reader immediately, so the readers finish before their polling loops start and no
			// wait occurs.
			getResolution(null);
			getDeviceFeature(null);
			
		} catch (Throwable e) {
			e.printStackTrace();
			BTLog.e(tag, "onCreate error: " + e.getMessage());
		}
		
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				try {
					HainaReport.getInstance().init(gameactivity);
					initPush();
					MiitInterface.getDeviceIds(gameactivity);
					ZYWebView.setActivity(gameactivity);

					//每秒1一次
					TimerTask task = new TimerTask() {
						public void run() {
							// Daemon ticker that fires every second. While the activity is in the
							// foreground, timeI counts up; every 60th tick runs checkMemory, and
							// otherwise every 5th tick runs holdDeviceInfo. At timeI 60 only
							// checkMemory runs, while ticks 5, 10, ..., 55 each store device info.
							if (isTop) {
								timeI++;
								if (timeI % 60 == 0) {
									// 每一分钟检查内存
									checkMemory();
								}else if (timeI % 5 == 0){
									holdDeviceInfo();
								}
							}
						}
					};
					timer = new Timer(true);
					timer.schedule(task, 1000,1000);
					
					// 防止熄屏, unless onResume already holds the lock
					if (mWakeLock == null) {
						// A screen-dim lock keeps the display on; onPause releases it and sets the
						// field to null, and onResume then takes a new one.
						PowerManager pm = (PowerManager) gameactivity.getSystemService(Context.POWER_SERVICE);
						mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,tag);
						mWakeLock.acquire();
					}
					
					PlatformUtil.readSharedPreferences(gameactivity, "shortCut").equals("true");
					
					// 初始化数据库
					dbOrderDao = new DBOrderDao(gameactivity);
					BuglyReport buglyReport = new BuglyReport(gameactivity);
					buglyReport.checkLogFile();

					//设置ua
					JSONObject object = new JSONObject();
					String UserAgent = WebSettings.getDefaultUserAgent(gameactivity);
					object.put("key","BTWebViewDefalutWebUserAgent");
					object.put("value",UserAgent);
					setStringForKey(object);
					
					// 处理浏览器跳转
					getParamFromBS();
					
					// A non-numeric config value makes Integer.valueOf throw, and the catch below
					// then skips the remaining steps of this task.
					momery_warning = 500;		//设为500兆
					if(GameConfigObject.getInstance().isMapKey("momery_warning")){
						momery_warning = Integer.valueOf(GameConfigObject.getInstance().get("momery_warning"));
					}
					
					PIHelper.onCreate(gameactivity);

					// Caches the locale JSON once; a system locale change after start-up is
					// therefore not reflected by getLocaleInfo.
					BaseSdk.this._localeInfo = BaseSdk.this.getLocaleInfo(null);
					BTLog.d("getLocaleInfo", BaseSdk.this._localeInfo + "");

					SignCheck.check(instances.gameactivity);

				} catch (Throwable e) {
					e.printStackTrace();
					BTLog.e(tag, "onCreate error: " + e.getMessage());
				}
			};
		};
		// Daemon timer, so the pending task does not keep the process alive; the heavier setup
		// starts one second after onCreate returns.
		new Timer(true).schedule(task, 1000);
		BTLog.i("", "oncreate end");
	}
	
	
	/**
	 * Stores the foreground-seconds count and the app's current memory figure in shared
	 * preferences, overwriting the previous values each time.
	 */
	private void holdDeviceInfo(){
		PlatformUtil.setSharedPreferences(gameactivity, BUGLY_TIME,
				timeI + "");
		PlatformUtil.setSharedPreferences(gameactivity,
				BUGLY_APP_MEMORY, ""
						+ PlatformUtil.getAppMemory(gameactivity));
	}
	
	/**
	 * 初始化PI相关
	 */
	public void initPIManager() {

	}
	
	//检测内存信息
  	public void checkMemory(){
		try {
			int memoryFree = Integer.parseInt(PlatformUtil.getAvailableMemory(gameactivity));
			int memoryTotal = Integer.parseInt(PlatformUtil.getTotalMemory());
			// Compares free memory to total memory as a fraction. With 300 free of 4000 total the
			// ratio is 0.075, below 0.1, so an ActionType 13 message with free, app and total
			// figures is sent. Both figures must parse as integers; otherwise the exception is
			// logged and nothing is sent.
			float memoryFreeFloat = (float)memoryFree/(float)memoryTotal;
			// 内存告警
			if (memoryFreeFloat < 0.1) {
				BTLog.i(tag, "memoryFree " + memoryFree + "M");
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("ActionType", "13");
				jsonObject.put("memoryFree", PlatformUtil.getAvailableMemory(gameactivity));
				jsonObject.put("memoryApp", PlatformUtil.getAppMemory(gameactivity));
				jsonObject.put("memoryTotal", PlatformUtil.getTotalMemory());
				AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", jsonObject);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
  	
  	/**
  	 * Only TRIM_MEMORY_RUNNING_CRITICAL produces a message, with the same ActionType 13 fields as
  	 * checkMemory; other levels are only logged.
  	 */
  	@Override
	public void onTrimMemory(int level) {
		//低内存回调
		BTLog.w("BTSDK_JAVA", "onTrimMemory level=" + level);
		if(level == android.content.ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL){
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("ActionType", "13");
				jsonObject.put("memoryFree", PlatformUtil.getAvailableMemory(gameactivity));
				jsonObject.put("memoryApp", PlatformUtil.getAppMemory(gameactivity));
				jsonObject.put("memoryTotal", PlatformUtil.getTotalMemory());
				AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", jsonObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * resPath is appended directly to the files-directory path, so it needs its own leading
	 * separator. A ".remove" marker deletes the downloaded library, then an ".update" file
	 * replaces it by rename; because removal runs first, an update found next to a removal marker
	 * is still installed. With resPath "/lib/libgame.so", "<files>/lib/libgame.so.update" becomes
	 * "<files>/lib/libgame.so". The downloaded copy is loaded when present; otherwise the bundled
	 * library named libName is loaded.
	 */
	private void loadLibs(String resPath, String libName) {
		if (resPath == null || "".equals(resPath)) {
			BTLog.e(tag, "resPath error");
			return;
		}
		if (libName == null || "".equals(libName)) {
			BTLog.i(tag, "libname error");
			return;
		}
		File fileRM = new File(gameactivity.getFilesDir().getAbsolutePath()
				+ resPath + ".remove");
		if (fileRM.exists()) {
			fileRM.delete();
			File file = new File(gameactivity.getFilesDir().getAbsolutePath() + resPath);
			if(file.exists())
				file.delete();
		}

		File fileUpdate = new File(gameactivity.getFilesDir().getAbsolutePath()
				+ resPath + ".update");
		if (fileUpdate.exists()) {
			File file = new File(gameactivity.getFilesDir().getAbsolutePath() + resPath);
			if(file.exists())
				file.delete();
			fileUpdate.renameTo(file);
		}

		File file = new File(gameactivity.getFilesDir().getAbsolutePath() + resPath);
		// 优先加载更新后的库，否则加载自带库
		if (file.exists()) {
			System.load(file.getAbsolutePath());
		} else {
			System.loadLibrary(libName);
		}
	}
	
	//当前activity前台显示
	@Override
	public void onStart() {
		isTop = true;
	}
	
	//当前activity后台显示
	@Override
	public void onStop() { 
		isTop = false;
	}
	
	/**
	 * @return bugly log directory
	 */
	public static String getSDCardPath(JSONObject prms) {
		// Needs onCreate to have set instances; prms is not read.
		return BuglyReport.getBuglyDir(instances.gameactivity);
	}

	/**
	 * catch error information
	 */
	public void setCrashInfo(JSONObject prms) {
		LogUnitils.printLog(TAG + "setCrashInfo");
		// Replaces any earlier crash info rather than merging with it.
		crashInfo = prms;
	}
	
	/**
	 * obtain UUID
	 */
	public static String getUuid(JSONObject prms) {
		// Any exception from the UUID factory is logged, and an empty string is returned.
		String uuid = "";
		try {
			uuid = DeviceUuidFactory.getUUID(instances.gameactivity)
					.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uuid;
	}

	/**
	 * obtain IMEI
	 */
	public static String getIMEI(JSONObject prms) {
		return DeviceUuidFactory.getIMEI(instances.gameactivity);
	}
	
	public static String getLocaleCountryCode(JSONObject prms) {
		// Returns the default time-zone ID, such as "Europe/Paris", rather than a country code.
		return TimeZone.getDefault().getID();
	}

	/**
	 * Returns the length of the "string" member in UTF-16 units; a missing member reads as "" and
	 * gives 0.
	 */
	public static int getLength(String param) {
		JSONObject json = null;
		try {
			json = new JSONObject(param);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String string = json.optString("string");
		LogUnitils.printLog(TAG + "string is:" + string);
		return string.length();
	}
	
	/**
	 * Posts the parameters with the default client and returns the response body, or "" when the
	 * request throws.
	 */
	public String sendDataByPost(String url_string, HttpParams datas) {
		BTLog.d(tag, "url+" + url_string);
		String result = "";
		try {
			HttpClient client = HttpClient.defaultClient();
			result = client.httpPost(url_string, datas);
			BTLog.d(tag, "track result:" + result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * quit game
	 */
	public void quit(JSONObject prms) {
		// Finishes the activity and runs onDestroy's shutdown steps itself before System.exit(0)
		// ends the process.
		gameactivity.getApplication().onTerminate();
		gameactivity.finish();
		onDestroy();
		System.exit(0);
	}

	/**
	 * The one-second ticker started by the delayed start-up task.
	 */
	public Timer timer;

	/**
	 * finish our game
	 */
	@Override
	public void onDestroy() {
		// Records a Destroy event, releases the wake lock if one is held, and stops the push and
		// helper services. A background thread then waits 200 ms, brings the home screen forward
		// and kills the process.
		sendDestroyTracking(null);
		System.out.println(TAG + "sdklib onDestroy");
		// Release wakelock
		if (mWakeLock != null) {
			mWakeLock.release();
		}
		
		OnePushSDK.getInstance().onDestroy();
		PIHelper.onDestroy();
		
		new Thread() {
			public void run() {
				System.out.println(TAG + "Thread run");
				super.run();
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				BTLog.i(tag, "onDestroy2");
				Intent startMain = new Intent(Intent.ACTION_MAIN);
				startMain.addCategory(Intent.CATEGORY_HOME);
				startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(startMain);
				android.os.Process.killProcess(android.os.Process.myPid());
			};
		}.start();
	}

	/**
	 * Empty hook that doExit's confirm button runs before exitGame.
	 */
	public void preExit() {
		
	}
	
	/**
	 * Set when the player confirms the exit dialog, or through setIsExit.
	 */
	private static boolean isExit = false;

	/**
	 * Shows a confirmation dialog. PIHelper.onDestroy runs as soon as the dialog opens, whichever
	 * button is then pressed. Only "确定" runs preExit and then exitGame; "取消" just closes the
	 * dialog.
	 */
	public void doExit() {
		BTLog.d(tag, "doExit");
		PIHelper.onDestroy();
		new AlertDialog.Builder(gameactivity).setTitle("提示")// 设置警告窗体标题
				.setMessage("确认退出游戏")// 设置警告窗体信息
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						isExit = true;
						preExit();
						exitGame();
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * quit game
	 */
	protected void exitGame(){
		System.out.println(TAG + "exitGame");
		// Sends ActionType 7 through CallMessageWithParameters, then finishes the activity and
		// exits the process.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("ActionType", "7");
			jsonObject.put("errornu", "0");
		} catch (Exception e) {
			e.printStackTrace();
		}
		AndroidNDKHelper.CallMessageWithParameters("receiveCallBack", jsonObject);
		
		gameactivity.finish();
		System.exit(0);
	}

	/**
	 * open specific Url
	 */
	public void openUrl(JSONObject prms) {
		try {
			String url = prms.getString("url");
			// An empty url is only logged, and openUrl(String) still runs with it; a missing "url"
			// key makes getString throw, which is caught here.
			if (url == null || url.length() == 0) {
				BTLog.w("", "could not open null url ");
			}
			openUrl(url);
		} catch (Exception e) {
			e.printStackTrace();
			BTLog.w(tag, e.getMessage());
		}
	}
	
	public void openUrl(String url) {
		BTLog.d(url, "openUrl:" + url);
		try {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// "package:" URIs open the overlay-permission settings screen for that package instead
			// of a generic view.
			if(url.startsWith("package:")){
				intent.setAction(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
			}
			startActivity(intent);
		} catch (Exception e) {
			// If the first launch throws, the default handler for the URI is resolved and targeted
			// explicitly; an exception from this second attempt is not caught here.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

			/* 启动 */
			ComponentName componentName = intent.resolveActivity(gameactivity.getPackageManager());
			if (componentName != null) {
				intent.setClassName(componentName.getPackageName(), componentName.getClassName());
			}
			startActivity(intent);
		}
	}
	
	/**
	 * make a phone call to the number in "url"
	 */
	public void call(JSONObject prms) {
		try {
			String url = prms.getString("url");
			// Prefixes "tel:", so "url" carries only the number, for example "12345". ACTION_CALL
			// dials directly and needs the CALL_PHONE permission; a refusal throws, and the
			// exception is logged.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + url));
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			BTLog.w(tag, e.getMessage());
		}
	}
	
	/**
	 * The release must also set the field to null, so that onResume takes a fresh lock instead of
	 * keeping the released one.
	 */
	@Override
	public void onPause() {
		BTLog.i(TAG, "onPause");
		InnerBrowser.getInstacne(gameactivity).onPause();
		PIHelper.onPause();
		// Release wakelock
		try {
			if (mWakeLock != null) {
				mWakeLock.release();
				mWakeLock = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			BTLog.w(tag, e.getMessage());
		}
	}

	@Override
	public void onResume() {
		BTLog.i(TAG, "onResume");
		BTDeviceSDK.getInstance().onResume();
		OnePushSDK.getInstance().onResume();
		InnerBrowser.getInstacne(gameactivity).onResume();
		PIHelper.onResume();

		// Keep the phone from sleep
		try {
			// Acquires a lock only when none is held, so a lock already taken by the delayed
			// start-up task is not duplicated.
			if (mWakeLock == null) {
				PowerManager pm = (PowerManager) gameactivity.getSystemService(Context.POWER_SERVICE);
				mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, tag);
				mWakeLock.acquire();
			}
		} catch (Exception e) {
			e.printStackTrace();
			BTLog.w(tag, e.getMessage());
		}

	}

	/**
	 * delete the .dmp files in the given crash folder
	 */
	public static boolean deleteFoder(File file) {
		// Deletes only regular files whose path ends in "dmp", directly inside the folder, without
		// descending into subfolders. It returns true in every case, including when the folder is
		// missing.
		if (file.exists() && file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isFile() && files[i].getPath().endsWith("dmp")) {
						files[i].delete();
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * Every launch in this class goes through the stored activity; myStartActivity simply forwards
	 * here.
	 */
	public void startActivity(Intent intent) {
		gameactivity.startActivity(intent);
	}

	public void myStartActivity(Intent intent) {
		startActivity(intent);
	}

	/**
	 * Seconds spent in the foreground since the ticker started, counted by the ticker and stored
	 * every fifth tick; it is static, so all instances share it.
	 */
	public static long timeI = 0;

	// Keep the phone light on
	PowerManager.WakeLock mWakeLock;

	/**
	 * 添加桌面快捷方式，子类可重写
	 */
	public void addShortCut() {
	}

	/**
	 * get local language
	 */
	public static String getLocalLang() {
		return Locale.getDefault().toString();
	}

	/**
	 * Reads type, extend, pl and pid from prms, using "" for any missing key.
	 */
	public void sendLaunchTracking(JSONObject prms) {
		BTLog.i(tag, "sendLaunchTracking:" + prms);
		HainaRecord.record(prms.optString("type"), prms.optString("extend"), prms.optString("pl"),
				prms.optString("pid"));
	}

	/**
	 * prms is not read; the stored pl and pid are sent with a fixed "Destroy" type.
	 */
	public void sendDestroyTracking(JSONObject prms) {
		HainaRecord.record("Destroy", "", pl, pid);
	}

	/**
	 * Builds a one-element JSON array text holding a '|'-separated record and hands it to the
	 * retention queue. With pid "p", pl "a", a timestamp of 1000 s, uuid "u", EventID "CAMERA" and
	 * extend "x", the text is ["OnEventSDK||p|a|android||1000|u|CAMERA|x||||"].
	 */
	public void addReportForRequestPermission(JSONObject prms) {
		LogUnitils.printLog(TAG + "addReportForRequestPermission" + getPlatform());
		String uuid = getUuid(null);
		String pid = prms.optString("pid");
		String pl = prms.optString("pl");
		prms.optString("type");
		String extend = prms.optString("extend");
		String eventId = prms.optString("EventID");
		String timeStamp = "" + System.currentTimeMillis() / 1000L;
		// Double quotes inside extend are escaped, so that a JSON extend such as the one
		// onRequestPermissionsResult builds stays inside one JSON string.
		String data = "[\"OnEventSDK||" + pid + "|" + pl + "|android||" + timeStamp + "|" + uuid + "|" + eventId + "|"
				+ extend.replace("\"", "\\\"") + "||||\"]";
		BTLog.d("tag", "addReportForRequestPermission-------data:" + data);
		HainaReport.getInstance().addRetention(data);
	}

	/**
	 * Returns "" instead of letting UnsatisfiedLinkError propagate when the native library that
	 * provides getLibraryArch is not loaded.
	 */
	public static String getLibraryArchJava() {
		String libraryArch = "";
		try {
			libraryArch = getLibraryArch();
		} catch (UnsatisfiedLinkError e) {
		}
		return libraryArch;
	}

	public void retention(JSONObject prms) {
		LogUnitils.printLog(TAG + "retention:" + prms.toString());
		String data = prms.optString("content");
		HainaReport.getInstance().addRetention(data);
	}

	/**
	 * Lets the game set the static exit flag directly.
	 */
	public void setIsExit(boolean bExit) {
		isExit = bExit;
	}
	
	/**
	 * get app version
	 */
	public static String getVersion() {
		// Returns "" until onCreate has set instances.
		if (instances != null) {
			return PlatformUtil.getVersionName(instances.gameactivity);
		} else {
			return "";
		}
	}
	
	/**
	 * get game version
	 */
	public String getVersionName() {
		// Reads the installed versionName, or returns "" if the package lookup fails.
		PackageManager packageManager = gameactivity.getPackageManager();
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(
					gameactivity.getPackageName(), 0);
			return packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * get device model
	 */
	public static String getModel() {
		return PlatformUtil.getModel();
	}
	
	/**
	 * get Android system info
	 */
	public static String getSysVersion() {
		return Build.VERSION.RELEASE;
	}
	
	/**
	 * get package name
	 */
	public static String getPN() {
		return instances.gameactivity.getPackageName();
	}

	public static String getIMEI() {
		return DeviceUuidFactory.getIMEI(instances.gameactivity);
	}

	public boolean isNullOrEmpty(String str) {
		if (str == null)
			return true;
		if ("".equals(str))
			return true;
		return false;
	}

	@Override
	public void onRestart() {
		
	}

	/**
	 * Reports the new orientation as ActionType 98, using Configuration's integer constants as
	 * text, for example "1" for portrait and "2" for landscape.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if(newConfig != null){
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("ActionType", "98");
				jsonObject.put("errornu", "0");
				jsonObject.put("orientation", newConfig.orientation + "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", jsonObject);
		}
	}
	
    @Override
	public void onSaveInstanceState(Bundle outState) {
	}
	
	/**
	 * 设置推送通知铃声
	 * @param prms
	 */
	public void setNotificationSound(JSONObject prms) {
		LogUnitils.printLog(TAG + "setNotificationSound prms=" + prms);
		String soundName = prms.optString("soundName");
		OnePushSDK.getInstance().setNotificationSound(soundName);
	}

	/**
	 * 添加本地推送
	 * @param prms
	 */
	public void addLocalNotification(JSONObject prms) {
		System.out.println(TAG + "addLocalNotification prms=" + prms);
		// A null prms is ignored; a missing body, key or time makes a getter throw inside the try,
		// and the exception is logged.
		if(prms == null){
			return;
		}
		try{
			String body = prms.getString("body");
			String key = prms.getString("key");
			//单位是秒
			int time = (int) prms.getDouble("time");
			// The repeat interval defaults to 4 when absent and is passed unchanged to
			// addLocalPush.
			int repeatInterval = 4;
			if(prms.has("repeatInterval")){
				repeatInterval = prms.getInt("repeatInterval");
			}
			//转为毫秒
			long longtime = time * 1000L;
			// "time" is read as a double number of seconds and truncated, so 90.7 becomes 90 s and
			// then 90000 ms; multiplying by 1000L keeps large delays from overflowing int.
			OnePushSDK.getInstance().addLocalPush(key, body, longtime, repeatInterval);
		} catch (Exception e) {
			e.printStackTrace();
			LogUnitils.printLog(TAG + "addLocalNotification e="+e.toString());
		}
	}

	/**
	 * 取消本地推送
	 * @param prms
	 */
	public void cancelLocalNotification(JSONObject prms) {
		// Cancels the single local push registered under "key"; a missing key throws, and the
		// exception is logged.
		LogUnitils.printLog(TAG + "cancelLocalNotification prms=" + prms);
		try{
			String key = prms.getString("key");
			OnePushSDK.getInstance().clearLocalNotificationByKey(key);
		}catch (Exception e) {
			e.printStackTrace();
			LogUnitils.printLog(TAG + "cancelLocalNotification e="+e.toString());
		}
	}

	/**
	 * 取消所有本地推送
	 * @param prms
	 */
	public void cancelAllLocalNotification(JSONObject prms) {
		LogUnitils.printLog(TAG + "cancelAllLocalNotification prms=" + prms);
		OnePushSDK.getInstance().clearAllLocalNotification();
	}

	/**
	 * 添加远程推送
	 * @param prms
	 */
	public void addRemoteNotification(JSONObject prms) {
		System.out.println(TAG + "addRemoteNotification prms=" + prms);
		String gameName = prms.optString("gn");
		String platform = prms.optString("platform");
		String serverid = prms.optString("serverid"); 
		String pid = prms.optString("pid");
		String url = prms.optString("url");
		// The push token is read from the key/value store under "DeviceToken"; the language sent
		// is the Language_Script value from getLocaleInfo, such as "zh_Hans".
		String deviceToken = btUserDefault.getStringForKey("DeviceToken");
		Log.i(tag, "device token = "+deviceToken);
		try {
			String languages = getLocaleInfo(prms);
			JSONObject languageJson = new JSONObject(languages);
			String language = languageJson.optString("Language_Script");
			OnePushSDK.getInstance().addRemotePush(gameName,platform,serverid,pid,url,deviceToken,language);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * onepush初始化
	 */
	protected void initPush() {
		try {
			LogUnitils.printLog(TAG + "initPush");
			boolean pushLoop = false;
			// Looping push is enabled only when the config value is exactly "true".
			if (GameConfigObject.getInstance().isMapKey("pushLoop")) {
				String value = GameConfigObject.getInstance().get("pushLoop");
				if(value != null && !"".equals(value)){
					if("true".equals(value)){
						pushLoop = true;
					}
				}
			}
			OnePushSDK.getInstance().init(gameactivity.getApplicationContext(), pushLoop, new OnePushListener(){
				@Override
				public void onServiceDisconnected() {

				}
				@Override
				public void onServiceConnected() {

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 重启App
	 * @param prms
	 */
	public void restartApplication(JSONObject prms) {
		// Schedules the activity's own class to start 100 ms later through an RTC alarm, then ends
		// the process; prms is not read.
		BTLog.i(tag, "restartApplication");
		Intent mStartActivity = new Intent(gameactivity, gameactivity.getClass());
		int mPendingIntentId = 123456;
		// FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same id; recent Android
		// versions require pending intents to state their mutability, which FLAG_IMMUTABLE does.
		PendingIntent mPendingIntent = PendingIntent.getActivity(gameactivity, mPendingIntentId, mStartActivity,
				PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager mgr = (AlarmManager) gameactivity.getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
		System.exit(0);
	}

	/**
	 * 将 string 复制到粘贴板
	 * @param prms
	 */
	public void copyStringToPasteboard(JSONObject prms) {
		BTLog.i("copyStringToPasteboard",
				"copyStringToPasteboard:" + prms);
		String copy = prms.optString("string");
		ClipboardManager clip = (ClipboardManager) gameactivity.getSystemService(Context.CLIPBOARD_SERVICE);
		// The text is trimmed before copying; a missing "string" copies an empty text.
		clip.setText(copy.trim());
	}
	
	/**
	 * key down, we use onKeyDown to replace onBackPressed
	 * @param keyCode
	 * @param event
	 * @return
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		BTLog.d(tag, "onKeyDown" + keyCode);
		// Back opens the exit flow through exit(null); every key code, back or not, is reported as
		// handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// show exit dialog
			BTLog.d(tag, "on back envent");
			exit(null);
			return true;
		}
		return true;
	}
	
	/**
	 * play video
	 * @param json
	 */
	public void playVideo(JSONObject json){
		// The player is bound to the current activity before playing; the result comes back
		// through endPlay.
		VideoPlayer.getInstacne(gameactivity).setActivity(gameactivity);
		VideoPlayer.getInstacne(gameactivity).playVideo(json, this);
	}
	
	
	@Override
	public void endPlay(int flag) {
		// Closes the full-screen player activity first when playback used one.
		if(VideoPlayer.getInstacne(gameactivity).isPlayVideoActivity()){
			PlayVideoActivity.PVA.finish();
		}
		LogUnitils.printLog(TAG + "endPlay");
		// While a logo sequence is showing, the flag drives it: -1 ends the sequence, 0 shows the
		// logo view again, and 1 does nothing. Otherwise the game receives ActionType 12 with
		// errornu set to the flag.
		if (btShowLogo != null && btShowLogo.isShowing) {
			switch (flag) {
			case -1:
				btShowLogo.logoFinishCallBack();
				break;
			case 0:
				btShowLogo.showLogoView(null);
				break;
			case 1:
				
				break;
			default:
				break;
		}
		} else {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("ActionType", "12");
				jsonObject.put("errornu", String.valueOf(flag));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", jsonObject);
		}
	}
	
	/**
	 * Sends ActionType 13 with isSystemWarning "1" and no memory figures, unlike the checkMemory
	 * and onTrimMemory messages.
	 */
	@Override
	public void onLowMemory() {
	    try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("ActionType", "13");
			jsonObject.put("errornu", "0");
			jsonObject.put("isSystemWarning", "1");
			AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", jsonObject);
			BTLog.i(tag, "low memory");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The sharing module is looked up by class name, so when it is not packaged the
	 * ClassNotFoundException is logged and nothing happens. initWX is called as a static method
	 * with the activity before the static share call.
	 */
	@SuppressWarnings("unchecked")
    public void shareWeixin(JSONObject prms) {
		try {
			Class<?> clazz = Class.forName("com.platform.weixin.ShareHelper");
			Method method = clazz.getMethod("initWX",Context.class);
			System.out.println(method);
			method.invoke(null,gameactivity);
			Class[] argsClass = new Class[] {prms.getClass()};
			method = clazz.getMethod("shareWeixin",argsClass);
			System.out.println(method);
			method.invoke(null,prms);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	/**
	 * Makes a reflective call on a new instance of the share invoker each time; a missing class or
	 * method is logged and ignored.
	 */
	@SuppressWarnings("unchecked")
	public void shareQQ(JSONObject prms) {
		try {
			Class<?> clazz = Class.forName("com.platform.sdk.share.invoke.ShareSDKInvoke");
			Method method = clazz.getMethod("shareQQ",Activity.class,JSONObject.class);
			method.invoke(clazz.newInstance(),gameactivity,prms);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	@SuppressWarnings("unchecked")
	public void shareWeiBo(JSONObject prms) {
		try {
			Class<?> clazz = Class.forName("com.platform.sdk.share.invoke.ShareSDKInvoke");
			Method method = clazz.getMethod("shareWeiBo",Activity.class,JSONObject.class);
			method.invoke(clazz.newInstance(),gameactivity,prms);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	/**
	 * Every activity result is offered to the share invoker; any failure, including a missing
	 * class, is ignored silently.
	 */
	@SuppressWarnings("unchecked")
	public void onShareActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			Class<?> clazz = Class.forName("com.platform.sdk.share.invoke.ShareSDKInvoke");
			Method method = clazz.getMethod("onActivityResult",int.class, int.class,Intent.class);
			method.invoke(clazz.newInstance(),requestCode,resultCode,data);
		} catch (Exception e) {
			
		}
    }

	/**
	 * Tells the game that a share finished, as ActionType 11 with no other fields.
	 */
	public static void shareBack() {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("ActionType", "11");
			AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getFileData(JSONObject prms) {
		String file = prms.optString("filename");
		BTLog.d("BT_SDK_JAVA", "getFileData:" + file);

		// Passes "filename" and the activity to PlatformUtil.readFileWithEncode; instances must be
		// set.
		return PlatformUtil.readFileWithEncode(file, instances.gameactivity);
	}

	/**
	 * "debug" logs at debug level and "release" at info level; any other logLevel, including a
	 * missing one, drops the message.
	 */
	public static void bt_log(JSONObject prms) {
		String log = prms.optString("log");
		String loglevel = prms.optString("logLevel");

		//设置log状态
		if ("debug".equals(loglevel)) {
			BTLog.d(tag, log);
		} else if ("release".equals(loglevel)) {
			BTLog.i(tag, log);
		}
	}

	public static String getWritablePath(JSONObject prms) {
		return instances.gameactivity.getFilesDir().getAbsolutePath();
	}

	/**
	 * 将 uri 中的查询参数转化为 json
	 * @param uri uri
	 * @return json
     */
	public static JSONObject paserUrlParam(Uri uri) {
		// Unlike getParamFromBS, values come through Uri.getQueryParameter, so they are decoded,
		// and for a repeated name only the first value is kept.
		JSONObject jsonObject = new JSONObject();

		try {
			Set<String> set = uri.getQueryParameterNames();

			for (Iterator<String> iterator = set.iterator(); iterator.hasNext(); ) {
				String string = iterator.next();
				String value = uri.getQueryParameter(string);
				jsonObject.put(string, value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject;
	}

	/**
	 * A new launch URI is delivered twice: at once as ActionType 14 with its decoded query values,
	 * and stored raw in paramsFromBrowser for the next handleUrlCallBack.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		// 拿到自定义协议定义的uri，是否有参数在uri中
		Uri uri = intent.getData();
		if (uri != null) {
			JSONObject jsonObject = paserUrlParam(uri);
			// 解析uri中的参数
			getParamFromBS(uri);

			try {
				jsonObject.put("ActionType", "14");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", jsonObject);
		}
	}
	
	@Override
	public void sendInformationToPlatform(JSONObject prms) {
		int Type = 0;
		try {
			// optInt gives 0 for a missing or non-numeric Type, which selects K_CREATE_NEWROLE.
			Type = prms.optInt("Type");
		} catch (Exception e) {
			
		}
		
		
		// Type is used as the enum ordinal: 0 creates a role, 1 enters the hall and 2 reports the
		// role level.
		fanctionType fanctionTypeValue = fanctionType.values()[Type];

		switch (fanctionTypeValue) {
		case K_CREATE_NEWROLE:
			createNewRole(prms);
			break;

		case K_ENTER_THEGAMEHALL:
			enterTheGameHall(prms);
			break;

		case K_ROLE_LEVEL:
			roleLevel(prms);
			break;

		default:
			break;
		}
	}

	public void enterTheGameHall(JSONObject prms) {

	}

	public void createNewRole(JSONObject prms) {

	}

	public void roleLevel(JSONObject prms) {

	}

	public static String getDeviceInfo(JSONObject prms) {
		return PlatformUtil.getDeviceInfo(instances.gameactivity).toString();
	}

	/**
	 * Needs instances to have been set by onCreate.
	 */
	public static AssetManager getAssetManager() {
		System.out.println("java getAssetManager");
		return instances.gameactivity.getAssets();
	}
	
	/**
	 * exclusive "1" opens a separate web activity carrying prms as a JSON string extra; any other
	 * value shows the inline browser over the game.
	 */
	public void openCustomWebView(JSONObject prms) {
		String exclusive = prms.optString("exclusive");
		if(exclusive != null && ("1".equals(exclusive))){
	        Intent intent = new Intent(gameactivity, BTWebviewActivity.class);
	        intent.putExtra("prms", prms.toString());
	        startActivity(intent);
		}else{
			InnerBrowser.getInstacne(gameactivity).openCustomWebView(prms);
		}

	}

	/**
	 * preload URL
	 * 预加载URL
	 * @param prms
     */
	public void CachedWebviewUrl(JSONObject prms){
		try {
			// Loads the page in advance into the inline browser's floating view; a JSONException
			// from prms is logged.
			InnerBrowser.getInstacne(gameactivity).preloadFloatView(prms);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void closeCustomWebView(JSONObject prms) {
		// prms is not read; the inline browser is closed with a null argument.
		InnerBrowser.getInstacne(gameactivity).closeCustomWebView(null);
	}


	/**
	 * show logo view
	 * 显示logo
	 * @param prms 显示logo参数
     */
	public void showLogoView(JSONObject prms) {
		try {
			// Writes pl into the caller's own prms before passing it on. The logo object is
			// created once and kept, because endPlay consults it.
			prms.put("pl", getPlatform());
			if (btShowLogo == null) {
				btShowLogo = new BTShowLogo(gameactivity);
			}
			btShowLogo.showLogoView(prms);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * obtain adaptation ratio of view--base on horizontal(left-right) screen
	 * 获取view适配设备的比率--以横向左右为静准
	 */
	public float getAdaptationScale() {
		// Fits a 1136x640 design to the window using the smaller axis ratio. On a 2400x1080
		// window, scaleX is about 2.11 and scaleY 1.6875, so 1.6875 is returned and the design
		// fits both ways.
		float baseWidth = 1136;
		float baseHeight = 640;
		WindowManager wm = gameactivity.getWindowManager();
		float width = wm.getDefaultDisplay().getWidth();
		float height = wm.getDefaultDisplay().getHeight();
		float scale = 1.0f;
		float scaleX = width / baseWidth;
		float scaleY = height / baseHeight;
		if (scaleX < scaleY) {
			scale = scaleX;
		} else {
			scale = scaleY;
		}
		return scale;
	}

	/**
	 * send test login data
	 */
	public void setLoginInfo(JSONObject prms) {

	}

	public String getOrderExt(JSONObject prms) {
		Map<String, String> params = null;
		// No parameters are collected, so map2String returns "".
		return map2String(params);
	}

	/**
	 * Writes each entry as "&key=value", so {a=1, b=2} gives "&a=1&b=2", with a leading '&' and no
	 * encoding. A null map gives "", and the map's own iteration order sets the entry order.
	 */
	public String map2String(Map<String, String> map) {
		StringBuilder strBuilder = new StringBuilder();
		if (map != null) {
			Iterator<Map.Entry<String, String>> entries = map.entrySet().iterator();
			while (entries.hasNext()) {
				Map.Entry<String, String> entry = entries.next();
				strBuilder.append("&");
				strBuilder.append(entry.getKey());
				strBuilder.append("=");
				strBuilder.append(entry.getValue());
			}
		}
		return strBuilder.toString();
	}

	public void showMessage(JSONObject prms) {
		String msg = prms.optString("msg");
		SpannableString spannableString = new SpannableString(msg);
		// Sizes the whole text at 10 density-independent pixels.
		AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(10, true);
		spannableString.setSpan(sizeSpan, 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		Toast.makeText(gameactivity, spannableString, Toast.LENGTH_SHORT).show();
	}

	@Override
	public String isLogined(JSONObject prms) {
		// Fixed "0" in this class.
		return "0";
	}

	/**
	 * Delay order log
	 * 订单查询
	 * @param prms
	 */
	public void issueDJOrders(JSONObject prms) {
		// Needs dbOrderDao, which the delayed start-up task creates about a second after onCreate;
		// saveDJOrder and setRequestDJOrderInfo have the same requirement.
		dbOrderDao.issueDJOrders(prms);
	}

	/**
	 * save delay order log
	 * 保存订单日志
	 * @param prms
	 */
	public void saveDJOrder(JSONObject prms) {
		dbOrderDao.saveDJOrder(prms);
	}

	/**
	 * set delay order information
	 * 设置查询订单信息
	 * @param prms
	 */
	public void setRequestDJOrderInfo(JSONObject prms) {
		dbOrderDao.setRequestDJOrderInfo(prms);
	}

	/**
	 * set main screen brightness
	 *@param prms
	 */
	public void setMainScreenBrightness(JSONObject prms) {
		try {
			if(prms.has("brightness")){
				float value = Float.valueOf(prms.optString("brightness"));
				// Values above 1 are clamped to 1, so "1.5" becomes 1.0, and a negative value
				// hands control back to the system brightness. A non-numeric value throws, is
				// logged, and leaves the brightness unchanged.
				float retValue = (value > 1) ? 1 : value;
				WindowManager.LayoutParams lp = gameactivity.getWindow().getAttributes();
				lp.screenBrightness = retValue;
				gameactivity.getWindow().setAttributes(lp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * get main screen brightness
	 * get the screen brightness value
	 * @param prms
	 * @return
	 */
	public String getMainScreenBrightness(JSONObject prms) {
		try {
			WindowManager.LayoutParams lp = gameactivity.getWindow().getAttributes();
			float brightness = lp.screenBrightness;
			// With no window override (-1), the system setting on its 0–255 scale is converted, so
			// 128 becomes about 0.502. Any failure returns "0.0".
			if(Float.compare(brightness, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE) == 0){
				int systemBrightness = Settings.System.getInt(gameactivity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
				brightness = systemBrightness/(float)255;
			}
			return String.valueOf(brightness);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "0.0";
	}

	/**
	 * Returns "" before onCreate creates the store; a missing "key" reads under the empty key.
	 */
	public String getStringForKey(JSONObject prms) {

		if(btUserDefault == null){
			return "";
		}
		String key = prms.optString("key");
		return btUserDefault.getStringForKey(key);
	}

	public void setStringForKey(JSONObject prms) {
		if(btUserDefault == null){
			return;
		}
		String key = prms.optString("key");
		String value = prms.optString("value");
		btUserDefault.setStringForKey(key, value);
	}
	
	public void flush(JSONObject prms) {
		if(btUserDefault == null){
			return;
		}
		btUserDefault.flush();
	}
	
	/**
	 * 提交bug报告
	 * @param prms
	 */
	public void submitBug(JSONObject prms) {
		// A new report object handles each call; instances must be set.
		BuglyReport buglyReport = new BuglyReport(instances.gameactivity);
		buglyReport.submitBug(prms);
		
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {   
		// The crop view sees every permission result first, whatever the request code.
		CropImageView.getInstacne(gameactivity).onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Empty arrays, which Android delivers when a request is interrupted, skip everything
		// below.
		if(permissions.length > 0 && grantResults.length > 0){
		BTLog.d("tag","daozhelile "+permissions[0]+"-----"+grantResults[0]);
		   JSONObject json = new JSONObject();
			try {
				json.put("pl", "");
				json.put("pid", "");
				json.put("type", "StartUp");
				// Sends one report per permission, reusing the same JSON object with extend and
				// EventID overwritten each time. EventID is the name after the last dot, so
				// "android.permission.CAMERA" is reported as "CAMERA"; result is "1" for denied
				// and "0" for granted.
				for (int i = 0; i < grantResults.length; i++) {
					JSONObject extend = new JSONObject();
					if(grantResults[i] == PackageManager.PERMISSION_DENIED){
						extend.put("result", "1");
					}else{
						extend.put("result", "0");
					}
					String permission = permissions[i].substring(permissions[i].lastIndexOf(".") + 1);
					extend.put("systemVersion", getSysVersion());
					extend.put("model", getModel());
					extend.put("permission", permission);
					json.put("extend", extend.toString());
					json.put("EventID", permission);
					addReportForRequestPermission(json);
				}
			} catch (Exception e) {
			}
			// hasAllGranted becomes false as soon as one result is denied.
			boolean hasAllGranted = true;
			for (int i = 0; i < grantResults.length; i++) {
				if(grantResults[i] == PackageManager.PERMISSION_DENIED){
					hasAllGranted = false;
					break;
				}
			}

			// A denial stamps the current time in the default preferences, which makes
			// shouldOpenPermission refuse new requests for 48 hours. Storage-read requests are not
			// stamped, and neither are requests when platformType is 1.
			if(!hasAllGranted && requestCode != CODE_FOR_READ_PERMISSION && PlatformType.platformType != 1){
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(gameactivity);
				SharedPreferences.Editor editor = sp.edit();
				editor.putLong("refusePermission", System.currentTimeMillis()).commit();
			}

			if(requestCode == CODE_FOR_READ_PERMISSION){
				System.out.println("onRequestPermissionsResult requestCode="+requestCode);
				// Only the first permission decides. When it is granted, the path saved by
				// installApk is installed.
				if (permissions[0].equals(android.Manifest.permission.READ_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// 赋予权限，就去安装
					if(installApkPath != null){
						_installApk(installApkPath);
					}
				}else {
					// 获取相应权限失败，提示用户
					try {
						// The rationale check is looked up on the activity by reflection; if it
						// cannot be called, the exception is logged and no dialog appears.
						Class<?> cls = gameactivity.getClass();
						Method shouldShowRequestPermissionRationale = cls.getMethod("shouldShowRequestPermissionRationale",new Class[]{String.class});
						boolean should = (boolean) shouldShowRequestPermissionRationale.invoke(gameactivity,android.Manifest.permission.READ_EXTERNAL_STORAGE);
						// true means the user refused before without choosing "don't ask again",
						// so the dialog offers to ask again; false leads to the app's settings
						// page instead.
						if(should) {
							String first = "应用需要获取<font color='#62affd'>存储空间</font>权限";
							String second = "用于为您提供正常的下载服务";
							String title = "去允许";
							showDialog(title, first, second, new View.OnClickListener() {
//								用户此前拒绝过，再次请求
								@Override
								public void onClick(View v) {
									if(dialog != null) {
										dialog.dismiss();
									}
									dialog = null;
									// The read request is never stamped as refused, so this
									// re-request always reaches the system prompt unless an
									// earlier camera denial is still inside its window.
									requestPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE, CODE_FOR_READ_PERMISSION);
								}
							});
						}else{
							String first = "应用需要获取<font color='#62affd'>存储空间</font>权限才能正常使用";
							String second = "点击前往设置后，在\"权限\"中设置开启";
							String title = "前往设置";
							showDialog(title, first, second, new View.OnClickListener() {
//								用户禁止且勾选了不再提示，前往设置
								@Override
								public void onClick(View v) {
									if(dialog != null) {
										dialog.dismiss();
									}
									dialog = null;
									simpleSetting();
								}
							});
						}
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			}else if(requestCode == CODE_FOR_CAMERA){

				// A granted camera permission opens the scanner. Otherwise the game first gets
				// ActionType 33 with errornu 1, and then a dialog offers to ask again or to open
				// settings.
				if (permissions[0].equals(pre_permission+"CAMERA") && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					openScan();
				}else {
					// 获取相应权限失败，提示用户
					scanCallBack();
					try {
						Class<?> cls = gameactivity.getClass();
						Method shouldShowRequestPermissionRationale = cls.getMethod("shouldShowRequestPermissionRationale",new Class[]{String.class});
						boolean should = (boolean) shouldShowRequestPermissionRationale.invoke(gameactivity,android.Manifest.permission.CAMERA);
						if(should) {
							new AlertDialog.Builder(gameactivity).setMessage("カメラ機能の制限を解除する事で、こちらの機能を使用する事ができます。＊設定上のカメラ機能を制限している際は、正常にこちらの機能を使用する事ができません。")
									.setPositiveButton("確認", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// This re-request goes through shouldOpenPermission;
											// unless platformType is 1, the camera refusal was
											// just stamped, so within 48 hours it returns without
											// asking.
											requestPermission(android.Manifest.permission.CAMERA,
													CODE_FOR_CAMERA);
										}
									}).setCancelable(false).show();
						}else{
							new AlertDialog.Builder(gameactivity).setMessage("カメラ機能の制限を解除する事で、こちらの機能を使用する事ができます。＊設定上のカメラ機能を制限している際は、設定上から制限解除を行った上で、再度こちらの機能をご利用ください。")
									.setPositiveButton("確認", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											simpleSetting();
										}
									}).setCancelable(false).show();
						}
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			}

		}
		}

	public void onClipImage(JSONObject prms) {
		Imager.getInstacne(gameactivity).onClipImage(prms);
	}

	public void captureScreen(JSONObject prms) {
		Imager.getInstacne(gameactivity).captureScreen(prms);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		BTLog.i("onActivityResult", "requestCode:" + requestCode + " resultCode:" + resultCode);
		// Every result is offered to the image, crop, browser, helper and share handlers in this
		// order, regardless of request code.
		Imager.getInstacne(gameactivity).onActivityResult(requestCode, resultCode, data);
		CropImageView.getInstacne(gameactivity).onActivityResult(requestCode, resultCode,data);
		InnerBrowser.getInstacne(gameactivity).onActivityResult(requestCode, resultCode,data);
		PIHelper.onActivityResult(requestCode,resultCode, data);
		onShareActivityResult(requestCode,resultCode,data);

		// Only a scanner launch (code 8) that finishes with result 3 carries decoded text in the
		// "text" extra, which checkToken then inspects.
		if (requestCode == ID_start_capture && resultCode == ID_decode_succeeded) {
			String url = data.getStringExtra("text");
			checkToken(url);

		}

	}

	public void pause(JSONObject prms) {

	}
	

	/**
	 * Builds the expansion-file path under external storage. With obbName empty, version code 12
	 * and package com.x.y, the result is "<external>/Android/obb/com.x.y/main.12.com.x.y.obb". Any
	 * exception yields "".
	 */
	public String generateSaveFileName(JSONObject prms) {
		try {
			String obbName = prms.optString("obbName");
			String versionCode = PlatformUtil.getVersionCode(gameactivity);
			String fileName = "";
			if (obbName != null && obbName.length() > 0) {
				fileName = obbName + "." + versionCode + "." + gameactivity.getPackageName() + ".obb";
			} else {
				fileName = "main." + versionCode + "." + gameactivity.getPackageName() + ".obb";
			}
			File root = Environment.getExternalStorageDirectory();
			String EXP_PATH = File.separator + "Android" + File.separator + "obb" + File.separator;
			String path = root.toString() + EXP_PATH + gameactivity.getPackageName();
			return path + File.separator + fileName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * get device feature info (status bar, navigation bar, notch)
	 *
	 * @param prms
	 */
	private static boolean runGetDeviceFeature = false;

	/**
	 * Last device-feature JSON; it starts as "{}" and is replaced only by a successful read on the
	 * UI thread.
	 */
	private static String deviceFeature = "{}";
	private static int runGetDeviceFeatureCount = 1;
	/**
	 * Works like getResolution but without its re-entry guard: every call posts a new reader and
	 * resets the flag and counter.
	 */
	public static String getDeviceFeature(JSONObject prms) {
		runGetDeviceFeature = true;
		runGetDeviceFeatureCount = 1;
		BTLog.d("", "thread begin");
			instances.gameactivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					JSONObject jsonObject = new JSONObject();
					try{
						jsonObject.put("functionName","getDeviceFeature");
						jsonObject.put("statusBarHeight",BTDeviceSDK.getInstance().getStatusBarHeight());
						jsonObject.put("navigationBarHeight",BTDeviceSDK.getInstance().getNavigationBarHeight());
						jsonObject.put("topDangerHeigth",BTDeviceSDK.getInstance().getTopDangerHeigth());
						// The same top value is sent under two spellings, "topDangerHeigth" and
						// "topDangerHeight".
						jsonObject.put("topDangerHeight",BTDeviceSDK.getInstance().getTopDangerHeigth());
						jsonObject.put("bottomDangerHeight",BTDeviceSDK.getInstance().getBottomDangerHeight());
						jsonObject.put("leftDangerWidth",BTDeviceSDK.getInstance().getLeftDangerWidth());
						jsonObject.put("rightDangerWidth",BTDeviceSDK.getInstance().getRightDangerWidth());

						BTLog.i(TAG, "getDeviceFeature result= " + jsonObject.toString());
						deviceFeature = jsonObject.toString();
					}catch (Exception e){
						e.printStackTrace();
					}finally {
						// Cleared in finally, so the waiting thread stops polling even when a read
						// throws.
						runGetDeviceFeature = false;
					}
				}
			});

			// 等待UI线程取数据
			while (runGetDeviceFeature) {
				// Polls every 10 ms. The counter starts at 1 and the loop breaks at 100, so there
				// are at most 99 sleeps, about one second, after which the previously cached value
				// is returned.
				try {
					Thread.sleep(10);
					runGetDeviceFeatureCount++;
					if(runGetDeviceFeatureCount >= 100){
						break;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			BTLog.d("", "thread end");
			return deviceFeature;

	}

	/**
	 * get the screen resolution
	 *
	 * @param prms
	 * @return
	 */
	private static boolean runGetResolution = false;

	/**
	 * Default answer, with zero size and errornu "1", until the first read succeeds.
	 */
	private static String resolution = "{\"width\":\"0\",\"height\":\"0\",\"errornu\":\"1\"}";
	private static int runGetResolutionCount = 1;
	public String getResolution(JSONObject prms) {
		// While a read is in flight, a second call returns the cached value at once instead of
		// posting another reader.
		if (runGetResolution) {
			return resolution;
		}

		runGetResolution = true;
		runGetResolutionCount = 1;
		BTLog.d("", "thread begin");
		// Display values are read on the UI thread and handed back through the static fields. The
		// calling thread polls every 10 ms, for about a second at most each call.
		gameactivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				JSONObject json = null;
				try{
					json = new JSONObject();
					Point p = BTDeviceSDK.getInstance().getDisplayResolution();
					json.put("width", String.valueOf(p.x));
					json.put("height", String.valueOf(p.y));
					json.put("errornu", "0");
					BTLog.i(TAG, "getResolution result= " + json);
					resolution = json.toString();
				}catch (Exception e){
					e.printStackTrace();
				} finally {
					// Cleared in finally, so the polling loop ends even if the read throws;
					// resolution then keeps its previous value.
					runGetResolution = false;
				}
			}
		});

		// 等待UI线程取数据
		while (runGetResolution) {
			try {
				Thread.sleep(10);
				runGetResolutionCount++;
				// Same bound as getDeviceFeature: about 99 sleeps of 10 ms before giving up.
				if (runGetResolutionCount >= 100) {
					break;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		BTLog.d("", "thread end");
		BTLog.d("BTJAVA resolution", resolution);
		return resolution;
	}

	/**
	 * customize WebView
	 *	自定义WebView
	 * @param prms
	 */
	public void doCustomWebViewAction(JSONObject prms) {
		InnerBrowser.getInstacne(gameactivity).doCustomWebViewAction(prms);
	}

	/**
	 * Implemented in the native library; getLibraryArchJava wraps the call.
	 */
	public static native String getLibraryArch();

	// 只要截图就发送通知
	private void initSystemscreenShot() {
		// The manager is created once; later calls only reuse it.
		if (null == mSystemScreenShotManager) {
			mSystemScreenShotManager = SystemScreenShotManager.newInstance(gameactivity);
			mSystemScreenShotManager.setListener(new SystemScreenShotManager.OnScreenShotListener() {
				@Override
				public void onShot(String imagePath) {
					JSONObject jsonObject = null;
					// An empty or null path is reported as ActionType 30 with errornu "1";
					// otherwise the path is sent with errornu "0".
					if (!TextUtils.isEmpty(imagePath)) {
						HashMap<String, Object> hashMap = new HashMap<String, Object>();
						hashMap.put("path", imagePath);
						jsonObject = SDKHelper.callBack("30", "0", "截图成功", hashMap);
					} else {
						jsonObject = SDKHelper.callBack("30", "1", "截图失败", null);
					}
					AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", jsonObject);
				}
			});
		}
	}

	public void systemScreenShot(JSONObject prms) {
		initSystemscreenShot();
		if (null != mSystemScreenShotManager) {
			String isOpen = prms.optString("isOpen");
			// "0" stops listening and "1" starts it; any other value, including a missing one,
			// leaves the listener as it was.
			if (isOpen.equals("0")) {
				mSystemScreenShotManager.stopListen();
			} else if (isOpen.equals("1")) {
				mSystemScreenShotManager.startListen();
			}
		}
	}

	public String getSensorInfo(JSONObject prms){
		btSensorManager = new BTSensorManager(gameactivity);
		JSONObject json = new JSONObject();
		try {
			json.put("SensorName",btSensorManager.getSensorName());
			json.put("SensorVendor",btSensorManager.getSensorVendor());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return  json.toString();
	}

	//窗口焦点变化时通知设备库
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Forwards focus changes to the device library.
		BTDeviceSDK.getInstance().onWindowFocusChanged(hasFocus);
	}

	/**
	 * SDK是否已接入ZYX，此处固定返回0
	 *
	 * @return
	 */
	public String isZYXSDK(JSONObject prms) {
		// Fixed "0" in this class.
		return "0";
	}

	/**
	 * Path from the last installApk call, kept so the install can go ahead once the storage
	 * permission is granted.
	 */
	private String installApkPath;
	/**
	 * 安装包
	 * @param prms
	 */
	public void installApk(JSONObject prms) {
		System.out.println("installApk prms="+prms);
		String apkPath = prms.optString("path");
		if(apkPath == null || "".equals(apkPath))return;
		// Saved before the permission check, so a later grant in onRequestPermissionsResult
		// installs this path; an empty path returns before anything is saved.
		installApkPath = apkPath;
		if(checkPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)){
			_installApk(apkPath);
		}else{
			requestPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE, CODE_FOR_READ_PERMISSION);
		}
	}

	private void _installApk(String file) {
		System.out.println("_installApk file="+file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			//7.0以上
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			String authority = null;
			try {
				PackageInfo info = gameactivity.getPackageManager().getPackageInfo(gameactivity.getPackageName(), PackageManager.GET_PROVIDERS);
				ProviderInfo[] providers = info.providers;
				// The authority is taken from the declared provider whose class name matches; if
				// several match, the last one wins.
				for (ProviderInfo provider : providers) {
					if(provider.name.equals("com.platform.unitils.FileProvider")){
						authority = provider.authority;
					}
				}
				uri = FileProvider.getUriForFile(gameactivity, authority, new File(file));
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(gameactivity, "安装出错", Toast.LENGTH_SHORT).show();
				return;
			}
		} else {
			// Below 7.0 a plain file URI is used, together with the NEW_TASK flag.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			uri = Uri.fromFile(new File(file));
		}
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		gameactivity.startActivity(intent);
	}

	/**
	 * Opens this app's details page in system settings; if that launch throws, the main settings
	 * screen is opened instead.
	 */
	public void simpleSetting(){
		Intent intent;
		try{
			intent = new Intent();
			// 根据版本在设置-应用-应用详情中进行设置
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(Uri.fromParts("package", gameactivity.getPackageName(), null));
			startActivity(intent);

		}catch(Exception e){
			// 如果上面无法跳转到程序设置界面，引导用户到设置界面
			intent = new Intent( Settings.ACTION_SETTINGS);
			startActivity(intent);
		}
	}

	/**
	 * Calls checkSelfPermission on the activity by reflection. If the call fails, the result is
	 * true only below Android 6.0, where permissions are granted at install.
	 */
	public boolean checkPermission(String prms) {
		try{
			Class<?> cls = gameactivity.getClass();
			Method checkSelfPermission = cls.getMethod("checkSelfPermission",new Class[]{String.class});
			int ret = (int) checkSelfPermission.invoke(gameactivity,prms);
			return ret == PackageManager.PERMISSION_GRANTED;
		}catch(Exception e){
			e.printStackTrace();
		}
		return android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
	}

	public boolean shouldOpenPermission(){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(gameactivity);
		long time = sp.getLong("refusePermission", 0);
		long now = System.currentTimeMillis();
		// 2*24*60*60*1000 is 172,800,000 ms (48 hours), which fits in an int. With a stamp 10
		// hours old this method returns false; after 48 hours, or with no stamp stored (time 0),
		// the difference is large and it returns true.
		boolean isTimeEnough = now - time < 2 * 24 * 60 * 60 * 1000;
		if(!isTimeEnough){
			return true;
		}
		return time == 0;
	}

	/**
	 * Returns without asking while the 48-hour refusal window is active.
	 */
	public void requestPermission(String prms, int requestCode) {
		if(!shouldOpenPermission())return;
		// 低于6.0时没效果
		Class<?> cls = gameactivity.getClass();
		try {
			// requestPermissions is called on the activity by reflection; a failure is logged, and
			// no request is made.
			Method requestPermissions = cls.getMethod("requestPermissions", new Class[]{String[].class,int.class});
			requestPermissions.invoke(gameactivity,new String[]{prms},requestCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 一次请求多个权限
	public void requestPermission(String[] prms) {
		// Also gated by the refusal window; the batch is requested through BTPermissions.
		if(!shouldOpenPermission())return;
		BTPermissions.requestMorePermissions(instances.gameactivity, prms);
	}

	/**
	 * Builds a non-cancelable dialog from the permission layout, with HTML-formatted texts and one
	 * button labelled btnTitle. The dialog is stored in the field so the listener can dismiss it.
	 */
	private void showDialog(String btnTitle, String first, String second, View.OnClickListener listener) {
		LayoutInflater inflater = LayoutInflater.from(gameactivity);
		View rootView = inflater.inflate(R.layout.permission_dialog_alert, null);
		TextView txtFirst = (TextView) rootView.findViewById(R.id.gamesdk_alert_first_text);
		TextView txtSecond = (TextView) rootView.findViewById(R.id.gamesdk_alert_second_text);
		txtFirst.setText(Html.fromHtml(first));
		txtSecond.setText(Html.fromHtml(second));
		Button btnNegative = (Button) rootView.findViewById(R.id.gamesdk_alert_negative);
		btnNegative.setText(btnTitle);
		dialog = new Dialog(gameactivity, R.style._dialog_style);
		dialog.setContentView(rootView);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);

		btnNegative.setOnClickListener(listener);
		dialog.show();
	}



	/**
	 * Also returns without asking while the refusal window is active.
	 */
	public void requestPermissions(Context context) {
		if(!shouldOpenPermission())return;
		BTPermissions.requestPermissions(context);
	}

	//设置内存告警阈值，默认为500
	public void setMemoryWarning(JSONObject json) {
		String memoryWarning = json.optString("memory_warning");
		if (memoryWarning != null) {
			BTLog.i(TAG, "设置memory warning阀值为:" + memoryWarning);
			// Only the threshold field changes; a non-numeric value makes parseInt throw
			// NumberFormatException out of this method.
			momery_warning = Integer.parseInt(memoryWarning);
		}
	}

	//    手动获取当前设备内存信息
	public String getMemoryInfo(JSONObject json) {
		ActivityManager am = (ActivityManager) gameactivity.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(memoryInfo);
		JSONObject jsonObject = new JSONObject();
		try {
			// MemoryInfo gives byte counts, which are divided by 1024, so the values are in KiB: a
			// total of 4294967296 bytes becomes 4194304.
			jsonObject.put("availMem", String.valueOf((int) (memoryInfo.availMem / 1024)));
			jsonObject.put("lowMemory", String.valueOf(memoryInfo.lowMemory));
			jsonObject.put("threshold", String.valueOf((int) (memoryInfo.threshold / 1024)));
			jsonObject.put("totalMem", String.valueOf((int) (memoryInfo.totalMem / 1024)));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	public String getLocaleInfo(JSONObject json) {
		// The cached text wins when it is non-empty; prms is not read.
		if (!_localeInfo.equals("") && _localeInfo != null) return _localeInfo;

		JSONObject jsonObject = new JSONObject();
		try {

			Locale lc = Locale.getDefault();

			try {
				// Currency.getInstance throws for a locale without a supported country, such as
				// plain "en"; both currency fields are then "".
				Currency currency = Currency.getInstance(lc);
				jsonObject.put("CurrencyCode", currency.getCurrencyCode());
				jsonObject.put("CurrencySymbol", currency.getSymbol());
			} catch (Exception e) {
				e.printStackTrace();
				jsonObject.put("CurrencyCode", "");
				jsonObject.put("CurrencySymbol", "");
			}

			jsonObject.put("Country", lc.getCountry());
			jsonObject.put("DisplayCountry", lc.getDisplayCountry());
			jsonObject.put("Language", lc.getLanguage());
			jsonObject.put("TimeZoneID", TimeZone.getDefault().getID());

			// 组合语言与文字脚本，如 zh_Hans
			String script = lc.getScript();
			jsonObject.put("Script", script);
			String Language_script = lc.getLanguage();
			// A non-empty script yields "language_script", so zh-Hant-TW gives "zh_Hant".
			if (script.length() > 0) {
				Language_script = lc.getLanguage() + "_" + lc.getScript();
			}

			// Chinese without a script falls back on the country: CN gives "zh_Hans", and any
			// other country, or none, gives "zh_Hant". Other languages without a script give the
			// bare language, such as "en".
			if ("zh".equals(lc.getLanguage())) {
				if (script.length() > 0) {
					Language_script = lc.getLanguage() + "_" + lc.getScript();
				} else if ("CN".equals(lc.getCountry())) {
					Language_script = "zh_Hans";
				} else {
					Language_script = "zh_Hant";
				}
			}

			jsonObject.put("Language_Script", Language_script);
			Log.i(tag, "toString:" + lc.toString());
			Log.i(tag, "Language-Script:" + Language_script);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jsonObject.toString();
	}

	/**
	 * 检查是否有权限,权限为prms中的"permission"值，结果通过回调返回
	 * @param prms
	 */
	public void checkPermission(JSONObject prms) {
		// Adds ActionType 32 and the result to the caller's own prms and sends that object back,
		// so all of the caller's fields return with the answer.
		String _permission = prms.optString("permission");
		String result = BTPermissions.checkPermissions(instances.gameactivity, _permission);
		JSONObject jsonObject = prms;
		try {
			jsonObject.put("ActionType","32");
			jsonObject.put("result",result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", jsonObject);
	}


	/**
	 * Also silent while the refusal window is active.
	 */
	public void requestPermission(JSONObject prms){
		if(!shouldOpenPermission())return;
		String permission = prms.optString("permission");
		BTPermissions.requestPermissions(instances.gameactivity, permission);
	}

	private String getScanMsg(String key){
		try {
			InputStream is = gameactivity.getAssets().open("platform/game_config.json");
			byte[] buff = new byte[is.available()];
			is.read(buff);
			JSONObject jsonObject = new JSONObject(new String(buff));
			is.close();
			// Returns the "scanMessage" entry for key; any read or parse error gives "". Keys used
			// here: "1" for the default status text, "2" for the no-token toast and "3" for the
			// title.
			return jsonObject.getJSONObject("scanMessage").optString(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public void scan(JSONObject param) {
		// pre_permission plus "CAMERA" forms "android.permission.CAMERA".
		if (checkPermission(pre_permission+"CAMERA")) {
			openScan();
		}else {
			requestPermission(pre_permission+"CAMERA", CODE_FOR_CAMERA);
		}
	}

	/**
	 * Prefix joined with "CAMERA" here and in the camera branch of onRequestPermissionsResult.
	 */
	static String pre_permission = "android.permission.";

	private void openScan(){
		Class<?> cls = null;
		try {
			cls = Class.forName("com.platform.main.scancode.CaptureActivity");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// When the scanner class is not packaged, the call returns without notifying the game.
		if(cls == null){
			return;
		}
		Intent intent = new Intent(gameactivity,cls);

		String msg1 = getScanMsg("1");
		if (msg1 != null) {
			intent.putExtra("msg_default_status", msg1);
		}

		String scan_title = getScanMsg("3");
		if (scan_title != null) {
			intent.putExtra("msg_title", scan_title);
		}

		// The result comes back to onActivityResult with request code 8.
		gameactivity.startActivityForResult(intent,ID_start_capture);
	}



	private void scanCallBack(){
		// ActionType 33 with errornu "1" tells the game the scan could not start.
		JSONObject jsonObject = SDKHelper.callBack("33", "1","", null);
		AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", jsonObject);
	}

	public void checkToken(String url) {
		String key = "newsdk_accessToken=";
		if (url.contains(key)){
			// Everything after the marker, up to the end of the string, is taken as the token, so
			// "…?a=1&newsdk_accessToken=abc" yields "abc". The token is sent as ActionType 33 with
			// errornu "0"; text without the marker shows scan message "2" as a toast.
			final String token = url.substring(url.indexOf(key)+key.length());
			Map<String, Object> map = new HashMap<>();
			map.put("accessToken", token);
			JSONObject jsonObject = SDKHelper.callBack("33", "0", "", map);
			AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", jsonObject);
		}else{
			String msg2 = getScanMsg("2");
			Toast.makeText(gameactivity, msg2, Toast.LENGTH_LONG).show();
		}
	}


	/**
	 * Shows the errordesc of the login result as a long toast; a null param is ignored.
	 */
	public void scanLoginCallBack(JSONObject param) {
		if(param != null){
		Toast.makeText(gameactivity, param.optString("errordesc"), Toast.LENGTH_LONG).show();
		}
	}

	public String getFilesDir(JSONObject prms){
		return gameactivity.getFilesDir().getAbsolutePath();
	}

	public String getExtraStat(JSONObject param){
		System.out.println("getExtraStat param="+param);
		JSONObject json = new JSONObject();
		try {
			String oaid = MiitInterface.getOaid();
			String imei = PlatformUtil.getIMEI(gameactivity);
			String android_id = PlatformUtil.getAndroidID(gameactivity);
			json.put("IMEI",imei);
			// A null OAID is sent as "".
			json.put("OAID",oaid == null?"":oaid);
			json.put("android_id",android_id);
		}catch (Exception e){
			e.printStackTrace();
		}
		String r = json.toString();
		System.out.println("getExtraStat r="+r);
		return r;
	}
	/**
	 * Returns "0" when a public method with this name taking one JSONObject exists on the runtime
	 * class of instances (inherited methods included) or on the dispatcher class, and "1"
	 * otherwise. The methods are only located, never invoked.
	 */
	public String checkMethod(JSONObject prms) {
		BTLog.i(TAG,"------------checkMethod");

		String methodName = prms.optString("funcName");
		try {
			//找方法BaseSdk的
			Class<?> cls = instances.getClass();
			Method method = cls.getMethod(methodName, JSONObject.class);
			BTLog.d(TAG, "找方法 BaseSdk  " + methodName );
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			try {
				//找方法  SDKDispatcher
				Class<?> cls = SDKFactory.getDispatcherSDK(gameactivity);
				Method method = cls.getMethod(methodName, JSONObject.class);
				BTLog.d(TAG, "找方法 SDKDispatcher" + methodName );
			} catch (NoSuchMethodException e1) {
				e1.printStackTrace();
				return "1";
			}
		}
		return "0";
	}

	/**
	 * Last frame rate, either supplied by the game or measured by getFPS.
	 */
	public static int FPS = 0;														//定义一个成员变量，用来保存frame的值
	private boolean isStart=true;                                                  			//是否开始新一轮计时
	private double startTime = 0;                                                       //本轮计时的开始时间
	private int FPSCount=0;                                                            //本轮计时内的帧数
	/**
	 * Without a positive "fps" value, each call counts as one frame. The first call of a window
	 * records the start time and counts 1; a call at least 1000 ms later sets FPS to the count
	 * minus 1 and starts a new window. With 61 calls in the first second, the next call sets FPS
	 * to 60.
	 */
	public void getFPS(JSONObject prms){
		try {
			String fps = prms.optString("fps");
			if(fps != null && !fps.equals("") && Integer.parseInt(fps) > 0){	//如果传入FPS值
				FPS = Integer.parseInt(fps);
			}else{
				if (isStart) {															  //开始新一轮计时，记录开始时间并清零帧数
					startTime = System.currentTimeMillis();
					isStart = false;
					FPSCount = 0;
				}
				if (System.currentTimeMillis() - startTime >= 1000) { 			//距离开始时间满一秒时计算帧率
					FPS = FPSCount - 1;
					FPSCount = 0;
					isStart = true;
				} else {
					FPSCount++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置命令行
	 * 添加Ogles支持
	 *
	 * @param prms
	 */
	public void setUnityCommandLineArguments(JSONObject prms) {
		String param = prms.optString("commandLine");
		btUserDefault.setStringForKey("GraphicsDeviceType",param);
	}


	/**
	 * mark tag
	 * @param prms
	 */
	public void markTag(JSONObject prms) {
		String markTag = prms.optString("tag");
		// Forwards the "tag" value to PIHelper; a missing tag is sent as "".
		PIHelper.markTag(markTag);
	}


	/**
	 * CA 证书地址
	 * @param prms
	 * @return
	 */
	public String getCaPath(JSONObject prms) {
		// The certificate asset is copied once into the app's data directory, and that path is
		// reused afterwards. Returns "" when the asset is absent or when the copy does not return
		// 1.
		Context context = gameactivity;
		String assetFileName = "platform/cacert.pem";

		String destPath = context.getApplicationContext().getApplicationInfo().dataDir;
		String CertFilePath = destPath + "/" + assetFileName;
		File file = new File(CertFilePath);
		if(file.exists())
		{
			return CertFilePath;
		}

		if(! PlatformUtil.FileExistInAssets(assetFileName, context) )
		{
			BTLog.i("", assetFileName + " asset file doesnt exist");
			return "";
		}

		if(PlatformUtil.CopyAssets(context, assetFileName, CertFilePath) == 1)
		{
			return CertFilePath;
		}
		else
		{
			return "";
		}
	}

	/**
	 * 裁切图片
	 * @param prms
	 */
	public void openCropImageView(JSONObject prms){

		String type = prms.optString("type");
		String height = prms.optString("height");
		String width = prms.optString("width");
		String compress = prms.optString("compress");
		// Only "type" is passed on to the crop activity.
		Intent intent = new Intent(gameactivity, CropImageActivity.class);
		intent.putExtra("type",type);
		startActivity(intent);
	}

	/**
	 * 震动效果
	 * @param prms
	 */
	public void vibration(JSONObject prms){
		int vibrationType = prms.optInt("vibrationType");
		Vibrator mVibrator = (Vibrator) gameactivity.getSystemService(Context.VIBRATOR_SERVICE);
		//开启震动功能
		if (mVibrator.hasVibrator()) {
			switch (vibrationType){
				case 1:
					// A pattern alternates wait and vibrate durations in ms, and -1 means no
					// repeat: type 1 is a single 1 ms pulse, and type 2 is a 50 ms pulse, a 100 ms
					// pause and a 60 ms pulse. Other types only log an error, and devices without
					// a vibrator skip the call.
					long[] pattern = {0,1}; // 停止，震动
					mVibrator.vibrate(pattern, -1);
					break;
				case 2:
					long[] pattern2 = {0,50,100,60}; // 停止，震动，停止，震动
					mVibrator.vibrate(pattern2, -1);
					break;
				default:
					BTLog.e(tag ,"参数错误");
			}

		}
	}

	/**
	 * 网络诊断初始化接口
	 *
	 */
	public void diagnoseInit(){
		diagnoseInit = true;
	}


	/**
	 * 网络诊断接口
	 * @param prms {"url": host, "port": the probes' port (optional)}; the route reaches the game as
	 *             ActionType 37 ("url", "route": one line a hop), errornu 1 when the host is unknown
	 */
	public void diagnoseNet(JSONObject prms){
		BTLog.i(tag , "diagnoseNet prms:" + prms.toString());
		if (!diagnoseInit) {
			diagnoseInit();
		}
		final String url = prms.optString("url");
		// The port defaults to AndroidMTRNoRoot.DEFAULT_PORT; hops, timeout and attempts use the
		// class defaults.
		int port = prms.optInt("port", AndroidMTRNoRoot.DEFAULT_PORT);
		// The map is both the lock and the set of hosts being traced; an empty url, or one already
		// in flight, returns without any callback.
		synchronized (mDiagnoseUrl) {
			// A host is traced once at a time.
			if (url.equals("") || mDiagnoseUrl.containsKey(url)) {
				return;
			}
			mDiagnoseUrl.put(url, port);
		}
		final HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("url", url);
		AndroidMTRNoRoot.traceRoute(url, AndroidMTRNoRoot.DEFAULT_MAX_HOPS, AndroidMTRNoRoot.DEFAULT_TIMEOUT_MS, port,
				AndroidMTRNoRoot.DEFAULT_ATTEMPTS, new AndroidMTRNoRoot.MTRCallback() {
			@Override
			public void onProgress(AndroidMTRNoRoot.RouteNode node) {
				BTLog.i(tag, "diagnoseNet " + node);
			}

			@Override
			public void onComplete(List<AndroidMTRNoRoot.RouteNode> route) {
				StringBuilder lines = new StringBuilder();
				for (AndroidMTRNoRoot.RouteNode node : route) {
					lines.append(node).append('\n');
				}
				map.put("route", lines.toString());
				// Each hop's text forms one line of "route", and the result is sent as ActionType
				// 37 with errornu "0".
				diagnoseDone(url, SDKHelper.callBack("37", "0", "", map));
			}

			@Override
			public void onError(String error) {
				// An error goes back as ActionType 37 with errornu "1", with the error text as the
				// description.
				diagnoseDone(url, SDKHelper.callBack("37", "1", error, map));
			}
		});
	}

	/**
	 * The host is removed before the message is sent, so the game can start a new trace of it as
	 * soon as it receives the result.
	 */
	private void diagnoseDone(String url, JSONObject jsonObject) {
		synchronized (mDiagnoseUrl) {
			mDiagnoseUrl.remove(url);
		}
		AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", jsonObject);
	}

	/**
	 * Maps each host being traced to its port; guarded by synchronizing on the map itself.
	 */
	private HashMap<String , Integer> mDiagnoseUrl = new HashMap<>();

	/**
	 * 设置语言
	 * @param prms {\"language\":\"zh_Hans\"}
	 */
	public void setLanguage(JSONObject prms){
		// zh_Hans maps to zh-CN, zh_Hant to zh-TW, ja to ja-JP, pt to pt-PT and en to en-US; any
		// other value, including an empty one, also gives en-US.
		String language = prms.optString("language");
		Log.e(TAG, "setLanguage: "+language);
		if(language.equals("zh_Hans")){
			changeLanguage("zh", "CN");
		}else if(language.equals("zh_Hant")){
			changeLanguage("zh", "TW");
		}else if(language.equals("ja")){
			changeLanguage("ja", "JP");
		}else if (language.equals("pt")){
			changeLanguage("pt", "PT");
		}else if (language.equals("en")){
			changeLanguage("en", "US");
		}else {
			changeLanguage("en", "US");
		}
	}

	/**
	 * With both parts empty, the saved override is cleared. setLanguage always passes both parts,
	 * so its calls always reach changeAppLanguage.
	 */
	private void changeLanguage(String language,String area) {
		if(TextUtils.isEmpty(language) && TextUtils.isEmpty(area)){
			// 用户选择无设置的时候 清除特定语言
			MultiLanguageUtil.saveString(MultiLanguageUtil.LOCALE_LANGUAGE,"");
			MultiLanguageUtil.saveString(MultiLanguageUtil.LOCALE_COUNTRY,"");
		}else {
			Locale newLocale = new Locale(language,area);
			MultiLanguageUtil.changeAppLanguage(gameactivity, newLocale,true);
		}
	}

	/**
	 * 汉字简繁体转换接口
	 */
	public void updateLanguage(JSONObject prms) {
		String language = prms.optString("language");
		if(language.equals("zh_Hans")|| language.equals("zh_Hant")){
		}

	}

	/**
	 * Each element is converted with toString, so addresses and routes arrive in their text form.
	 */
	public static JSONArray listToJsonArray(List list){
		JSONArray jsonArray = new JSONArray();
		for(Object item : list){
			jsonArray.put(item.toString());
		}
		return jsonArray;
	}

	public String getLinkProperties(JSONObject prms){
		JSONObject jsonObject = new JSONObject();
		try {
			// Describes the currently active network's link: interface name, DNS servers, routes,
			// MTU, private-DNS state, proxy, search domains, addresses and DHCP server.
			ConnectivityManager connectivityManager = (ConnectivityManager) gameactivity.getSystemService(Context.CONNECTIVITY_SERVICE);
			Network network = connectivityManager.getActiveNetwork();
			LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
			// With no active network there are no link properties, and the answer is "{}".
			if (linkProperties == null) {
				return jsonObject.toString();
			}
			// 构建结果 JSON 对象
			jsonObject.put("InterfaceName", linkProperties.getInterfaceName());
			jsonObject.put("DnsServers", BaseSdk.listToJsonArray(linkProperties.getDnsServers()));
			jsonObject.put("Routes", BaseSdk.listToJsonArray(linkProperties.getRoutes()));
			jsonObject.put("Mtu",linkProperties.getMtu());
			jsonObject.put("UsePrivateDns",linkProperties.isPrivateDnsActive());
			jsonObject.put("HttpProxy",linkProperties.getHttpProxy());
			jsonObject.put("PrivateDnsServerName",linkProperties.getPrivateDnsServerName());
			jsonObject.put("Domains",linkProperties.getDomains());
			jsonObject.put("LinkAddresses" , BaseSdk.listToJsonArray(linkProperties.getLinkAddresses()));
			// The DNS server list appears twice, under DnsServers and under DnsAddresses.
			jsonObject.put("DnsAddresses" , BaseSdk.listToJsonArray(linkProperties.getDnsServers()));
			jsonObject.put("ServerAddress",linkProperties.getDhcpServerAddress());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		BTLog.i(tag,"getLinkProperties: "+jsonObject.toString());
		return jsonObject.toString();
	}

	public void openToAPPSetting(JSONObject prms) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", gameactivity.getPackageName(), null);
		intent.setData(uri);
		gameactivity.startActivity(intent);
	}

	/**
	 * Returns "1" when the notification manager reports that notifications are enabled, and "0"
	 * otherwise.
	 */
	public String getUserNotificationStates(JSONObject prms){
		AppOpsManager appOps = (AppOpsManager)
				gameactivity.getSystemService(Context.APP_OPS_SERVICE);
		ApplicationInfo appInfo = gameactivity.getApplicationInfo();
		String pkg = gameactivity.getApplicationContext().getPackageName();
		NotificationManager notificationManager = (NotificationManager) gameactivity.getSystemService(Context.NOTIFICATION_SERVICE);
		Log.i(TAG, "States: " + notificationManager.areNotificationsEnabled());
		if (notificationManager.areNotificationsEnabled()) {
			return "1";
		} else {
			return "0";
		}
	}

	/**
	 * 获取时间戳
	 * @param prms
	 * @return
     */
	public String getHainaServerTime(JSONObject prms){
		// Returns the server time kept by HainaReport as decimal text.
		return String.valueOf(HainaReport.getServerTime());
	}

	// native 方法
	public native void btAudioSetAndroidObjects();// 初始化

	/**
	 * The order of the constants matters, because sendInformationToPlatform maps the numeric Type
	 * to them by position.
	 */
	public static enum fanctionType
	{
		K_CREATE_NEWROLE,
		K_ENTER_THEGAMEHALL,
		K_ROLE_LEVEL,
	}

	/**
	 * Installed as the default handler in onCreate unless breakpad is "off"; it keeps the previous
	 * handler so it can chain to it.
	 */
	public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {
		private BaseSdk act = null;
		Thread.UncaughtExceptionHandler oldHandler = null;
		public DefaultExceptionHandler(BaseSdk act, Thread.UncaughtExceptionHandler oldHandler) {
			this.act = act;
			this.oldHandler = oldHandler;
		}

		@Override
		public void uncaughtException(Thread thread, final Throwable ex) {
			BTLog.w("ExceptionHandler", "uncaughtException");
			ex.printStackTrace();
			sendCrashReport(thread,ex);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		private void sendCrashReport(final Thread thread,final Throwable ex){
			ex.printStackTrace();
			// BuglyReport.isBugNeedSend decides from the exception message whether to report; when
			// it says no, the app is closed at once without a report.
			boolean isSend = BuglyReport.isBugNeedSend(act.gameactivity,ex.getLocalizedMessage());

			if(isSend){
				String host = GameConfigObject.getInstance().get("crashHost").toString();
				// The config must provide "crashHost"; "/index.php" is appended to it.
				final String url = host + "/index.php";
				final HttpParams datas = new HttpParams();
				// Fields from setCrashInfo are added first, so the fixed fields and device info
				// written after them replace any same-named key.
				if(crashInfo != null){
					Iterator<String> iterator = crashInfo.keys();
					while (iterator.hasNext()) {
						String key = iterator.next();
						datas.put(key, crashInfo.optString(key));
						LogUnitils.printLog(TAG + key+":"+crashInfo.optString(key));
					}
				}
				datas.put("env", "java");
				datas.put("pl", getPlatform());
				datas.put("os", "android");
				datas.put("gn", GameConfigObject.getInstance().get("gn"));
				
				JSONObject deviceInfo = PlatformUtil.getDeviceInfo(instances.gameactivity);
				Iterator<String> iterator = deviceInfo.keys();
				while(iterator.hasNext()) {
					String key = iterator.next();
					datas.put(key, deviceInfo.optString(key));
				}
				
				datas.put("uuid", BaseSdk.getUuid(null));

				datas.put("name", ex.getLocalizedMessage());
				datas.put("detail", BuglyReport.getLogcat(gameactivity));
				// The post runs on a new thread. Afterwards the previous handler is called, the
				// app is relaunched when mIsRestartApp is true, and finally a RuntimeException
				// wrapping the crash is thrown on that thread.
				Thread thread2 = new Thread(new Runnable() {
					public void run() {
						BTLog.i(tag, "sendDataByPost");
						act.sendDataByPost(url, datas);
						if (oldHandler != null) {
							LogUnitils.printLog(TAG + "oldHandler not null");
							oldHandler.uncaughtException(thread, ex);
						}
						
						if(mIsRestartApp){
							restartApplication(null);
						}
						
						throw new RuntimeException("uncaughtException in BaseSdk, " + ex.getMessage(), ex);
					}
				});
				thread2.start();
			}
			else{
				// Without a report, the activity is finished, the home screen is brought forward
				// and the process is killed.
				act.gameactivity.finish();
				Intent startMain = new Intent(Intent.ACTION_MAIN);
				startMain.addCategory(Intent.CATEGORY_HOME);
				startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(startMain);
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
	}
}
