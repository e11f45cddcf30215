// Stand-in for the push server that OnePush's UDPClient registers with: on loopback UDP
// 127.0.0.1:18604 it keeps every registration and answers each, to the address it came from, with
// one push datagram {"message": ...} naming the registered player, game and server.
package com.platform.standin;

import org.json.JSONObject;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PushServer {
    public static final int PORT = 18604;
    // The JSON text of each registration, in order of arrival.
    public static final List<String> registrations = Collections.synchronizedList(new ArrayList<String>());
    private static DatagramSocket socket;

    public static synchronized void start()
    {
        if (socket != null)
        {
            return;
        }
        try
        {
            socket = new DatagramSocket(PORT, InetAddress.getByName("127.0.0.1"));
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
        Thread thread = new Thread("push-server")
        {
            public void run()
            {
                serve();
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    private static void serve()
    {
        byte[] buffer = new byte[8192];
        while (true)
        {
            try
            {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                String text = new String(packet.getData(), 0, packet.getLength(), "UTF-8");
                JSONObject registration = new JSONObject(text);
                registrations.add(text);
                JSONObject push = new JSONObject();
                push.put("message", "Hello " + registration.optString("pid") + ", " + registration.optString("gameName")
                        + " server " + registration.optString("serverid") + " awaits you");
                byte[] bytes = push.toString().getBytes("UTF-8");
                socket.send(new DatagramPacket(bytes, bytes.length, packet.getSocketAddress()));
            }
            catch (Exception e)
            {
                System.out.println("PushServer: " + e);
            }
        }
    }
}
