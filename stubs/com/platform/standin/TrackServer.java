// Stand-in for the game's tracking server (track_host in game_config.json): listens on
// 127.0.0.1:18601, takes POST /c.gif form posts and keeps each one's fields.
package com.platform.standin;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class TrackServer {
	public static final int PORT = 18601;
	/** Each request's form fields, URL-decoded, in arrival order. */
	public static final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private static HttpServer server = null;

	public static synchronized void start() {
		if (server != null) {
			return;
		}
		server = CrashServer.serve(PORT, "/c.gif", exchange -> {
			if ("POST".equals(exchange.getRequestMethod())) {
				received.add(CrashServer.parse(exchange.getRequestBody()));
				exchange.getResponseHeaders().set("Content-Type", "application/json");
				CrashServer.answer(exchange, 200, "{\"error_code\":0,\"timestamp\":" + System.currentTimeMillis() / 1000 + "}");
			} else {
				CrashServer.answer(exchange, 405, "POST only");
			}
		});
	}
}
