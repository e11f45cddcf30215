/*
 * Runs as an Android bound service that, on creation, resolves a device UUID and initializes the
 * keep-alive, local notification, remote notification and UDP client singletons. It then hands
 * bound clients an AIDL binder through which they schedule or clear local pushes and register
 * remote push data. Remote registration parses a "host:port" string and fills a RemotePushData
 * with the stored UUID, the locale country and the app version, then passes it to
 * UDPClient.updateData. mUUID is written in onCreate and read in addRemotePush, and the UDP client
 * is closed in onDestroy.
 */
package com.platform.onepush.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.platform.onepush.service.db.LocalPushData;
import com.platform.onepush.service.db.RemotePushData;
import com.platform.onepush.service.log.OnePushLog;
import com.platform.onepush.service.notification.OnePushLocalNotification;
import com.platform.onepush.service.notification.OnePushRemoteNotification;
import com.platform.main.sdk.base.DeviceUuidFactory;
import com.platform.onepush.service.tools.OnePushKeepAlive;
import com.platform.onepush.service.udp.UDPClient;

public class OnePushService extends Service {
    /**
     * Time in milliseconds of the last bind that returned the binder. It starts at 0, so the first
     * bind always passes the one-second check.
     */
    private long mLastBindTime;
    private String mUUID = "";

    public void onCreate() {
        super.onCreate();
        try
        {
            // Every init shares one try block, so if the UUID lookup throws, mUUID stays empty and
            // none of the singletons below are initialized.
            this.mUUID = DeviceUuidFactory.getUUID(this).toString();
            OnePushKeepAlive.getInstance().init(this);
            OnePushLocalNotification.getInstance().init(this);
            OnePushRemoteNotification.getInstance().init(this);
            UDPClient.getInstance().init(this);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // START_NOT_STICKY: after the process is killed, the system does not restart
        // the service unless new start intents arrive.
        return START_NOT_STICKY;
    }



    public void onDestroy()
    {
        // The UDP client is closed before the base teardown.
        UDPClient.getInstance().close();
        super.onDestroy();
    }

    /**
     * Calls from other processes arrive on binder threads, so these methods can run at the same
     * time as each other.
     */
    private IOnePush.Stub binder = new IOnePush.Stub()
    {
        //增加本地推送
        public void addLocalPush(String key, long time, String message, int reapeat, String sound) throws RemoteException
        {
            // The key, repeat interval and sound are passed to the local notification manager
            // unchecked.
            LocalPushData localPushData = new LocalPushData();
            localPushData.setKey(key);
            localPushData.setMessage(message);
            localPushData.setTime(time);
            localPushData.setRepeatInterval(reapeat);
            localPushData.setSoundName(sound);
            OnePushLocalNotification.getInstance().addPush(localPushData);
        }

        //清除所有本地推送中的指定
        public void clearLocalPushByKey(String pushKey) throws RemoteException
        {
            OnePushLocalNotification.getInstance().clearNotificationByKey(pushKey);
        }

        //清除所有本地推送
        public void clearAllLocalPush() throws RemoteException
        {
            OnePushLocalNotification.getInstance().clearAllNotification();
        }

        //增加远端推送
        public void addRemotePush(String gameName, String platform, String serverid, String pid, String url, String token, String language) throws RemoteException
        {
            OnePushLog.d("OnePushService registerPush:" + url);
            OnePushLog.d("token :" + token);
            String[] urls = url.split(":");
            if ((urls.length != 2) || gameName.equals("") || platform.equals(""))
            {
                OnePushLog.d("OnePushService registerPush url error:" + url);
                return;
            }
            RemotePushData remotePushData = new RemotePushData();
            remotePushData.setIP(urls[0]);
            try
            {
                // A non-numeric port such as "h:abc" ends the call without updating the UDP
                // client. The port range is not checked.
                remotePushData.setPort(Integer.parseInt(urls[1]));
            }
            catch (NumberFormatException e)
            {
                OnePushLog.d("OnePushService registerPush url error:" + url);
                return;
            }
            remotePushData.setGameName(gameName);
            remotePushData.setPlatform(platform);
            remotePushData.setServerid(serverid);
            remotePushData.setPid(pid);
            remotePushData.setUuid(mUUID);
            remotePushData.setType("1");
            remotePushData.setToken(token);
            remotePushData.setLanguage(language);
            try
            {
                // The country is set before the package lookup, so NameNotFoundException leaves
                // only the package version unset, and the data is still sent below.
                String country = getResources().getConfiguration().locale.getCountry();
                remotePushData.setCountry(country);
                PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                remotePushData.setPackageVersion(packageInfo.versionName);
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }
            UDPClient.getInstance().updateData(remotePushData);
        }

        public void setPushLoop(boolean check) throws RemoteException
        {
            UDPClient.getInstance().setPushLoop(check);
        }
    };

    public IBinder onBind(Intent intent)
    {
        // A bind that comes within 1000 ms of the last successful one gets null instead of the
        // binder.
        if (System.currentTimeMillis() - mLastBindTime < 1000)
        {
            return null;
        }
        Log.d("OnePushService", "Client bound, total bindings: ");
        // The timestamp is updated only when the binder is returned.
        mLastBindTime = System.currentTimeMillis();
        return binder;
    }

    public boolean onUnbind(Intent intent)
    {
        Log.d("OnePushService", "Client unbound, total bindings: ");
        return super.onUnbind(intent);
    }
}
