/*
 * Sends the device's registration to a push server over UDP and shows what the server sends back.
 * updateData stores the registration and sends it at once; with the loop on, it is sent again each
 * minute from the main looper. Each send runs on a new thread over one lazily created socket.
 * Creating that socket starts a daemon thread that receives on it until close. init must run
 * before setPushLoop, since init creates the handler.
 */
package com.platform.onepush.service.udp;

import android.content.Context;
import android.os.Handler;

import com.platform.onepush.service.db.RemotePushData;
import com.platform.onepush.service.log.OnePushLog;
import com.platform.onepush.service.notification.OnePushRemoteNotification;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

/**
 * Registers with the push server by one JSON datagram from a socket of its own; the server's
 * pushes come back to that socket ({"message": ...}) and are shown as notifications.
 */
public class UDPClient {
    // How often pushLoop registers again.
    private static final long LOOP_MS = 60 * 1000;
    private static UDPClient instance;
    private Handler mHandler;
    private DatagramSocket mSocket;
    private RemotePushData mData;

    /**
     * Posts itself again after each run, so one removeCallbacks stops the loop.
     */
    private final Runnable mLoop = new Runnable()
    {
        public void run()
        {
            register();
            mHandler.postDelayed(this, LOOP_MS);
        }
    };

    public static synchronized UDPClient getInstance()
    {
        if (instance == null)
        {
            instance = new UDPClient();
        }
        return instance;
    }

    public synchronized void init(Context context)
    {
        // Any earlier socket and loop are stopped; the next send creates a new socket and a new
        // receiver.
        close();
        mData = null;
        mHandler = new Handler(context.getMainLooper());
    }

    public synchronized void updateData(RemotePushData data)
    {
        // Replaces the earlier registration; later loop runs send this one.
        mData = data;
        register();
    }

    public synchronized void setPushLoop(boolean check)
    {
        // Removing first keeps at most one loop pending, even if this is called twice with true.
        // The first repeat comes LOOP_MS after this call, not at once.
        mHandler.removeCallbacks(mLoop);
        if (check)
        {
            mHandler.postDelayed(mLoop, LOOP_MS);
        }
    }

    public synchronized void close()
    {
        if (mHandler != null)
        {
            mHandler.removeCallbacks(mLoop);
        }
        if (mSocket != null)
        {
            // Closing makes the blocked receive throw. The receiver then sees the socket is
            // closed, skips the log line and ends.
            mSocket.close();
            mSocket = null;
        }
    }

    // Sends the latest data off the calling thread (no network on the main thread).
    private synchronized void register()
    {
        // Taken under the lock, so the thread sends one consistent registration even if updateData
        // runs meanwhile.
        final RemotePushData data = mData;
        if (data == null)
        {
            return;
        }
        new Thread()
        {
            public void run()
            {
                send(data);
            }
        }.start();
    }

    private void send(RemotePushData data)
    {
        try
        {
            JSONObject json = new JSONObject();
            json.put("gameName", data.getGameName());
            json.put("platform", data.getPlatform());
            json.put("serverid", data.getServerid());
            json.put("pid", data.getPid());
            json.put("uuid", data.getUuid());
            json.put("type", data.getType());
            json.put("token", data.getToken());
            json.put("language", data.getLanguage());
            json.put("country", data.getCountry());
            json.put("packageVersion", data.getPackageVersion());
            byte[] bytes = json.toString().getBytes("UTF-8");
            // socket() is synchronized, so concurrent sends share one socket. Any failure,
            // including an unknown host, is only logged, and there is no retry before the next
            // loop run.
            socket().send(new DatagramPacket(bytes, bytes.length, InetAddress.getByName(data.getIP()), data.getPort()));
            OnePushLog.d("UDPClient register:" + json);
        }
        catch (Exception e)
        {
            OnePushLog.d("UDPClient register error:" + e);
        }
    }

    private synchronized DatagramSocket socket() throws SocketException
    {
        if (mSocket == null)
        {
            // The receiver keeps its own reference, so it stops when this socket closes even after
            // mSocket has been replaced.
            final DatagramSocket socket = new DatagramSocket();
            mSocket = socket;
            Thread receiver = new Thread("onepush-udp")
            {
                public void run()
                {
                    receive(socket);
                }
            };
            // Daemon, so it does not keep the JVM alive.
            receiver.setDaemon(true);
            receiver.start();
        }
        return mSocket;
    }

    // Runs until the socket is closed; each push is shown on the main thread.
    private void receive(DatagramSocket socket)
    {
        // One buffer is reused for every packet. Packets longer than 8192 bytes are cut off, and
        // the JSON parse of the shortened text then fails and is logged.
        byte[] buffer = new byte[8192];
        while (!socket.isClosed())
        {
            try
            {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                String text = new String(packet.getData(), 0, packet.getLength(), "UTF-8");
                OnePushLog.d("UDPClient receive:" + text);
                // optString gives "" when there is no message key, so such packets are skipped.
                final String message = new JSONObject(text).optString("message");
                if (message.equals(""))
                {
                    continue;
                }
                mHandler.post(new Runnable()
                {
                    public void run()
                    {
                        OnePushRemoteNotification.getInstance().show(message);
                    }
                });
            }
            catch (IOException | JSONException e)
            {
                // The exception from close is expected, so it is not logged.
                if (!socket.isClosed())
                {
                    OnePushLog.d("UDPClient receive error:" + e);
                }
            }
        }
    }
}
