/*
 * A dynamic proxy stands in for the WeChat app as MainActivity's static wxApi, which setUp clears
 * before each test. Requests from MainActivity pile up in sent for the assertions. The entry
 * activities, built by answered, call handleIntent on the proxy and receive answer through their
 * handler.
 */
package com.dorlato.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.veltavik.game.wxapi.WXEntryActivity;
import com.veltavik.game.wxapi.WXPayEntryActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** WeChat's jobs. The test plays the WeChat app: it takes the requests and answers the entry activities. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeChatTest {

	/**
	 * Every sendReq argument, oldest first.
	 */
	final List<BaseReq> sent = new ArrayList<>();
	/**
	 * What the next handleIntent delivers: a BaseReq goes to onReq, anything else is cast to
	 * BaseResp for onResp.
	 */
	Object answer;
	MainActivity main;

	/** The WeChat app's side of IWXAPI: it keeps each request and answers handleIntent with answer. */
	IWXAPI wechatApp() {
		return (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[] {IWXAPI.class},
				(proxy, method, args) -> {
					if (method.getName().equals("sendReq")) {
						// List.add returns true, which doubles as sendReq's answer.
						return sent.add((BaseReq) args[0]);
					}
					// Any other method is handled as handleIntent, with the handler as its second
					// argument.
					IWXAPIEventHandler handler = (IWXAPIEventHandler) args[1];
					if (answer instanceof BaseReq) {
						handler.onReq((BaseReq) answer);
					} else {
						handler.onResp((BaseResp) answer);
					}
					return true;
				});
	}

	@Before
	public void setUp() {
		MainActivity.wxApi = null;
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void initRegistersTheAppOnce() throws Exception {
		main.WechatInit("{\"app_id\":\"wx1\"}");
		IWXAPI first = MainActivity.wxApi;
		main.WechatInit("{\"app_id\":\"wx2\"}");
		// A second init keeps the first instance even with another app_id.
		assertSame(first, MainActivity.wxApi);
		MainActivity.wxApi = null;
		main.WechatInit("{}");
		// With wxApi cleared, a param without app_id is reported as a WechatInit error.
		assertEquals("[WechatInit]", Lua.errors().toString());
	}

	@Test
	public void loginAndPaySendTheirRequests() {
		MainActivity.wxApi = wechatApp();
		main.WechatLogin();
		assertEquals("snsapi_userinfo", ((SendAuth.Req) sent.get(0)).scope);

		main.WechatPay("{\"appid\":\"wx1\",\"partnerid\":\"p\",\"prepayid\":\"pp\",\"package\":\"Sign=WXPay\","
				+ "\"noncestr\":\"n\",\"timestamp\":\"123\",\"sign\":\"sg\"}");
		PayReq pay = (PayReq) sent.get(1);
		// Each JSON key fills the matching PayReq field, with "package" going to packageValue.
		assertEquals("wx1 p pp Sign=WXPay n 123 sg", pay.appId + " " + pay.partnerId + " " + pay.prepayId + " "
				+ pay.packageValue + " " + pay.nonceStr + " " + pay.timeStamp + " " + pay.sign);
	}

	@Test
	public void shareGoesToTheTimelineOnlyWithPengyouquanAndAnUnknownTypeIsAnError() throws Exception {
		MainActivity.wxApi = wechatApp();
		main.WechatShare("{\"type\":\"text\",\"text\":\"hi\",\"title\":\"T\",\"description\":\"D\",\"pengyouquan\":0}");
		main.WechatShare("{\"type\":\"web\",\"url\":\"https://game.example\",\"title\":\"T\",\"description\":\"D\"}");
		main.WechatShare("{\"type\":\"video\",\"title\":\"T\",\"description\":\"D\"}");

		SendMessageToWX.Req text = (SendMessageToWX.Req) sent.get(0);
		// Any pengyouquan key, even 0, sends the share to the timeline.
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, text.scene);
		assertEquals("hi", ((WXTextObject) text.message.mediaObject).text);
		// The transaction id begins with the share type.
		assertTrue(text.transaction.startsWith("text"));
		SendMessageToWX.Req web = (SendMessageToWX.Req) sent.get(1);
		// Without pengyouquan the share goes to a chat session.
		assertEquals(SendMessageToWX.Req.WXSceneSession, web.scene);
		assertEquals("https://game.example", ((WXWebpageObject) web.message.mediaObject).webpageUrl);
		assertEquals(2, sent.size());
		// The unknown video type sends no request and is reported as an error.
		assertEquals("[WechatShare]", Lua.errors().toString());
	}

	@Test
	public void imageShareShrinksItsThumbUnder32000Bytes() throws Exception {
		int[] noise = new int[600 * 400];
		Random random = new Random(7);
		for (int i = 0; i < noise.length; i++) {
			// Random opaque pixels from a fixed seed barely compress, so the thumbnail must be
			// scaled down to pass the 32000-byte limit, and every run gets the same image.
			noise[i] = 0xff000000 | random.nextInt(0x1000000);
		}
		File file = new File(main.getCacheDir(), "noise.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(noise, 600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		MainActivity.wxApi = wechatApp();
		main.WechatShare("{\"type\":\"image\",\"image\":\"" + file + "\",\"thumb\":\"" + file + "\",\"title\":\"T\",\"description\":\"D\"}");

		byte[] thumbData = ((SendMessageToWX.Req) sent.get(0)).message.thumbData;
		assertTrue(thumbData.length < 32000);
		Bitmap thumb = BitmapFactory.decodeByteArray(thumbData, 0, thumbData.length);
		assertTrue(thumb.getWidth() < 146);
		// The 600 by 400 source keeps its 1.5 width-to-height ratio after shrinking.
		assertEquals(1.5, thumb.getWidth() / (double) thumb.getHeight(), 0.05);
	}

	Activity answered(Class<? extends Activity> entry, Object answer) {
		// Set before the activity is built, because its start-up hands the incoming intent to the
		// proxy.
		this.answer = answer;
		MainActivity.wxApi = wechatApp();
		return Robolectric.buildActivity(entry).setup().get();
	}

	@Test
	public void entryActivitiesPassWeChatsAnswersOnAndFinish() throws Exception {
		SendAuth.Req req = new SendAuth.Req();
		req.transaction = "t1";
		answered(WXEntryActivity.class, req);
		assertEquals("t1", Lua.last("WechatReq").getString("transaction"));

		SendAuth.Resp login = new SendAuth.Resp();
		login.code = "c1";
		login.state = "s1";
		login.errCode = -2;
		// errCode -2 gives a login result without code, and the entry activity finishes after
		// answering.
		assertTrue(answered(WXEntryActivity.class, login).isFinishing());
		assertFalse(Lua.last("WechatLoginResult").has("code"));
		login.errCode = 0;
		answered(WXEntryActivity.class, login);
		JSONObject ok = Lua.last("WechatLoginResult");
		// errCode 0 passes code and state on.
		assertEquals("c1 s1", ok.getString("code") + " " + ok.getString("state"));

		answered(WXEntryActivity.class, new SendMessageToWX.Resp());
		// Type 2 is the send-message response, routed to WechatShareResult.
		assertEquals(2, Lua.last("WechatShareResult").getInt("type"));
		answered(WXEntryActivity.class, new PayResp());
		// A pay response through WXEntryActivity is not handled as a payment; it goes to
		// WechatResp with type 5.
		assertEquals(5, Lua.last("WechatResp").getInt("type"));

		assertTrue(answered(WXPayEntryActivity.class, new PayResp()).isFinishing());
		// WXPayEntryActivity routes the pay response, type 5, to WechatPayResult.
		assertEquals(5, Lua.last("WechatPayResult").getInt("type"));
		answered(WXPayEntryActivity.class, login);
		// A login response, type 1, sent to the pay entry falls through to WechatResp.
		assertEquals(1, Lua.last("WechatResp").getInt("type"));
	}
}
