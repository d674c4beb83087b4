package com.dorlato.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	MainActivity main;

	@Before
	public void setUp() {
		MainActivity.qq_api = null;
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void bridgeChecksAnswerTheScriptAndBadJsonGoesToCatchError() throws Exception {
		main.Test1("{\"n\":1}");
		main.Test2("{\"n\":2}");
		assertEquals(1, Lua.last("Test1Result").getInt("n"));
		assertEquals(2, Lua.last("Test2Result").getInt("n"));
		main.Test2("not json");
		assertTrue(Lua.errors().contains("Test2Result"));
	}

	@Test
	public void pushedMessageReachesTheScript() throws Exception {
		main.sendBroadcast(new Intent(MainActivity.MESSAGE_RECEIVED_ACTION)
				.putExtra(MainActivity.KEY_MESSAGE, "hello").putExtra(MainActivity.KEY_EXTRAS, "{\"k\":1}"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("hello", Lua.last("OnReceiveMessage").getString("messge"));
		assertEquals("{\"k\":1}", Lua.last("OnReceiveMessage").getString("extras"));
	}

	@Test
	public void qqLoginStartsTheSignInUnderTheGivenAppId() {
		main.QQInit("{\"app_id\":\"1101234\"}");
		main.QQLogin("{}");
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(11101, started.requestCode);
		assertEquals("1101234", started.intent.getStringExtra("app_id"));
	}
}
