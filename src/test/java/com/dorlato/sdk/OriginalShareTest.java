/*
 * Tests sharing out of the game through system choosers, plus the dialer, browser and share-to-app
 * calls. Each call leaves a started activity on the shadow's queue, which chosen and
 * getNextStartedActivity take in order. image writes a real PNG for the image shares, under native
 * graphics mode.
 */
package com.dorlato.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OriginalShareTest {

	MainActivity main;

	@Before
	public void setUp() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Drops any activity started during start-up, so each check takes only the intent its own
		// call started.
		shadowOf(main).clearNextStartedActivities();
	}

	/** The intent the last chooser wraps, after checking the chooser's title. */
	Intent chosen(String title) {
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(title, chooser.getStringExtra(Intent.EXTRA_TITLE));
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	static void assertInMediaStore(Intent share) {
		Uri copy = share.getParcelableExtra(Intent.EXTRA_STREAM);
		// Strips a trailing "/<digits>" id, so the URI must be EXTERNAL_CONTENT_URI plus an id:
		// the image was inserted into the MediaStore rather than shared by file path.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString(), copy.toString().replaceFirst("/\\d+$", ""));
	}

	String image() throws Exception {
		File file = new File(main.getCacheDir(), "shot.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// An 8x8 PNG is enough, since only the file's path is passed on.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	@Test
	public void sharingOutOpensTheChooserDialerAndBrowser() throws Exception {
		main.ShareText("{\"text\":\"hello\",\"title\":\"Share\"}");
		Intent text = chosen("Share");
		assertEquals(Intent.ACTION_SEND, text.getAction());
		assertEquals("hello", text.getStringExtra(Intent.EXTRA_TEXT));

		main.ShareImage("{\"image\":\"" + image() + "\",\"title\":\"Pic\",\"url\":\"\"}");
		assertInMediaStore(chosen("Pic"));

		main.ShareLink("{\"text\":\"see\",\"title\":\"Link\",\"url\":\"https://game.example/a\"}");
		Intent link = chosen("Link");
		assertEquals("see", link.getStringExtra(Intent.EXTRA_TEXT));
		// ShareLink sends the text as EXTRA_TEXT and the url as the intent's data.
		assertEquals("https://game.example/a", link.getDataString());
		main.ShareUrl("{\"text\":\"t\",\"title\":\"Url\",\"url\":\"https://game.example/b\"}");
		Intent url = chosen("Url");
		assertEquals("https://game.example/b", url.getStringExtra(Intent.EXTRA_TEXT));
		// ShareUrl puts the url, not the text, into EXTRA_TEXT and also sets it as data.
		assertEquals("https://game.example/b", url.getDataString());

		main.CallNumber("{\"number\":\"10086\"}");
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());
		main.ShowHtml("{\"url\":\"https://game.example/c\"}");
		assertEquals("https://game.example/c", shadowOf(main).getNextStartedActivity().getDataString());

		main.ShareApp("{\"title\":\"App\",\"text\":\"\",\"sub_ject\":\"\",\"pack\":\"p\",\"target\":\"p.A\",\"not_flages\":\"\"}");
		Intent app = chosen("App");
		assertEquals(Intent.ACTION_SEND, app.getAction());
		// pack and target become the explicit component, flattened as "p/p.A".
		assertEquals("p/p.A", app.getComponent().flattenToString());
		assertTrue(Lua.errors().isEmpty());

		main.ShareText("{\"text\":\"hello\"}");
		// Without a title nothing is started and one error is reported.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(1, Lua.errors().size());
	}

	@Test
	public void shareToAnAppNeedsThatAppInstalled() throws Exception {
		String send = "{\"title\":\"WeChat\",\"text\":\"hi\",\"sub_ject\":\"s\",\"pack\":\"com.tencent.mm\","
				+ "\"target\":\"com.tencent.mm.ui.tools.ShareImgUI\",\"not_flages\":\"true\"}";
		main.ShareWeChatText(send);
		// With the package not installed, a toast asks the user to install the app first and
		// nothing starts.
		assertEquals("请先安装该app", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(main.getPackageManager()).installPackage(wechat);
		main.ShareWeChatText(send);
		Intent text = chosen("WeChat");
		assertEquals("com.tencent.mm.ui.tools.ShareImgUI", text.getComponent().getClassName());
		// With not_flages "true" the intent lacks FLAG_ACTIVITY_NEW_TASK.
		assertEquals(0, text.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

		// Adds a path key holding the image file, right after the opening brace.
		main.ShareWeChat(send.replace("{", "{\"path\":\"" + image() + "\","));
		Intent image = chosen("WeChat");
		assertEquals("com.tencent.mm", image.getComponent().getPackageName());
		// The image share also copies the file into the MediaStore.
		assertInMediaStore(image);
	}
}
