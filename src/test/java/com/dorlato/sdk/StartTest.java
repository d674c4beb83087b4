/*
 * launch resolves an intent's component by class name and builds that activity as the system
 * would. This lets the tests follow the launcher intent, the splash's game intent and a relaunch
 * in turn.
 */
package com.dorlato.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The app started from its launcher, as Android starts it; README runs this one to show the start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@SuppressWarnings("unchecked")
	static Activity launch(Intent intent) throws Exception {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	@Test
	public void applicationIsTheGamesWithMultiDexInstalled() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MiniGameApplication);
		// MultiDex logs under its own tag while installing, so an empty log would mean it never
		// ran.
		assertFalse(ShadowLog.getLogsForTag("MultiDex").isEmpty());
	}

	@Test
	public void firstLaunchAgreesThenGameStartsAndLaterLaunchesGoStraightOn() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// With storage permission granted, agreeing leads straight to the game with no permission
		// notice.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());

		Activity splash = launch(launcher);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(splash.isFinishing());

		Intent game = shadowOf(splash).getNextStartedActivity();
		Activity main = launch(game);
		ViewGroup content = main.findViewById(android.R.id.content);
		// The game's content view holds the UnityPlayer as its first child.
		assertTrue(content.getChildAt(0) instanceof UnityPlayer);

		Activity again = launch(launcher);
		// Still one dialog in all: the later launch shows no agreement and starts the next
		// activity at once.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertNotNull(shadowOf(again).getNextStartedActivity());
	}
}
