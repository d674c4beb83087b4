/*
 * Each test sets what the channel should answer on the SdkManager singleton, calls a MainActivity
 * bridge method and reads the script's reply from the log. tearDown undoes those settings because
 * the singleton outlives each test.
 */
package com.dorlato.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mqaw.sdk.SdkManager;
import com.mqaw.sdk.entity.RealNameInfo;
import com.mqaw.sdk.entity.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The channel SDK's jobs; the test plays the channel through SdkManager's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MqawTest {

	/**
	 * The role fields the calls share, without "key": MqawSetRoleInfo fails on these alone, while
	 * MqawPay accepts them.
	 */
	static final String ROLE = "\"app_id\":\"a\",\"role_id\":\"r1\",\"role_name\":\"Hero\",\"server_id\":\"s1\","
			+ "\"server_name\":\"One\",\"role_level\":\"9\",\"vip_level\":\"2\"";

	SdkManager sdk = SdkManager.getInstance();
	MainActivity main;

	@Before
	public void setUp() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The channel stays as a new install finds it for every other test. */
	@After
	public void tearDown() {
		sdk.setUser(null);
		sdk.setPaid(false);
		sdk.setRealNameInfo(null);
		// roleInfo is a public field and is cleared directly.
		sdk.roleInfo = null;
	}

	@Test
	public void loginLogoutAndRealNameAnswerTheScript() throws Exception {
		main.MqawLogin("{}");
		// With no user set, SdkManager's login fails.
		assertEquals("not signed in", Lua.last("mqaw.OnLoginFailed").getString("message"));

		UserInfo user = new UserInfo();
		user.userId = "u1";
		user.userName = "Ann";
		user.timestamp = 1700000000L;
		user.token = "tok";
		sdk.setUser(user);
		main.MqawLogin("{}");
		// The user's fields reach the script in this order, with timestamp as a number.
		assertEquals("{\"userId\":\"u1\",\"userName\":\"Ann\",\"timestamp\":1700000000,\"token\":\"tok\"}",
				Lua.last("mqaw.OnLoginSuccess").toString());

		main.MqawLogut("{}");
		assertEquals(1, Lua.calls("mqaw.OnLogoutSuccess").size());

		RealNameInfo info = new RealNameInfo();
		info.userId = "u1";
		info.realName = true;
		info.age = 20;
		sdk.setRealNameInfo(info);
		main.MqawRealNameInfoListener("");
		assertEquals(20, Lua.last("mqaw.ORealNameInfoSuccess").getInt("age"));
	}

	@Test
	public void payAnswersUnpaidUnlessPaidAndAMissingKeyStopsTheOrder() throws Exception {
		String order = "{" + ROLE + ",\"goods_id\":\"g1\",\"goods_name\":\"Gems\",\"amount\":\"6.0\",\"count\":1,"
				+ "\"order_id\":\"o-77\",\"call_back_info\":\"cb\"}";
		main.MqawPay(order);
		assertEquals("unpaid", Lua.last("mqaw.OnPayFailed").getString("message"));
		sdk.setPaid(true);
		main.MqawPay(order);
		// On success the message is the order_id, o-77.
		assertEquals("o-77", Lua.last("mqaw.OnPaySuccess").getString("message"));

		main.MqawPay(order.replace("\"goods_id\"", "\"goods\""));
		assertEquals("[MqawPay]", Lua.errors().toString());
		// Without goods_id the order fails before reaching the channel, so the success count stays
		// 1.
		assertEquals(1, Lua.calls("mqaw.OnPaySuccess").size());
	}

	@Test
	public void roleInfoNeedsEveryKey() throws Exception {
		main.MqawSetRoleInfo("{" + ROLE + "}");
		assertEquals("[MqawSetRoleInfo]", Lua.errors().toString());
		// A failed call leaves the channel without role info.
		assertNull(sdk.roleInfo);
		main.MqawSetRoleInfo("{" + ROLE + ",\"key\":\"k\"}");
		assertTrue(sdk.roleInfo != null);
	}

	@Test
	public void channelTypeAgreementEventsCentreAndExit() throws Exception {
		main.MqawGetChannelType("{}");
		assertEquals(sdk.getChannelType(), Lua.last("mqaw.OnGetChannelType").getString("type"));
		main.MqawGetUserAgreePrivate("{\"user_agree\":\"true\"}");
		assertTrue(sdk.userAgree);
		main.MqawOnEvent("{\"event_code\":\"level_up\",\"event_params\":\"{}\"}");
		main.MqawOpenUserManagementCenter("{}");
		main.MqawOnEvent("{\"event_code\":\"level_up\"}");
		// Only the second event, which lacks event_params, is an error.
		assertEquals("[mqaw.MqawOnEvent]", Lua.errors().toString());
		main.MqawExit("{}");
		// SdkManager's exit here finishes the activity.
		assertTrue(main.isFinishing());
	}
}
