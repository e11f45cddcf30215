/*
 * Connects the game to the push service through a bound-service binder and forwards push requests
 * over it. init stores the context, loop flag and listener, then binds. When the connection
 * arrives, the service first receives the loop flag and then the listener is told. Every
 * forwarding method reads the binder once through connected(). onResume binds again when no binder
 * is held, and onDestroy unbinds.
 */
package com.platform.onepush.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.platform.onepush.service.IOnePush;
import com.platform.onepush.service.OnePushService;
import com.platform.onepush.service.log.OnePushLog;

/**
 * The game's side of push: binds OnePushService and calls it through IOnePush. Calls made while
 * the service is not connected are logged and dropped.
 */
public class OnePushSDK {
    private static OnePushSDK instance;
    private Context mContext;
    private boolean mPushLoop;
    private OnePushListener mListener;
    /**
     * Written by the connection callbacks and read by any thread calling the forwarding methods.
     * connected() copies it once, so a disconnect between the check and the call leaves the caller
     * holding the old binder rather than null.
     */
    private volatile IOnePush mService;
    /**
     * Result of the last bindService call. While true, unbindService must run before binding again
     * or when shutting down.
     */
    private boolean mBound;
    // The sound that later local pushes carry.
    private String mSoundName = "";

    private final ServiceConnection mConnection = new ServiceConnection()
    {
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            // asInterface gives null for a null binder. In that case the flag is not sent and the
            // listener is not told.
            mService = IOnePush.Stub.asInterface(service);
            if (mService == null)
            {
                return;
            }
            try
            {
                // Sent on every connection, including one made again by onResume, so the service
                // gets the flag from the latest init.
                mService.setPushLoop(mPushLoop);
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
            if (mListener != null)
            {
                mListener.onServiceConnected();
            }
        }

        public void onServiceDisconnected(ComponentName name)
        {
            // From here, forwarding calls are dropped until onServiceConnected runs again, for
            // example after onResume binds anew.
            mService = null;
            if (mListener != null)
            {
                mListener.onServiceDisconnected();
            }
        }
    };

    /**
     * Created lazily; synchronized so threads racing on the first call get the same instance.
     */
    public static synchronized OnePushSDK getInstance()
    {
        if (instance == null)
        {
            instance = new OnePushSDK();
        }
        return instance;
    }

    public void init(Context context, boolean pushLoop, OnePushListener listener)
    {
        mContext = context;
        mPushLoop = pushLoop;
        mListener = listener;
        // Drops any binder from an earlier init, so calls wait for the new connection.
        mService = null;
        bind();
    }

    private void bind()
    {
        // BIND_AUTO_CREATE creates the service if needed. The return value only says whether
        // binding started; the binder itself arrives later in mConnection.
        mBound = mContext.bindService(new Intent(mContext, OnePushService.class), mConnection, Context.BIND_AUTO_CREATE);
        OnePushLog.d("OnePushSDK bind:" + mBound);
    }

    public void setNotificationSound(String soundName)
    {
        // Affects only pushes added after this call; pushes already added keep the sound they were
        // sent with.
        mSoundName = soundName;
    }

    public void addLocalPush(String key, String body, long time, int repeatInterval)
    {
        IOnePush service = connected();
        if (service == null)
        {
            return;
        }
        try
        {
            // The service takes time before body, the reverse of this method's own parameter
            // order.
            service.addLocalPush(key, time, body, repeatInterval, mSoundName);
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }

    public void clearLocalNotificationByKey(String key)
    {
        IOnePush service = connected();
        if (service == null)
        {
            return;
        }
        try
        {
            service.clearLocalPushByKey(key);
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }

    public void clearAllLocalNotification()
    {
        IOnePush service = connected();
        if (service == null)
        {
            return;
        }
        try
        {
            service.clearAllLocalPush();
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the local methods, a RemoteException here reaches the caller. With no connection the
     * call just returns.
     */
    public void addRemotePush(String gameName, String platform, String serverid, String pid, String url, String token, String language) throws RemoteException
    {
        IOnePush service = connected();
        if (service != null)
        {
            service.addRemotePush(gameName, platform, serverid, pid, url, token, language);
        }
    }

    // Binds again when the service is not connected (never bound, refused, or lost).
    public void onResume()
    {
        // Nothing to do before init, or while a binder is held.
        if (mContext == null || mService != null)
        {
            return;
        }
        // The old binding is released first so the same connection is not bound twice.
        if (mBound)
        {
            mContext.unbindService(mConnection);
        }
        bind();
    }

    public void onDestroy()
    {
        if (mBound)
        {
            mContext.unbindService(mConnection);
            mBound = false;
        }
        // Cleared here because unbinding does not call onServiceDisconnected.
        mService = null;
    }

    private IOnePush connected()
    {
        // Single read of the volatile field, so the null check and the returned value agree.
        IOnePush service = mService;
        if (service == null)
        {
            OnePushLog.d("OnePushSDK: service not connected");
        }
        return service;
    }
}
