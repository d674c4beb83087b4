/*
 * Robolectric tests that drive MainActivity's bridge methods and Android entry points, then check
 * what reached the script through Lua. setUp builds a resumed activity before each test, start
 * launches extra activities with a chosen intent, and idle runs the main looper so broadcast
 * receivers fire.
 */
package com.dorlato.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Debug;
import android.os.Looper;
import android.os.Vibrator;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	MainActivity main;

	@Before
	public void setUp() {
		// qq_api is static and would otherwise carry over from an earlier test into this activity.
		MainActivity.qq_api = null;
		// setup() runs create, start and resume, so everything the activity sends at start is
		// already logged when the test body runs.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * A second activity writes to the same log as main, which is why results are read with
	 * Lua.last or counted with Lua.calls.
	 */
	static MainActivity start(Intent intent) {
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/**
	 * Broadcasts from sendBroadcast wait on the main looper; receivers run only once it is idled.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void gameStartAsksForPermissionsAndInitsTheChannelSdk() throws Exception {
		ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
		assertEquals(1, request.requestCode);
		// Storage write is the second permission in the request, which uses request code 1.
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[1]);
		// No real-name info is set in SdkManager, so this failure shows the channel SDK was
		// initialised and queried during start-up.
		assertEquals("no real-name info", Lua.last("mqaw.ORealNameInfoFailed").getString("message"));
	}

	@Test
	public void contentSharedIntoTheGameReachesTheScript() throws Exception {
		start(new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, "hi").putExtra(Intent.EXTRA_TITLE, "t"));
		assertEquals("hi", Lua.last("OnTextMessage").getString("share"));
		assertEquals("t", Lua.last("OnTextMessage").getString("title"));

		start(new Intent(Intent.ACTION_SEND).setType("image/png")
				.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/7")));
		assertEquals("/external/images/7", Lua.last("OnPicStream").getString("path"));

		ArrayList<Uri> pics = new ArrayList<>();
		pics.add(Uri.parse("content://media/external/images/8"));
		start(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/png").putExtra(Intent.EXTRA_STREAM, pics));
		// Still one OnPicStream from the earlier start: the multiple-image send adds no call and
		// no error.
		assertEquals(1, Lua.calls("OnPicStream").size());
		assertTrue(Lua.errors().isEmpty());

		start(new Intent(Intent.ACTION_SEND).setType("image/png"));
		// An image send with no EXTRA_STREAM is reported as an error of type dealPicStream.
		assertEquals("[dealPicStream]", Lua.errors().toString());
	}

	@Test
	public void linkIntoTheGameRepeatsOnEachResumeUntilCleaned() throws Exception {
		ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("guanbao://open?param=room42"))).setup();
		JSONObject result = Lua.last("GetUrlSchemeResult");
		assertEquals("room42", result.getString("param"));
		assertEquals("guanbao", result.getString("scheme"));
		// Pausing and resuming sends the same scheme info again, giving a second result.
		game.pause().resume();
		assertEquals(2, Lua.calls("GetUrlSchemeResult").size());
		game.get().CleanUrlSchemeInfo();
		game.pause().resume();
		// After CleanUrlSchemeInfo the resume sends nothing, so the count stays at 2.
		assertEquals(2, Lua.calls("GetUrlSchemeResult").size());
	}

	@Test
	public void qqSignInAnswersThroughActivityResult() throws Exception {
		main.QQInit("{\"app_id\":\"1101234\"}");
		main.QQLogin("{}");
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(11101, started.requestCode);
		assertEquals("1101234", started.intent.getStringExtra("app_id"));

		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK,
				new Intent().putExtra("response", "{\"openid\":\"o1\",\"access_token\":\"a1\"}"));
		JSONObject result = Lua.last("QQLoginResult");
		assertEquals("o1", result.getString("openid"));
		assertTrue(result.getBoolean("is_ok"));

		// A request code other than 11101 is not handled as a QQ login, and result code 2 on 11101
		// reports a QQLogin onError instead of a second result.
		main.onActivityResult(10102, Activity.RESULT_CANCELED, null);
		main.onActivityResult(11101, 2, null);
		assertEquals(1, Lua.calls("QQLoginResult").size());
		assertEquals("[QQLogin onError]", Lua.errors().toString());
	}

	@Test
	public void googlePlayServicesAreMissingHereSoTheScriptHearsNoAndADialogShows() throws Exception {
		main.CheckHaveGooglePlayServices("{}");
		assertFalse(Lua.last("poly.CheckHaveGooglePlayServicesResult").getBoolean("have"));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void clipboardIsSetAndReadAsPlainText() throws Exception {
		main.GetClipboard();
		// An empty clipboard reads as an empty string, not as an error.
		assertEquals("", Lua.last("GetClipboardResult").getString("str"));
		main.SetClipboard("{\"str\":\"code-123\"}");
		assertTrue(Lua.last("SetClipboardResult").getBoolean("is_ok"));
		main.GetClipboard();
		assertEquals("code-123", Lua.last("GetClipboardResult").getString("str"));

		ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		// A clip holding only a URI has no text, so the next read also gives an empty string.
		clipboard.setPrimaryClip(ClipData.newRawUri("pic", Uri.parse("content://media/1")));
		main.GetClipboard();
		assertEquals("", Lua.last("GetClipboardResult").getString("str"));
	}

	/** The host has no process memory info; a device gives it, so this gives it to the host. */
	@Implements(ActivityManager.class)
	public static class ProcessMemory extends ShadowActivityManager {
		@Implementation
		protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
			Debug.MemoryInfo info = new Debug.MemoryInfo();
			// In kilobytes, so 3072 is reported as memory 3.
			info.dalvikPrivateDirty = 3072;
			return new Debug.MemoryInfo[] {info};
		}
	}

	@Test
	@Config(shadows = ProcessMemory.class)
	public void memoryInfoIsSentInMiB() throws Exception {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		// 1024 << 20 bytes is 1024 MiB; each byte count is divided by 2^20 before sending, giving
		// availMem 1024, totalMem 4096 and threshold 256.
		mi.availMem = 1024L << 20;
		mi.totalMem = 4096L << 20;
		mi.threshold = 256L << 20;
		mi.lowMemory = true;
		shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
		main.GetMemoryInfo();
		JSONObject jo = Lua.last("OnGetMemoryInfo");
		assertEquals("{\"availMem\":1024,\"lowMemory\":true,\"threshold\":256,\"totalMem\":4096,\"memory\":3}", jo.toString());
	}

	@Test
	public void batteryBroadcastsReachTheScriptUntilUnregistered() throws Exception {
		main.GetBatterPowerInfo();
		// With no battery broadcast yet, the reply is power 100 and not charging.
		assertEquals("{\"power\":100,\"is_charging\":false}", Lua.last("OnBatteryChange").toString());
		// level 45 of scale 50 is 90 percent; status 2 is BatteryManager's charging status.
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50).putExtra("status", 2);
		main.sendBroadcast(battery);
		idle();
		assertEquals("{\"power\":90,\"is_charging\":true}", Lua.last("OnBatteryChange").toString());
		main.GetBatterPowerInfo();
		// Asking again adds a reply of its own, so three in all.
		assertEquals(3, Lua.calls("OnBatteryChange").size());
		main.unRegistBatter();
		main.sendBroadcast(battery);
		idle();
		// After unRegistBatter the same broadcast reaches no receiver.
		assertEquals(3, Lua.calls("OnBatteryChange").size());
	}

	@Test
	public void vibrationTakesDurationAndRejectsAnAmplitudeOutOfRange() throws Exception {
		main.FeedbackVibrator("{\"duration\":120,\"amplitude\":200}");
		assertEquals(120, shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertTrue(Lua.errors().isEmpty());
		main.FeedbackVibrator("{\"duration\":120,\"amplitude\":300}");
		// 300 is above 255, the largest amplitude VibrationEffect takes, so the call is reported
		// as a FeedbackVibrator error.
		assertEquals("[FeedbackVibrator]", Lua.errors().toString());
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
		idle();
		// The message text arrives under the key spelled "messge"; extras pass through as the raw
		// string.
		assertEquals("hello", Lua.last("OnReceiveMessage").getString("messge"));
		assertEquals("{\"k\":1}", Lua.last("OnReceiveMessage").getString("extras"));
	}
}
