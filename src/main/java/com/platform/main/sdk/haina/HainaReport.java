/*
 * Queues tracking messages in memory, persists them to a local database on one background thread
 * and posts them in batches over HTTP on another. addRetention builds a bean and appends it to
 * insertBean. The insert loop stores each bean, then sets mSendPending and notifies
 * mSendVectorLock. The send loop in run wakes on that lock, reads every stored row, joins their
 * contents into one bracketed batch and hands it to send. The first successful JSON response only
 * calibrates timeOffset. Later successful responses delete the posted rows by id, and every
 * callback re-arms the send loop, so init must run before anything is stored or sent.
 */
package com.platform.main.sdk.haina;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.webkit.WebSettings;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.bt.http.HttpParams;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import newsdk.base.BTLog;
import newsdk.base.GameConfigObject;
import newsdk.base.PlatformUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HainaReport implements Runnable {
    private final static String TAG = "HainaReport";
    private final static String DEFAULT_TRACK_KEY = "YOUR_TRACK_KEY";
    /**
     * Eager singleton; all callers share the same queues, threads and time offset through
     * getInstance.
     */
    private static HainaReport hainaReport = new HainaReport();
    private HainaDBHelper mHelper;
    private boolean isSending = false;
    /**
     * Idle-sleep multiplier of the insert loop in seconds; reset to 0 after each stored bean and
     * capped at 5 while the queue stays empty.
     */
    private static int wait_count = 1;
    /**
     * Retry delay in seconds after a failed request; it grows by one per failure and drops back to
     * 1 on any successful HTTP response.
     */
    private int sendFailCount = 1;
    private boolean isSendError = false;
    private final int DELETE_DB = 1001;
    private final int REMOVE_VECTOR = 1002;
    /**
     * Seconds to add to the local clock to get server time, computed as server timestamp minus
     * local seconds.
     */
    public static long timeOffset = 0;
    private static boolean isTimeOffset = false;
    private HandlerThread mSendThread = null;
    private HandlerThread mSqlThread = null;
    private Handler mSendThreadHandler = null;
    private Handler mSqlThreadHandler = null;
    /**
     * Holds the rows of the latest database query; the first row's url and appId carry the whole
     * batch.
     */
    private Vector<HainaBean> mSendVector = new Vector<>();
    private Object mSendVectorLock = new Object();
    // Set, under mSendVectorLock, before each notify, so a notify while the send loop is busy is
    // kept; set at first, so rows stored by an earlier run go out too.
    private boolean mSendPending = true;
    /**
     * Beans queued by addRetention, waiting for the insert loop to persist them in arrival order.
     */
    private Vector<HainaBean> insertBean = new Vector<>();
    private DBCipherManager dbCipherManager;
    private String userAgent = "";

    public static HainaReport getInstance() {
        return hainaReport;
    }

    OkHttpClient client = null;

    /**
     * Creates the HTTP client and database helpers, then starts the send and insert threads; an
     * exception anywhere stops the remaining steps and is only printed.
     */
    public void init(final Context context) {
        try {
            client = new OkHttpClient()
                    .newBuilder()
                    .connectTimeout(30L, TimeUnit.SECONDS)
                    .readTimeout(30L, TimeUnit.SECONDS)
                    .writeTimeout(30L, TimeUnit.SECONDS)
                    .build();
            dbCipherManager = new DBCipherManager(context);
            mHelper = new HainaDBHelper(context);

            mSendThread = new HandlerThread("haina_send_thread");
            mSendThread.start();
            mSendThreadHandler = new Handler(mSendThread.getLooper());
            // run never returns, so this post occupies the send thread's looper for good.
            mSendThreadHandler.post(this);

            mSqlThread = new HandlerThread("haina_sql_thread");
            mSqlThread.start();
            mSqlThreadHandler = new Handler(mSqlThread.getLooper());
            mSqlThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Endless insert loop on its own thread; it persists the head bean first and
                    // removes it only after the database returns a positive row id.
                    while (true) {
                        try {
                            if (insertBean.size() > 0) {
                                wait_count = 0;
                                HainaBean bean = insertBean.get(0);
                                long ret = dbCipherManager.insertData(bean);
                                // A positive return is taken as the new row id, which send later
                                // lists in ids and uses to delete the row.
                                if (ret > 0) {
                                    bean.setId((int) ret);
                                    synchronized (insertBean) {
                                        insertBean.remove(0);
                                    }
                                    try {
                                        synchronized (mSendVectorLock) {
                                            mSendPending = true;
                                            mSendVectorLock.notify();
                                        }
                                    } catch (Throwable e) {
                                        BTLog.e(TAG, "mSendVector.notify(); error");
                                    }
                                } else {
                                    BTLog.w(TAG, "insertData error");
                                    // The bean stays at the head; wait a second before trying it again.
                                    Thread.sleep(1000);
                                }

                            } else {
                                // Each empty pass sleeps one second longer, e.g. 1, 2, 3, 4, 5,
                                // then 5 seconds on, so a burst after a long idle waits up to five
                                // seconds.
                                wait_count = wait_count < 5 ? wait_count + 1 : wait_count;
                                Thread.sleep(wait_count * 1000);
                            }

                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            // Until this returns, requests go out with an empty User-Agent header.
            userAgent = WebSettings.getDefaultUserAgent(context);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills host, appId and key from the game config, falling back to defaults; without a "gn"
     * entry the overload below rejects the message.
     */
    public void addRetention(String msg) {
        String host = "https://track.example";
        String gn = "";
        String key = DEFAULT_TRACK_KEY;
        if (GameConfigObject.getInstance().isMapKey("track_host")) {
            host = GameConfigObject.getInstance().get("track_host").toString();
        }
        if (GameConfigObject.getInstance().isMapKey("gn")) {
            gn = GameConfigObject.getInstance().get("gn").toString();
        }
        if (GameConfigObject.getInstance().isMapKey("track_key")) {
            key = GameConfigObject.getInstance().get("track_key").toString();
        }
        addRetention(host, gn, key, msg);
    }

    /**
     * Only queues the bean, so it returns at once; the insert loop stores it and the send loop
     * posts it.
     */
    public void addRetention(String host, String gn, String key, String msg) {
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(gn) || TextUtils.isEmpty(key) || TextUtils.isEmpty(msg)) {
            BTLog.d(TAG, "打点参数不能为空");
            return;
        }

        // run strips the first and last character of every stored message, so each must hold at
        // least its enclosing brackets.
        if (msg.length() < 2) {
            BTLog.d(TAG, "打点数据长度不符合标准，至少含有[]的长度。");
            return;
        }

        // The batch is later posted to this url of the first stored row, with no query parameters
        // after the "?".
        String send_url = host + "/c.gif?";
        HttpParams datas = new HttpParams();
        datas.put("appId", gn);
        datas.put("data", msg);
        datas.put("r", "1");

        String sign = getUpSign(datas, key);

        HainaBean bean = new HainaBean();
        bean.setTimestamp(System.currentTimeMillis() + "");
        bean.setUrl(send_url);
        bean.setAppid(gn);
        bean.setContent(msg);
        bean.setSign(sign);
        // Locked because the insert loop removes from the head of the same list on another thread.
        synchronized (insertBean) {
            insertBean.add(bean);
        }
        BTLog.d(TAG, "bean:" + bean.toString());
    }

    @Override
    public void run() {
        // This loop holds the send thread forever. It wakes only on a notify from the insert loop
        // or from a request callback, or goes on at once when one came while it was busy.
        while (true) {
            try {
                synchronized (mSendVectorLock) {
                    while (!mSendPending) {
                        mSendVectorLock.wait();
                    }
                    mSendPending = false;
                }

                // Re-reads all stored rows each wake, so rows left over after a failed or erroring
                // request are sent again.
                mSendVector = dbCipherManager.queryAllData();
                int size = mSendVector.size();
                // While a request is in flight the rows are read but not sent; the callback sets
                // mSendPending again, so they go out on the next pass.
                if (!isSending) {
                    if (size > 0) {
                        String content = "";
                        // For example, stored contents "[a]" and "[b]" become "[a|t1,b|t2]", where
                        // each t is the row's stored time shifted by timeOffset.
                        for (int i = 0; i < size; i++) {
                            String temp_content = mSendVector.get(i).getContent();
                            //上报数据中把中括号前面后面的中括号过滤
                            temp_content = temp_content.substring(1, temp_content.length() - 1);
                            temp_content = addServerTime(temp_content, mSendVector.get(i).getTimestamp());
                            if (i == 0) {
                                content = temp_content;
                            } else {
                                content += "," + temp_content;
                            }
                        }
                        //添加中括号
                        content = "[" + content + "]";
                        // The joined content replaces the first bean's own content before sending.
                        HainaBean bean = mSendVector.get(0);
                        bean.setContent(content);
                        send(bean);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Appends server-calibrated times to one unbracketed message; any parse error returns the text
     * as far as it was changed.
     */
    private String addServerTime(String temp_content, String timestamp) {
        try {
            if (temp_content == null || temp_content.length() < 2) return temp_content;
            // Only TakeSample messages without stime get a server time; only the first ctime match
            // is used.
            if (temp_content.contains("TakeSample") && !temp_content.contains("stime")) {
                String pattern = "ctime=\\d+";
                // 创建 Pattern 对象
                Pattern regex = Pattern.compile(pattern);
                // 创建 matcher 对象
                Matcher matcher = regex.matcher(temp_content);
                if (matcher.find()) {
                    String match = matcher.group();
                    BTLog.d(TAG, "提取的结果：" + match);
                    // substring(6) skips "ctime=". For example, ctime=120 with timeOffset 10 adds
                    // ";stime=130".
                    long ctime = Long.parseLong(match.substring(6));
                    long stime = ctime + timeOffset;
                    temp_content = temp_content.replace(match, match + ";stime=" + stime);
                } else {
                    BTLog.d(TAG, "未找到匹配项");
                }
            }
            // The stored timestamp is milliseconds, so it is cut to seconds before the offset is
            // added.
            long time = Long.parseLong(timestamp) / 1000;
            // 在末尾字符前拼接|时间戳
            if (time > 0) {
                long stime = HainaReport.timeOffset + time;

                StringBuilder sb = new StringBuilder(temp_content);
                // Inserts before the last character, e.g. "ab}" with time 5 and offset 3 becomes
                // "ab|8}".
                sb.insert(sb.length() - 1, "|" + stime);
                temp_content = sb.toString();
            } else {
                BTLog.i("Haina", "添加校准时间2");
                StringBuilder sb = new StringBuilder(temp_content);
                // This branch takes getServerTime, which gives -1 while no offset has been
                // calibrated yet.
                sb.insert(sb.length() - 1, "|" + HainaReport.getServerTime());
                temp_content = sb.toString();
            }
        } catch (Exception ex) {

        }

        return temp_content;
    }

    /**
     * Marks a request in flight, signs the form fields and posts them asynchronously; the
     * callbacks below clear isSending and wake the send loop.
     */
    private void send(HainaBean bean) {
        isSending = true;
        HttpParams params = new HttpParams();
        params.put("appId", bean.getAppid());
        params.put("data", bean.getContent());
        params.put("r", "1");
        final Vector<HainaBean> sendingVector = new Vector<HainaBean>();
        // Before any calibration the first request carries empty data and no ids, so no row is
        // deleted and its response only sets the offset.
        if (!isTimeOffset) {
            bean.setContent("");
            params.put("data", "");
        } else {
            synchronized (mSendVector) {
                sendingVector.addAll(mSendVector);
            }
        }

        String ids = "";
        // Row ids 3, 4 and 7 give ids "3,4,7"; with no rows ids stays empty.
        for (HainaBean hainaBean : sendingVector) {
            ids += hainaBean.getId() + ",";
        }
        if (ids.length() > 0) {
            ids = ids.substring(0, ids.length() - 1);
        }
        params.put("ids", ids);

        // The signature covers ids as well, so it must be computed after ids is filled in.
        // Without "track_key" in the config, the default key of addRetention signs.
        String key = GameConfigObject.getInstance().isMapKey("track_key") ? GameConfigObject.getInstance().get("track_key").toString() : DEFAULT_TRACK_KEY;
        String sign = getUpSign(params, key);

        BTLog.i(TAG, "data:" + bean.getContent() + " ids : " + ids);

        // Field c carries the signature; the other fields must match those put in params, or the
        // signature covers other values.
        FormBody formBody = new FormBody.Builder()
                .add("appId", bean.getAppid())
                .add("data", bean.getContent())
                .add("r", "1")
                .add("c", sign)
                .add("ids", ids)
                .build();

        Request request = new Request.Builder()
                .url(bean.getUrl())
                .addHeader("User-Agent", userAgent)
                .post(formBody)
                .addHeader("MODEL", Build.MODEL)
                .build();

        //okhttp3
        if (client == null) {
            // Fallback client for a failed init; it sets no write timeout.
            client = new OkHttpClient
                    .Builder()
                    .connectTimeout(30L, TimeUnit.SECONDS)  //设置连接超时时间
                    .readTimeout(30L, TimeUnit.SECONDS)
                    .build();
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // isSendError is never cleared here, so only the first failure is logged with its
                // url.
                if (!isSendError) {
                    //只打印一次
                    isSendError = true;
                    BTLog.e(TAG, bean.getUrl() + " 请求失败" + e.getMessage());
                }
                BTLog.d(TAG, "移除(内存):" + sendingVector.size());

                sendingVector.clear();
                isSending = false;
                try {
                    // Sleeps on the HTTP callback thread before waking the send loop; with no cap,
                    // the fifth failure in a row waits five seconds.
                    Thread.sleep(sendFailCount * 1000);
                    sendFailCount += 1;
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                try {
                    synchronized (mSendVectorLock) {
                        mSendPending = true;
                        mSendVectorLock.notify();
                    }
                } catch (Exception e1) {
                    BTLog.e(TAG, "mSendVector.notify();异常" + e1.getMessage());
                }

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-successful status deletes nothing and does not back off; the send loop is
                // woken at once and retries the stored rows.
                if (response.isSuccessful()) {
                    sendFailCount = 1;
                    String body = response.body().string();
                    BTLog.i(TAG, "body=" + body);
                    try {
                        JSONObject json = new JSONObject(body);
                        if (isTimeOffset) {
                            int code = json.optInt("error_code");
                            if (code != 0) {
                                BTLog.i(TAG, "data=" + bean.getContent());
                                BTLog.e(TAG, "haina 上报出错, 地址:" + bean.getUrl() + " code = " + code);
                            }
                            // Rows are deleted even when error_code is non-zero, so a batch the
                            // server rejects is not resent.
                            for (int i = 0; i < sendingVector.size(); i++) {
                                HainaBean bean = sendingVector.get(i);
                                dbCipherManager.deleteData(String.valueOf(bean.getId()));
                            }

                        }
                        // The server's timestamp is in seconds, e.g. 1000 against a local 990
                        // gives timeOffset 10; isTimeOffset becomes true after any parsable body,
                        // with or without a timestamp.
                        int timestamp = json.optInt("timestamp");
                        if (timestamp > 0) {
                            long time = System.currentTimeMillis() / 1000;
                            timeOffset = timestamp - time;
                            BTLog.d(TAG, "时间差:" + timeOffset);
                        }
                        //服务器端的时间校准
                        isTimeOffset = true;

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // string() closed a successful body; any other response is closed here.
                response.close();
                // Cleared before the wake, so the woken loop does not skip its batch because of
                // this request.
                isSending = false;
                try {
                    synchronized (mSendVectorLock) {
                        // Cleared under the lock the loop waits on; the next pass fills
                        // mSendVector again from the database.
                        mSendVector.clear();
                        mSendPending = true;
                        mSendVectorLock.notify();
                    }
                } catch (Exception e) {
                    BTLog.e(TAG, "mSendVector.notify();异常" + e.getMessage());
                }
            }
        });

    }

    /**
     * haina参数排序并签名
     */
    private String getUpSign(HttpParams httpparams, String haina_key) {
        // Sorts the parameters by key, joins each as key=value with no separator and appends the
        // key before hashing, e.g. appId=g, data=[x], r=1 give "appId=gdata=[x]r=1" plus the key.
        String sign_str = "";
        //将用户参数添加到sign
        List<Map.Entry<String, String>> entryList = new LinkedList<Map.Entry<String, String>>(httpparams.entrySet());
        // Sorting by key makes the signature independent of the order in which parameters were
        // put.
        Collections.sort(entryList, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> ele1, Map.Entry<String, String> ele2) {
                return (ele1.getKey().compareTo(ele2.getKey()));
            }
        });
        for (int i = 0; i < entryList.size(); i++) {
            sign_str += entryList.get(i).getKey() + "=" + entryList.get(i).getValue();

        }

        //获取签名
        return PlatformUtil.getMD5(sign_str + haina_key);

    }

    public static long getServerTime() {
        // Returns -1 until the first successful response sets isTimeOffset; after that, local
        // seconds plus timeOffset.
        if (isTimeOffset==false) return -1;
        return System.currentTimeMillis() / 1000 + timeOffset;
    }

}
