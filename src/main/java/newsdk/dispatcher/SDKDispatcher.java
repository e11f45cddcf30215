/*
 * Bridges a game's native layer to the GT SDK on Android by overriding BaseSdk's init, login,
 * payment, logout and exit entry points, each of which takes its input as a JSONObject. Each
 * result is built by SDKHelper.callBack from an event code ("1" init, "2" login, "6" pay, "8"
 * logout, "11" share), a status ("0" for success, "1" otherwise) and a message. Every such message
 * is sent to AndroidNDKHelper under the name receiveCallBack, through initCallBack or ndkCallBack.
 * The static SDKHelper.isInit flag is state shared across calls: initialize sets it, and login
 * refuses to run until it is true. Further methods handle sharing, invites, customer support,
 * rating and analytics events.
 */
package newsdk.dispatcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.platform.unitils.PlatformType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import newsdk.base.BTLog;
import newsdk.base.BaseSdk;
import newsdk.base.SDKHelper;
import newsdk.easyndk.AndroidNDKHelper;

import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.GTPaymentManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.analytic.GTAnalytics;
import vng.com.gtsdk.core.customersupport.CustomerSupportListener;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.CustomerSupportInfo;
import vng.com.gtsdk.core.model.PaymentInfo;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.social.SocialListener;
import vng.com.gtsdk.core.social.SocialModule;
import vng.com.gtsdk.gtfacebookkit.social.GTFacebookSocial;
import vng.com.gtsdk.gtpaymentkit.listener.PaymentListener;

public class SDKDispatcher extends BaseSdk {

    /**
     * Log tag used by the Log.d calls; showInAppComment and trackEvent log with TAG instead, not
     * with this field.
     */
    public static String tag = "sg2_vn";

    private String loginUserID;

    @Override
    public void onCreate(Activity act) {
        // The base setup runs first, then the static PlatformType flag is set.
        super.onCreate(act);
        PlatformType.platformType = 1;
    }

    /**
     * 初始化方法
     *
     * @param prms 初始化参数
     */
    @Override
    public void initialize(JSONObject prms) {
        Log.d(tag, "initialize");
        // A second call reports status "0" straight away and does not call GTSDK.INIT again, so
        // callers can call initialize repeatedly.
        if (SDKHelper.isInit) {
            initCallBack(SDKHelper.callBack("1", "0", "已初始化", null));
            return;
        }
        try {
            ArrayList<String> permissions = new ArrayList<String>();
            // An empty permission list is passed to the SDK. The result arrives asynchronously
            // through the listener, not as a return value.
            GTSDK.INIT(gameactivity, permissions, new GTSDK.GTSDKListener() {
                @Override
                public void onComplete() {
                    // isInit is set only here, so login stays blocked after a failed init.
                    SDKHelper.isInit = true;
                    initCallBack(SDKHelper.callBack("1", "0", "初始化成功", null));
                }

                @Override
                public void onFail(int i, String s) {
                    initCallBack(SDKHelper.callBack("1", "1", "初始化异常(2-101)", null));
                }
            });
        } catch (Exception e) {
            // A synchronous throw from INIT reports the same failure message as the onFail path,
            // so the native side cannot tell the two apart.
            e.printStackTrace();
            initCallBack(SDKHelper.callBack("1", "1", "初始化异常(2-101)", null));
        }
    }

    /**
     * 登陆方法
     *
     * @param prms 登陆参数
     */
    @Override
    public void login(JSONObject prms) {
        Log.d(tag, "login");
        // Login needs a completed initialize; otherwise it fails at once with code "2" and nothing
        // is sent to the SDK.
        if (!SDKHelper.isInit) {
            loginCallBack(SDKHelper.callBack("2", "1", "未初始化(2-201)", null));
            return;
        }

        GTLoginManager.autoLogin(gameactivity, new LoginListener() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                // The user id, business token and session id are handed to the native side under
                // the keys userid, token and sessionid.
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("userid", userInfo.userId);
                hashMap.put("token", userInfo.tokenForBusiness);
                hashMap.put("sessionid", userInfo.sessionId);
                loginCallBack(SDKHelper.callBack("2", "0", "登陆成功", hashMap));

                // The analytics login event is sent after the callback and carries an empty
                // Bundle.
                Bundle bundle = new Bundle();
                GTAnalytics.sendEvent(gameactivity).login(bundle);
            }

            @Override
            public void onFail(Error error) {
                loginCallBack(SDKHelper.callBack("2", "1", "登陆失败(2-201)", null));
            }
        });

    }

    /**
     * 支付方法
     *
     * @param prms 支付参数
     */
    @Override
    public void pay(JSONObject prms) {
        Log.d(tag, "pay" + prms.toString());
        try {
            // 获取到返回的参数

            String WebInfo = prms.getString("WebInfo");

            JSONObject webJson = new JSONObject(WebInfo);
            String extent = webJson.getString("extent");
            JSONObject extentJson = new JSONObject(extent);
            String orderId = webJson.getString("id");
            String productId = extentJson.getString("productId");
            String productPrice = prms.getString("ProductPrice");
            String pid = prms.getString("Pid");
            String serverid = prms.getString("ServerID");
            String productName = prms.getString("ProductName");
            // With orderId "A1", Pid "9" and ServerID "3", ext becomes "A1_9_3". Every listed key
            // must be present, or getString throws JSONException and the catch below reports a pay
            // failure.
            final String ext = orderId + "_" + pid + "_" + serverid;

            //根据返回参数生成PaymentInfo
            PaymentInfo paymentInfo = new PaymentInfo();
            paymentInfo.setUserID(GTSDK.currentUserInfo().userId);//使用SDK当前登录用户的userID
            paymentInfo.setServerID(serverid);
            paymentInfo.setAddInfo(ext);//订单号_角色ID_服务器ID
            // Double.valueOf throws NumberFormatException for a non-numeric price, and the
            // JSONException catch below does not handle it.
            paymentInfo.setAmount(Double.valueOf(productPrice));
            paymentInfo.setAppTransID(orderId);//游戏订单号
            paymentInfo.setItemID(productId);//商品ID
            paymentInfo.setRoleID(pid);//游戏角色ID
            paymentInfo.setItemDisplayName(productName);//商品名称

            Log.e(tag, paymentInfo.getAppTransID() + "-" + paymentInfo.getUserID() + "-" + paymentInfo.getItemID() + "-" + paymentInfo.getRoleID());
            //调用支付界面
            GTPaymentManager.pay(gameactivity, paymentInfo, new PaymentListener() {
                //支付成功的回调函数
                @Override
                public void onSuccess() {
                    // Only this path reports status "0". The analytics earnVirtualCurrency event
                    // is sent afterwards with an empty Bundle.
                    payCallBack(SDKHelper.callBack("6", "0", "支付成功", null));
                    Bundle bundle = new Bundle();
                    GTAnalytics.sendEvent(gameactivity).earnVirtualCurrency(bundle);
                }

                //支付处理中
                @Override
                public void onProcessing() {
                    // Processing and cancel both report status "1", the same as a failure, so only
                    // the message text tells them apart.
                    payCallBack(SDKHelper.callBack("6", "1", "支付进行中", null));
                }

                //取消支付
                @Override
                public void onCancel() {
                    payCallBack(SDKHelper.callBack("6", "1", "支付取消", null));
                }

                //充值失败
                @Override
                public void onFail(String s) {
                    payCallBack(SDKHelper.callBack("6", "1", "充值失败(2-301)", null));
                }
            });

        } catch (JSONException e1) {
            // Any missing or malformed field ends up here, before GTPaymentManager.pay is called.
            e1.printStackTrace();
            payCallBack(SDKHelper.callBack("6", "1", "支付异常(2-301)", null));
        }
    }

    /***
     * 注销方法
     * @param prms 注销参数
     */
    @Override
    public void logout(JSONObject prms) {
        Log.d(tag, "logout");
        // Success is reported right after the logout call returns, without waiting for any result
        // from the SDK.
        GTLoginManager.logout(gameactivity);
        logoutCallBack(SDKHelper.callBack("8", "0", "注销成功", null));
    }

    /***
     * 退出游戏方法
     * @param prms 退出参数
     */
    @Override
    public void exit(JSONObject prms) {
        Log.d(tag, "exit");
        // The confirm button calls exitGame. The cancel button has a null listener, so it only
        // dismisses the dialog.
        new AlertDialog.Builder(gameactivity, AlertDialog.THEME_DEVICE_DEFAULT_DARK).setTitle("Thông báo").setMessage("Xác nhận rời game?")
                .setPositiveButton("Xác nhận", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //退出游戏
                        exitGame();
                    }
                })
                .setNegativeButton("Hủy", null).show();
    }

    /***
     * 初始化回调接口方法
     * @param prms 返回给客户端的对象
     */
    @Override
    public void initCallBack(JSONObject prms) {
        // Every callback in this class funnels into this one send, so the native side receives all
        // results under the single name receiveCallBack and must tell them apart by the event
        // code.
        AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", prms);
    }

    /***
     * 登陆回调接口方法
     * @param prms 返回给客户端的对象
     */
    @Override
    public void loginCallBack(JSONObject prms) {
        initCallBack(prms);
    }

    /***
     * 退出登陆回调接口方法
     * @param prms 返回给客户端的对象
     */
    @Override
    public void logoutCallBack(JSONObject prms) {
        initCallBack(prms);
    }

    /***
     * 支付回调接口方法
     * @param prms 返回给客户端的对象
     */
    @Override
    public void payCallBack(JSONObject prms) {
        initCallBack(prms);
    }

    /***
     * 获取平台
     * @return String
     */
    @Override
    public String getPlatform() {
        // A fixed platform string is returned whatever the input.
        return "google";
    }

    /***
     * 进入用户中心
     * @param prms 参数
     */
    @Override
    public void enterUserCenter(JSONObject prms) {
        // These three toolbar and user-center hooks only log; they send no callback to the native
        // side.
        Log.d(tag, "enterUserCenter");
    }

    /***
     * 显示工具栏
     * @param prms 参数
     */
    @Override
    public void showToolBar(JSONObject prms) {
        Log.d(tag, "showToolBar");
    }

    /***
     * 隐藏工具栏
     * @param prms 参数
     */
    @Override
    public void hideToolBar(JSONObject prms) {
        Log.d(tag, "hideToolBar");
    }

    /**
     * 平台的onResume
     */
    @Override
    public void onResume() {
        // Both lifecycle hooks only pass through to BaseSdk.
        super.onResume();
    }

    /**
     * 平台的onActivityResult  onActivityResult返回结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    /***************************************************分享，邀请，客服等SDK的接口*************************************************************/
    //分享入口：channel 0为facebook，1为zalo

    public void shareFeed(JSONObject json) {
        try {
            // "type" is read before the branch, so it must be present even for channel "0"; if it
            // is missing, getString throws and no share happens. Channels other than "0" and "1",
            // and types other than "0" and "1", are ignored with no callback.
            String channel = json.getString("channel");
            String type = json.getString("type");
            if (channel.equals("0")) {
                shareFeedFacebook(json);
            } else if (channel.equals("1")) {
                if (type.equals("0"))	//shareImage
                {
                    shareFeedZaloImage(json);
                } else if (type.equals("1")) {
                    shareFeedZaloLink(json);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares a link to facebook.
     * facebook分享
     */
    public void shareFeedFacebook(JSONObject json) {

        try {
            // All four keys are required; a missing one is only printed in the catch, and no
            // callback is sent.
            String contentURL  = json.getString("link");
            String contentTitle  = json.getString("title");
            String imageURL  = json.getString("imageURL");
            String contentDescription  = json.getString("description");
            GTFacebookSocial.shareLink(gameactivity, contentURL, imageURL, contentTitle, contentDescription, new SocialListener<Object>() {
                @Override
                public void onSuccess(Object result) {
                    // Each of the three outcomes sends code "11" and then forces landscape
                    // orientation again, so the orientation is restored whatever the result.
                    ndkCallBack("11","0","分享成功");
                    //分享后恢复横屏
                    gameactivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }

                @Override
                public void onFail(String error) {
                    ndkCallBack("11","1","分享失败");
                    //分享后恢复横屏
                    gameactivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }

                @Override
                public void onCancel() {
                    ndkCallBack("11","1","分享取消");
                    //分享后恢复横屏
                    gameactivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * zalo链接分享，暂未实现
     */
    private void shareFeedZaloLink(JSONObject json) {

    }

    /**
     * zalo图片分享，暂未实现
     */
    public void shareFeedZaloImage(JSONObject json) {

    }

    /**
     * 邀请
     *
     */
    public void inviteFriend(JSONObject json) {
        try {
            // Only channels "0" and "1" are handled; any other value, or a missing "channel",
            // sends nothing back.
            String channel = json.getString("channel");
            if (channel.equals("0")) {
                inviteFacebookFriend(json);
            } else if (channel.equals("1")) {
                inviteZaloFriend(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Invites facebook friends.
     * 邀请facebook好友
     */
    private void inviteFacebookFriend(JSONObject json) {
        try {
            String message = json.getString("message");
            // The caller's eventType is used as the event code in every reply, so the native side
            // chooses how an invite result is tagged.
            final String eventType = json.getString("eventType");
            GTFacebookSocial.inviteFriends(gameactivity, message, SocialModule.SocialFriendType.APP_NON_USERS, new SocialListener<String[]>() {
                @Override
                public void onSuccess(String[] result) {
                    HashMap<String, Object> hashMap = new HashMap<>();
                    // For the result ["a","b"] the reply carries count 2 and users
                    // {"0":"a","1":"b"}, with the array index as each key.
                    hashMap.put("count", result.length);
                    try {
                        JSONObject users=new JSONObject();
                        for (int i = 0; i < result.length; i++) {
                            users.put(""+i,result[i]);
                        }
                        hashMap.put("users", users);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // If building the users object fails, "users" falls back to an empty
                        // string while count still holds the array length.
                        hashMap.put("users", "");
                    }
                    // This path sends directly instead of through ndkCallBack because it needs the
                    // extra data map.
                    AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", SDKHelper.callBack(eventType, "0", "邀请成功", hashMap));
                }

                @Override
                public void onFail(String s) {
                    ndkCallBack(eventType,"1","邀请错误");
                }

                @Override
                public void onCancel() {
                    ndkCallBack(eventType,"1","邀请取消");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * zalo邀请，暂未实现
     */
    private void inviteZaloFriend(JSONObject jsonObject) {

    }

    /**
     * Shows customer service.
     * 客服
     */
    public void customerService(JSONObject json) {
        try {
            // All five keys are required; a missing one aborts the call before the support screen
            // opens.
            final String roleName=json.getString("roleName");
            final String level=json.getString("level");
            final String guild=json.getString("guild");
            final String serverID=json.getString("serverID");
            final String content=json.getString("content");

            CustomerSupportInfo info=new CustomerSupportInfo();
            info.setRoleName(roleName);
            info.setLevel(level);
            info.setGuild(guild);
            info.setServerId(serverID);
            info.setContent(content);
            // Both listener methods are empty, so no result of the support screen reaches the
            // native side.
            GTSDK.showCustomerSuppport(gameactivity, info, new CustomerSupportListener() {
                @Override
                public void onComplete() {

                }

                @Override
                public void onError(Error error) {

                }
            });

        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建角色信息
     */
    @Override
    public void createNewRole(JSONObject prms) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
    }

    /***************************************************用户体验和分析的SDK*************************************************************/

    public void userDismiss(JSONObject json) {
        try {
                final String level = json.getString("level");
                final String score = json.getString("score");
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("af_level", level);
                eventValue.put("af_score", score);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a result with no extra data (a null map) under the same receiveCallBack name that
     * initCallBack uses.
     */
    private void ndkCallBack(String eventType, final String errornu, final String error) {
        AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", SDKHelper.callBack(eventType, errornu, error, null));
    }


    /***
     * 角色升级事件
     */
    @Override
    public void roleLevel(JSONObject prms) {
        System.out.println("roleLevel " + prms);
        // optString yields an empty string when "Ulevel" is missing. Long.parseLong then throws
        // NumberFormatException, which leaves this method uncaught.
        String roleLevel = prms.optString("Ulevel");
        Bundle bundle = new Bundle();
        bundle.putLong("level", Long.parseLong(roleLevel));
        GTAnalytics.sendEvent(gameactivity).levelUp(bundle);
    }
    /***
     * 自定义事件
     */
    public void sendEvent(JSONObject prms){
        System.out.println("sendEvent " + prms);
        // optString gives "" when "data" is absent; new JSONObject("") then throws, the catch
        // leaves eventData null, and the event is sent with an empty Bundle.
        String eventName = prms.optString("eventName");
        JSONObject eventData = null;
        try {
            eventData = new JSONObject(prms.optString("data"));
        }catch (Exception e){
            e.printStackTrace();
        }
        if (null != eventName) {
            Bundle bundle = new Bundle();
            if (eventData != null) {
                Iterator<String> sIterator = eventData.keys();
                while (sIterator.hasNext()) {
                    String key = sIterator.next();
                    // Each value is stored as a string, so nested objects and numbers reach the
                    // analytics Bundle in their string form.
                    String value = eventData.optString(key);
                    bundle.putString(key, value);
                }
            }
            GTAnalytics.sendEvent(gameactivity).customEvent(eventName, bundle);
        }

    }



    /***
     * 动态权限回调
     * @param requestCode       请求码
     * @param permissions       权限名称
     * @param grantResults      和permissions一一对应的授权结果，int类型，0是同意，-1是拒绝
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Show in app comment.
     * 显示插入评论
     */
    public void showInAppComment(JSONObject prms) {
        BTLog.i(TAG, "showInAppComment");
        // Logs the call and opens the SDK's rating flow; nothing is sent back to the native side.
        GTSDK.rating(gameactivity);
    }

    /***************************************************事件追踪*************************************************************/
    public void trackEvent(JSONObject prms) {
        BTLog.i(TAG, "trackEvent:" + prms);
        try {
            // Both "eventName" and "data" are required, and "data" must hold a JSON object string;
            // otherwise the JSONException is only printed and no event is sent.
            final String eventName = prms.getString("eventName");
            final String data = prms.getString("data");
            JSONObject trackData = new JSONObject(data);
            Map<String, Object> eventValue = new HashMap<String, Object>();
            // The same keys and values fill two containers: the Map for AppsFlyer and the Bundle
            // for the Firebase and Facebook events.
            Bundle params = new Bundle();//firebase

            Iterator<String> keys=trackData.keys();
            while(keys.hasNext()) {

                String key = keys.next();
                eventValue.put(key, trackData.getString(key));
                params.putString(key, trackData.getString(key));//firebase
            }
            // The current user's id is added as "uid" only when the data has no "device_info" key.
            // For example, data {"lv":"5"} becomes {lv:5, uid:<current user id>}, while data
            // containing device_info is sent unchanged.
            if(!trackData.has("device_info")) {
                eventValue.put("uid", GTSDK.currentUserInfo().userId);
                params.putString("uid", GTSDK.currentUserInfo().userId);//firebase
            }
            // The same event name and values go to three sinks, AppsFlyer, Firebase and Facebook,
            // in that order.
            AppsFlyerLib.getInstance().logEvent(gameactivity, eventName, eventValue);
            //接入Firebase事件
            GTAnalytics.sendEvent(gameactivity).firebaseCustomEvent(eventName, params);
            //接入Facebook事件
            GTAnalytics.sendEvent(gameactivity).facebookCustomEvent(eventName, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
