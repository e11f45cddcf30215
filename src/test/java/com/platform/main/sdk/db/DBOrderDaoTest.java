package com.platform.main.sdk.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.platform.standin.OrderServer;
import com.platform.testsupport.Game;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import newsdk.base.BaseSdk;
import newsdk.dispatcher.SDKDispatcher;

@RunWith(RobolectricTestRunner.class)
public class DBOrderDaoTest {
	private SDKDispatcher sdk;

	@Before
	public void setUp() throws Exception {
		OrderServer.start();
		Game.start();
		sdk = Game.sdk();
		// The order store is made by the delayed setup, a second after start.
		Field dao = BaseSdk.class.getDeclaredField("dbOrderDao");
		dao.setAccessible(true);
		// Polls up to 250 times at 20 ms of game time each, about 5 s, before the assert below
		// fails.
		for (int i = 0; i < 250 && dao.get(sdk) == null; i++) {
			Game.pass(20);
		}
		assertNotNull(dao.get(sdk));
		// Drops callbacks sent during start, so a later waitFor("15") cannot match one from before
		// the test.
		Game.clear();
	}

	private static List<Map<String, String>> posts(String orderId) {
		List<Map<String, String>> found = new ArrayList<>();
		// Iterates under the list's own lock, as Game.callbacks does for its messages.
		synchronized (OrderServer.posts) {
			for (Map<String, String> p : OrderServer.posts) {
				if (orderId.equals(p.get("Orderid"))) {
					found.add(p);
				}
			}
		}
		return found;
	}

	private void save(String id, String productId) throws Exception {
		// Count goes in as a number and ProductPrice as text; the server's posts show both as
		// strings, "2" and "0.99".
		sdk.saveDJOrder(new JSONObject().put("Count", 2).put("Orderid", id).put("PayType", "gp")
				.put("ProductId", productId).put("ProductPrice", "0.99"));
	}

	@Test
	public void storedOrdersAreIssuedOnceAndTheConfirmedOnesDeletedAndReported() throws Exception {
		// The nanoTime suffix keeps the id unique, so posts left on the shared server by other
		// tests never match it.
		String a = "A" + System.nanoTime();
		save(a, "gem1");
		save(a, "gem1"); // same id: skipped
		sdk.setRequestDJOrderInfo(new JSONObject().put("url", OrderServer.URL).put("appId", "demo"));
		sdk.issueDJOrders(new JSONObject().put("uid", "u1"));

		// Waits up to 5 s; errornu "0" and a single id show that the duplicate save added no
		// second order.
		JSONObject cb = Game.waitFor("15", 5000);
		assertEquals("0", cb.getString("errornu"));
		assertEquals("[\"" + a + "\"]", cb.getJSONArray("Orderids").toString());
		// Exactly one post for the id, so the repeated save was not issued twice.
		assertEquals(1, posts(a).size());
		Map<String, String> p = posts(a).get(0);
		assertEquals("demo", p.get("appId"));
		assertEquals("u1", p.get("uid"));
		assertEquals("2", p.get("Count"));
		assertEquals("gp", p.get("PayType"));
		assertEquals("gem1", p.get("ProductId"));
		assertEquals("0.99", p.get("ProductPrice"));
	}

	@Test
	public void unconfirmedOrdersStayAndNothingIsSentWithoutAServer() throws Exception {
		String a = "A" + System.nanoTime();
		String b = "B" + System.nanoTime();
		save(a, "gem1");
		// Order b is posted but not confirmed, so it must stay stored and be sent again on the
		// next issue.
		save(b, ""); // the server refuses an order with no product
		// No setRequestDJOrderInfo yet in this test, so the expectation is no post and no callback
		// within the next 200 ms.
		sdk.issueDJOrders(new JSONObject());
		Game.pass(300);
		assertEquals(0, posts(a).size());
		assertNull(Game.waitFor("15", 200));

		// Only a url is given here, without appId.
		sdk.setRequestDJOrderInfo(new JSONObject().put("url", OrderServer.URL));
		sdk.issueDJOrders(new JSONObject());
		// Only a is confirmed; b reached the server once and was refused.
		assertEquals("[\"" + a + "\"]", Game.waitFor("15", 5000).getJSONArray("Orderids").toString());
		assertEquals(1, posts(b).size());

		// Clears the first callback so waitFor returns the third issue's result, not the second's.
		Game.clear();
		sdk.issueDJOrders(new JSONObject());
		// An empty list, with a's count still 1 and b's now 2, means a was deleted after
		// confirmation and b was kept and sent again.
		assertEquals("[]", Game.waitFor("15", 5000).getJSONArray("Orderids").toString());
		assertEquals(1, posts(a).size());
		assertEquals(2, posts(b).size());
	}
}
