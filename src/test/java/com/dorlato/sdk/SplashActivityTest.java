/*
 * Tests the first-launch agreement dialog of SplashActivity, built fresh for each test. click
 * presses a button of the newest dialog and idles the main looper so work the click posts runs,
 * then returns that dialog so its title can be checked after a new dialog appears.
 */
package com.dorlato.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	SplashActivity splash;

	@Before
	public void setUp() {
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
	}

	static AlertDialog click(int which) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	static String title(AlertDialog dialog) {
		return ((TextView) shadowOf(dialog).getCustomTitleView()).getText().toString();
	}

	@Test
	public void agreeingWithoutStoragePermissionShowsTheNoticeWhoseConfirmStartsTheGame() {
		// The neutral button of the agreement dialog agrees, marking the first start done and
		// storing when the permission notice was shown.
		assertEquals("用户协议和隐私政策", title(click(DialogInterface.BUTTON_NEUTRAL)));
		SharedPreferences base = splash.getSharedPreferences("base", 0);
		assertEquals(false, base.getBoolean("isFirstStart", true));
		assertTrue(base.contains("permission_show_time"));
		// Storage permission is not granted here, so the notice opens instead of the game.
		assertNull(shadowOf(splash).getNextStartedActivity());

		// Confirming the notice starts MainActivity and finishes the splash.
		assertEquals("权限申请列表", title(click(DialogInterface.BUTTON_POSITIVE)));
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void decliningKillsTheProcess() {
		// On the agreement dialog the positive button declines.
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void agreementLinksOpenTheBrowser() {
		TextView content = (TextView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
		Spanned text = (Spanned) content.getText();
		List<String> opened = new ArrayList<>();
		for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
			link.onClick(content);
			Intent browser = shadowOf(splash).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			opened.add(browser.getDataString());
		}
		// The spans open the user agreement first, then the privacy policy.
		assertEquals(Arrays.asList("http://www.studio.example/terms/user_agreement.html",
				"http://www.studio.example/terms/privacy_policy.html"), opened);
	}
}
