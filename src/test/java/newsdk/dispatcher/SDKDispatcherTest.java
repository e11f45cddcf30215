package newsdk.dispatcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;

import com.platform.testsupport.Game;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.security.Permission;
import java.util.List;

import newsdk.base.SDKHelper;
import vng.com.gtsdk.GTPaymentManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.analytic.GTAnalytics;
import vng.com.gtsdk.core.model.CustomerSupportInfo;
import vng.com.gtsdk.core.model.PaymentInfo;
import vng.com.gtsdk.gtfacebookkit.social.GTFacebookSocial;

@RunWith(RobolectricTestRunner.class)
public class SDKDispatcherTest {
	private SDKDispatcher sdk;

	@Before
	public void setUp() {
		Game.start();
		sdk = Game.sdk();
		SDKHelper.isInit = false;
		GTAnalytics.events.clear();
		GTPaymentManager.payments.clear();
		Game.clear();
	}

	private static JSONObject json(String text) throws Exception {
		return new JSONObject(text);
	}

	/** The answer with that ActionType; forgets the messages so far. */
	private static JSONObject answer(String actionType) {
		JSONObject found = Game.waitFor(actionType, 1000);
		Game.clear();
		return found;
	}

	private JSONObject login() throws Exception {
		sdk.initialize(json("{}"));
		answer("1");
		sdk.login(json("{}"));
		return answer("2");
	}

	private static GTAnalytics.Event lastEvent() {
		return GTAnalytics.events.get(GTAnalytics.events.size() - 1);
	}

	private static JSONObject payRequest(String webInfo) throws Exception {
		return new JSONObject().put("WebInfo", webInfo).put("ProductPrice", "0.99").put("Pid", "77")
				.put("ServerID", "3").put("ProductName", "Gold");
	}

	private static final String WEB_INFO = "{'id':'A1','extent':\"{'productId':'p.gold'}\"}";

	@Test
	public void initializeAnswersThenSaysAlreadyInitialised() throws Exception {
		sdk.initialize(json("{}"));
		JSONObject first = answer("1");
		assertEquals("0", first.getString("errornu"));
		assertEquals("初始化成功", first.getString("errordesc"));
		assertTrue(SDKHelper.isInit);

		sdk.initialize(json("{}"));
		JSONObject second = answer("1");
		assertEquals("0", second.getString("errornu"));
		assertEquals("已初始化", second.getString("errordesc"));
	}

	@Test
	public void loginIsRefusedBeforeInitializeThenGivesTheGuestSession() throws Exception {
		sdk.login(json("{}"));
		JSONObject refused = answer("2");
		assertEquals("1", refused.getString("errornu"));
		assertEquals("未初始化(2-201)", refused.getString("errordesc"));

		JSONObject ok = login();
		assertEquals("0", ok.getString("errornu"));
		assertEquals(GTSDK.currentUserInfo().userId, ok.getString("userid"));
		assertEquals(GTSDK.currentUserInfo().tokenForBusiness, ok.getString("token"));
		assertEquals(GTSDK.currentUserInfo().sessionId, ok.getString("sessionid"));
		assertEquals("login", lastEvent().kind);
	}

	@Test
	public void logoutEndsTheSessionAndTheNextLoginIsANewGuest() throws Exception {
		String before = login().getString("userid");
		sdk.logout(json("{}"));
		assertEquals("0", answer("8").getString("errornu"));
		assertNull(GTSDK.currentUserInfo());
		assertNotEquals(before, login().getString("userid"));
	}

	@Test
	public void isLoginedAndGetPlatformAnswer() throws Exception {
		assertEquals("0", sdk.isLogined(json("{}")));
		assertEquals("google", sdk.getPlatform());
	}

	@Test
	public void payHandsTheOrderToTheSdkWhichAnswersUnpaid() throws Exception {
		String user = login().getString("userid");
		sdk.pay(payRequest(WEB_INFO));
		JSONObject result = answer("6");
		assertEquals("1", result.getString("errornu"));
		assertEquals("充值失败(2-301)", result.getString("errordesc"));

		PaymentInfo info = GTPaymentManager.payments.get(0);
		assertEquals("A1_77_3", info.getAddInfo());
		assertEquals("A1", info.getAppTransID());
		assertEquals("p.gold", info.getItemID());
		assertEquals("77", info.getRoleID());
		assertEquals("3", info.getServerID());
		assertEquals("Gold", info.getItemDisplayName());
		assertEquals(user, info.getUserID());
		assertEquals(0.99, info.getAmount(), 1e-9);
	}

	@Test
	public void payWithMalformedWebInfoFailsAndAPaidOrderSendsTheCurrencyEvent() throws Exception {
		login();
		for (String bad : new String[] {"not json", "{'id':'A1'}", "{'id':'A1','extent':'{}'}"}) {
			sdk.pay(payRequest(bad));
			assertEquals("支付异常(2-301)", answer("6").getString("errordesc"));
		}
		assertTrue(GTPaymentManager.payments.isEmpty());

		GTPaymentManager.setPaysForTest(true);
		try {
			sdk.pay(payRequest(WEB_INFO));
			JSONObject paid = answer("6");
			assertEquals("0", paid.getString("errornu"));
			assertEquals("支付成功", paid.getString("errordesc"));
			assertEquals("earnVirtualCurrency", lastEvent().kind);
		} finally {
			GTPaymentManager.setPaysForTest(false);
		}
	}

	@Test
	public void exitAndBackKeyAskAndConfirmEndsTheGame() throws Exception {
		assertTrue(Game.activity().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog back = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(back.isShowing());
		back.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Game.idle();
		assertFalse(back.isShowing());
		assertNull(Game.waitFor("7", 100));

		sdk.exit(null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotEquals(back, dialog);
		assertEquals("Xác nhận rời game?", shadowOf(dialog).getMessage());
		// exitGame ends the process: keep this JVM alive.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertThrows(SecurityException.class, Game::idle);
		} finally {
			System.setSecurityManager(null);
		}
		assertEquals("0", Game.waitFor("7", 1000).getString("errornu"));
		assertTrue(Game.activity().isFinishing());
	}

	@Test
	public void shareFeedOnFacebookSharesTheLink() throws Exception {
		sdk.shareFeed(json("{'channel':'0','type':'0','link':'https://g.example/p','title':'T','imageURL':'https://g.example/i.png','description':'D'}"));
		JSONObject result = answer("11");
		assertEquals("0", result.getString("errornu"));
		assertArrayEquals(new String[] {"https://g.example/p", "https://g.example/i.png", "T", "D"},
				GTFacebookSocial.shares.get(GTFacebookSocial.shares.size() - 1));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, Game.activity().getRequestedOrientation());

		int shares = GTFacebookSocial.shares.size();
		sdk.shareFeed(json("{'channel':'1','type':'0'}"));
		sdk.shareFeed(json("{'channel':'0','type':'0','link':'x'}"));
		assertNull(Game.waitFor("11", 100));
		assertEquals(shares, GTFacebookSocial.shares.size());
	}

	@Test
	public void inviteFriendAnswersWithTheRequestsEventType() throws Exception {
		GTFacebookSocial.friends.add("a");
		GTFacebookSocial.friends.add("b");
		try {
			sdk.inviteFriend(json("{'channel':'0','message':'Join us','eventType':'31'}"));
		} finally {
			GTFacebookSocial.friends.clear();
		}
		JSONObject result = answer("31");
		assertEquals("0", result.getString("errornu"));
		assertEquals(2, result.getInt("count"));
		assertEquals("{\"0\":\"a\",\"1\":\"b\"}", result.getJSONObject("users").toString());
		assertEquals("Join us", GTFacebookSocial.invitations.get(GTFacebookSocial.invitations.size() - 1));
	}

	@Test
	public void customerServiceAndInAppCommentReachTheSdk() throws Exception {
		sdk.customerService(json("{'roleName':'R','level':'5','guild':'G','serverID':'3','content':'help'}"));
		CustomerSupportInfo info = GTSDK.supportRequests.get(GTSDK.supportRequests.size() - 1);
		assertEquals("R", info.getRoleName());
		assertEquals("5", info.getLevel());
		assertEquals("G", info.getGuild());
		assertEquals("3", info.getServerId());
		assertEquals("help", info.getContent());

		int ratings = GTSDK.ratingRequests;
		sdk.showInAppComment(json("{}"));
		assertEquals(ratings + 1, GTSDK.ratingRequests);
	}

	@Test
	public void sendInformationToPlatformSendsTheLevelUpOnlyForType2() throws Exception {
		sdk.sendInformationToPlatform(json("{'Type':0,'Ulevel':'12'}"));
		sdk.sendInformationToPlatform(json("{'Type':1,'Ulevel':'12'}"));
		assertTrue(GTAnalytics.events.isEmpty());
		sdk.sendInformationToPlatform(json("{'Type':2,'Ulevel':'12'}"));
		assertEquals("levelUp", lastEvent().kind);
		assertEquals(12L, lastEvent().params.getLong("level"));
		assertThrows(NumberFormatException.class, () -> sdk.sendInformationToPlatform(json("{'Type':2}")));
	}

	@Test
	public void sendEventPassesEveryValueAsText() throws Exception {
		sdk.sendEvent(json("{'eventName':'tutorial','data':\"{'step':3,'x':{'a':1}}\"}"));
		GTAnalytics.Event event = lastEvent();
		assertEquals("customEvent", event.kind);
		assertEquals("tutorial", event.name);
		assertEquals("3", event.params.getString("step"));
		assertEquals("{\"a\":1}", event.params.getString("x"));

		sdk.sendEvent(json("{'eventName':'bare'}"));
		assertEquals("bare", lastEvent().name);
		assertTrue(lastEvent().params.isEmpty());
	}

	@Test
	public void trackEventAddsTheUidUnlessDeviceInfoIsGiven() throws Exception {
		String user = login().getString("userid");
		GTAnalytics.events.clear();
		sdk.trackEvent(json("{'eventName':'buy','data':\"{'item':'gold','uid':'mine'}\"}"));
		List<GTAnalytics.Event> sent = GTAnalytics.events;
		assertEquals(2, sent.size());
		assertEquals("firebaseCustomEvent", sent.get(0).kind);
		assertEquals("facebookCustomEvent", sent.get(1).kind);
		for (GTAnalytics.Event event : sent) {
			assertEquals("buy", event.name);
			assertEquals("gold", event.params.getString("item"));
			assertEquals(user, event.params.getString("uid"));
		}

		sdk.trackEvent(json("{'eventName':'boot','data':\"{'device_info':'x','uid':'mine'}\"}"));
		Bundle params = lastEvent().params;
		assertEquals("mine", params.getString("uid"));
		assertEquals("x", params.getString("device_info"));
	}
}
