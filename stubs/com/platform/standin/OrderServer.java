// Stand-in for the game's order server (delayed orders): HTTP on 127.0.0.1:18603, any path.
// It takes an order post and confirms it when the order names its Orderid and ProductId:
// {"status":"ok","Orderid":<id>}; otherwise {"status":"error","Orderid":<id>}.
package com.platform.standin;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class OrderServer {
	public static final int PORT = 18603;
	public static final String URL = "http://127.0.0.1:" + PORT + "/order";
	/** Every order post received, as its form fields. */
	public static final List<Map<String, String>> posts = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private static HttpServer server;

	public static synchronized void start() {
		if (server != null) {
			return;
		}
		server = CrashServer.serve(PORT, "/", exchange -> {
			Map<String, String> form = CrashServer.parse(exchange.getRequestBody());
			posts.add(form);
			String id = form.containsKey("Orderid") ? form.get("Orderid") : "";
			boolean ok = !id.isEmpty() && form.containsKey("ProductId") && !form.get("ProductId").isEmpty();
			String answer;
			try {
				answer = new JSONObject().put("status", ok ? "ok" : "error").put("Orderid", id).toString();
			} catch (org.json.JSONException e) {
				answer = "{}";
			}
			CrashServer.answer(exchange, 200, answer);
		});
	}
}
