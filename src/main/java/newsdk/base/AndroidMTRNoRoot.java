/*
 * Runs a hop-by-hop route probe to a host on a background thread, using timed TCP connects to one
 * port rather than ICMP. traceRoute resolves the host, then calls traceStep for hop numbers 1
 * upward. Each step makes several connect attempts, fills a RouteNode and reports it through
 * onProgress. The loop stops at the first node marked as reaching the target, the first node with
 * a timeout, or maxHops, and then hands the whole list to onComplete. Each call makes its own
 * single-thread executor, so every callback runs on that worker thread.
 */
package newsdk.base;

import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pure Java implementation of MTR for Android without root
 * Uses TCP socket connection tests instead of ICMP
 */
public class AndroidMTRNoRoot {
    private static final String TAG = "NoRootMTR";
    /**
     * Defaults for the short traceRoute overload: up to 30 hops, 2000 ms per connect and 3
     * attempts per hop.
     */
    static final int DEFAULT_MAX_HOPS = 30;
    static final int DEFAULT_TIMEOUT_MS = 2000;
    static final int DEFAULT_ATTEMPTS = 3;
    /**
     * Every probe is a plain TCP connect to this port. A target with no listener there refuses it,
     * and that answer counts as reached.
     */
    static final int DEFAULT_PORT = 80; // HTTP port for connectivity test

    /**
     * Called on the worker thread: onProgress once per hop in hop order, then onComplete with
     * every node, or onError instead when the host name cannot be resolved.
     */
    public interface MTRCallback {
        void onProgress(RouteNode node);
        void onComplete(List<RouteNode> route);
        void onError(String error);
    }

    /**
     * One hop's result. ip and hostname stay null when no attempt produced an address, and the RTT
     * and packet fields stay zero unless at least one connect succeeded, because traceStep fills
     * them only then.
     */
    public static class RouteNode {
        private final int hop;
        private String hostname;
        private String ip;
        private long avgRtt;
        private long minRtt;
        private long maxRtt;
        private int packetsSent;
        private int packetsReceived;
        private boolean reachedTarget;
        private boolean timeout;

        public RouteNode(int hop) {
            this.hop = hop;
        }

        // Getters and setters
        public int getHop() { return hop; }
        public String getHostname() { return hostname; }
        public void setHostname(String hostname) { this.hostname = hostname; }
        public String getIp() { return ip; }
        public void setIp(String ip) { this.ip = ip; }
        public long getAvgRtt() { return avgRtt; }
        public void setAvgRtt(long avgRtt) { this.avgRtt = avgRtt; }
        public long getMinRtt() { return minRtt; }
        public void setMinRtt(long minRtt) { this.minRtt = minRtt; }
        public long getMaxRtt() { return maxRtt; }
        public void setMaxRtt(long maxRtt) { this.maxRtt = maxRtt; }
        public int getPacketsSent() { return packetsSent; }
        public void setPacketsSent(int packetsSent) { this.packetsSent = packetsSent; }
        public int getPacketsReceived() { return packetsReceived; }
        public void setPacketsReceived(int packetsReceived) { this.packetsReceived = packetsReceived; }
        public boolean isReachedTarget() { return reachedTarget; }
        public void setReachedTarget(boolean reachedTarget) { this.reachedTarget = reachedTarget; }
        public boolean isTimeout() { return timeout; }
        public void setTimeout(boolean timeout) { this.timeout = timeout; }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(hop).append(". ");

            if (ip != null) {
                if (hostname != null && !hostname.equals(ip)) {
                    sb.append(hostname).append(" (").append(ip).append(")");
                } else {
                    sb.append(ip);
                }
                // packetsSent is non-zero only after traceStep recorded a successful connect, so
                // refused or failed hops print no statistics.
                if (packetsSent > 0) {
                    sb.append(String.format("  %d/%d packets, rtt min/avg/max = %d/%d/%d ms",
                            packetsReceived, packetsSent, minRtt, avgRtt, maxRtt));
                }
            } else {
                sb.append("*");
            }

            if (reachedTarget) {
                sb.append("  [REACHED TARGET]");
            } else if (timeout) {
                sb.append("  [TIMEOUT]");
            }

            return sb.toString();
        }
    }

    /**
     * Performs traceroute to specified host without requiring root permissions
     */
    public static void traceRoute(String host, MTRCallback callback) {
        traceRoute(host, DEFAULT_MAX_HOPS, DEFAULT_TIMEOUT_MS, DEFAULT_PORT, DEFAULT_ATTEMPTS, callback);
    }

    /**
     * Returns at once. With the defaults, one hop can take about 3 × (2000 + 200) = 6600 ms before
     * any lookup time.
     */
    public static void traceRoute(String host, int maxHops, int timeoutMs, int port,
                                  int attemptsPerHop, MTRCallback callback) {
        // A fresh executor per call; the finally block below shuts it down, so its thread ends
        // once this task finishes.
        ExecutorService executor = Executors.newSingleThreadExecutor();

        executor.execute(() -> {
            List<RouteNode> route = new ArrayList<>();

            try {
                // Resolve target host
                InetAddress targetAddress = InetAddress.getByName(host);
                BTLog.i(TAG, "Tracing route to " + targetAddress.getHostAddress() + " [" + host + "]");

                // Hop numbers start at 1 and are passed to traceStep as the ttl value it tries to
                // apply.
                int currentTtl = 1;
                boolean reachedTarget = false;

                while (currentTtl <= maxHops && !reachedTarget) {
                    RouteNode node = traceStep(targetAddress, currentTtl, timeoutMs, port, attemptsPerHop);
                    route.add(node);

                    // Notify progress
                    if (callback != null) {
                        callback.onProgress(node);
                    }

                    // Check if we reached the target
                    if (node.isReachedTarget()) {
                        reachedTarget = true;
                        break;
                    }

                    // Stop at the first hop that timed out
                    if (node.isTimeout()) {
                        // Checked after isReachedTarget, so a hop where one attempt connected and
                        // another timed out counts as reached, not as a timeout.
                        break;
                    }

                    currentTtl++;
                }

                // Notify completion
                if (callback != null) {
                    // Receives every hop probed, including the one that stopped the loop; with
                    // maxHops below 1 the list is empty.
                    callback.onComplete(route);
                }

            } catch (UnknownHostException e) {
                // Only a failed name lookup is caught here, and then onComplete is not called.
                Log.e(TAG, "Unable to resolve host: " + host);
                if (callback != null) {
                    callback.onError("Unable to resolve host: " + host);
                }
            } finally {
                executor.shutdown();
            }
        });
    }

    /**
     * Traces a single hop using TCP connection attempts
     */
    private static RouteNode traceStep(InetAddress target, int ttl, int timeoutMs,
                                       int port, int attempts) {
        RouteNode node = new RouteNode(ttl);
        List<Long> rtts = new ArrayList<>();
        int successCount = 0;

        for (int i = 0; i < attempts; i++) {
            Socket socket = new Socket();
            // startTime is taken before the reflection step, so the measured RTT includes that
            // time as well.
            long startTime = System.currentTimeMillis();

            try {
                // Try to set TTL using reflection
                try {
                    // Looks up a field named ttl declared on java.net.SocketImpl and writes it on
                    // this Socket. Any failure there is only logged and the connect still runs.
                    Field ttlField = Class.forName("java.net.SocketImpl").getDeclaredField("ttl");
                    ttlField.setAccessible(true);
                    ttlField.set(socket, ttl);
                } catch (Exception e) {
                    // TTL setting failed, but we'll still try to connect
                    Log.w(TAG, "Could not set TTL via reflection: " + e.getMessage());
                }

                // Attempt connection
                socket.connect(new InetSocketAddress(target, port), timeoutMs);

                // Connection successful
                long rtt = System.currentTimeMillis() - startTime;
                // successCount always equals rtts.size(), since both grow only here.
                successCount++;
                rtts.add(rtt);

                // If we successfully connected to the target, mark as reached
                node.setIp(target.getHostAddress());
                // When host was given as a name this returns it as given. For a literal address it
                // may do a reverse lookup.
                node.setHostname(target.getHostName());
                node.setReachedTarget(true);

            } catch (SocketTimeoutException e) {
                // The flag stays set even if a later attempt in this hop connects.
                node.setTimeout(true);
                Log.w(TAG, "TTL " + ttl + " timeout");
            } catch (ConnectException e) {
                // The target refused the port: it answered, so it was reached.
                node.setIp(target.getHostAddress());
                node.setHostname(target.getHostName());
                node.setReachedTarget(true);
            } catch (IOException e) {
                // Connection refused or other error
                // Try to extract IP from error message
                parseException(e, node);
            } finally {
                try {
                    // Runs for every attempt, whether it succeeded or failed, so no socket is kept
                    // open between attempts.
                    socket.close();
                } catch (IOException e) {
                    Log.e(TAG, "Error closing socket: " + e.getMessage());
                }
            }

            // Small delay between attempts
            try {
                // The pause also follows the last attempt, so each hop costs at least attempts ×
                // 200 ms.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                // Restores the interrupt flag. Later sleeps in this loop then throw at once, so
                // the remaining attempts run without the pause.
                Thread.currentThread().interrupt();
            }
        }

        // Calculate statistics if we got any responses
        if (!rtts.isEmpty()) {
            // packetsSent is the attempt count, and only successful connects count as received.
            // With 3 attempts and RTTs of 10 and 14 ms, the node reads 2/3, min 10, avg 12, max
            // 14.
            node.setPacketsSent(attempts);
            node.setPacketsReceived(successCount);
            node.setMinRtt(calculateMin(rtts));
            node.setAvgRtt(calculateAverage(rtts));
            node.setMaxRtt(calculateMax(rtts));
        }

        return node;
    }

    /**
     * Parse exception message to extract hostname/IP
     */
    private static void parseException(IOException e, RouteNode node) {
        // Takes the first run of four dot-separated digit groups in the message as the hop address
        // and reverse-resolves it for the hostname. A null message or no match leaves the node
        // unchanged.
        String msg = e.getMessage();
        if (msg == null) return;

        // Try to extract IP from error message
        Pattern pattern = Pattern.compile(
                "\\d+\\.\\d+\\.\\d+\\.\\d+"
        );
        Matcher matcher = pattern.matcher(msg);

        if (matcher.find()) {
            String ip = matcher.group();
            node.setIp(ip);
            try {
                InetAddress addr = InetAddress.getByName(ip);
                node.setHostname(addr.getHostName());
            } catch (UnknownHostException ex) {
                Log.w(TAG, "Could not resolve hostname for " + ip);
            }
        }
    }

    private static long calculateAverage(List<Long> list) {
        // Streams need API 24 (Android N). On older versions each of these three helpers returns
        // 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Integer division truncates: 10, 11 and 13 ms give 34 / 3 = 11. traceStep calls it
            // only with a non-empty list, so size is never zero.
            return list.stream().mapToLong(Long::longValue).sum() / list.size();
        }
        return 0;
    }

    private static long calculateMin(List<Long> list) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // orElse(0) is reached only for an empty list, which traceStep never passes.
            return list.stream().mapToLong(Long::longValue).min().orElse(0);
        }
        return 0;
    }

    private static long calculateMax(List<Long> list) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return list.stream().mapToLong(Long::longValue).max().orElse(0);
        }
        return 0;
    }
}
