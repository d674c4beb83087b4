/*
 * Bridges Android sharing in both directions for a MainActivity. OnCreate reads the intent that
 * launched the activity and passes incoming shared text or an image path as JSON to
 * MainActivity.CallLua. The public Share*, CallNumber and ShowHtml methods each take a JSON
 * string, read the fields they need with getString, build an outgoing intent and start it on the
 * held activity. Any exception, including a missing JSON key, is caught and handed to
 * MainActivity.CatchError with a tag. Image shares first copy the file into MediaStore through
 * insertImageToSystem and send the URI it returns.
 */
package com.dorlato.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.util.List;

import org.json.JSONObject;

public class OriginalShare {

	/**
	 * Set once by the constructor; every method uses it for getIntent, startActivity or the
	 * application context.
	 */
	public MainActivity activity;

	public OriginalShare(MainActivity act) {
		activity = act;
		Log.e("minigame_sdk", "OriginalShare Init:");
	}

	/**
	 * Call only after the activity holds its launching intent. Intents with other actions, or with
	 * a null type, are ignored without any callback.
	 */
	public void OnCreate() {

		// 得到启动当前Activity的Intent :
		Intent intent = activity.getIntent();

		// 得到Intent的Action :
		String action = intent.getAction();
		// 得到Intent的type :
		String type = intent.getType();

		// 针对传递的不同数据类型来进行不同的处理 :
		if (Intent.ACTION_SEND.equals(action) && type != null) { // 如果传递的数据类型不为空 :
			// 如果传递过来的是文本 :
			if ("text/plain".equals(type)) {
				dealTextMessage(intent);
			}

			// 传递过来的是图片 :
			else if (type.startsWith("image/")) {
				dealPicStream(intent);
			}
		} else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
			// 传递过来的是多张图片 :
			if (type.startsWith("image/")) {
				dealMultiplePicStream(intent);
			}
		}
	}

	/**
	 * Either extra may be absent. Android's JSONObject.put drops a key whose value is null, so the
	 * Lua side can receive JSON with no "share" or no "title" key.
	 */
	void dealTextMessage(Intent intent) {
		String share = intent.getStringExtra(Intent.EXTRA_TEXT);
		String title = intent.getStringExtra(Intent.EXTRA_TITLE);
		try {
			JSONObject json = new JSONObject();
			json.put("share", share);
			json.put("title", title);
			MainActivity.CallLua("OnTextMessage", json);
		} catch (Exception e) {
			MainActivity.CatchError("dealTextMessage", e);
		}
	}

	void dealPicStream(Intent intent) {
		Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);

		try {
			String path = uri.getPath();
			JSONObject json = new JSONObject();
			json.put("path", path);
			MainActivity.CallLua("OnPicStream", json);
		} catch (Exception e) {
			MainActivity.CatchError("dealPicStream", e);
		}
	}

	void dealMultiplePicStream(Intent intent) {
		intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
	}

	/**
	 * Expects e.g. {"text":"hi","title":"Share"}. Both keys are required; title is used only as
	 * the chooser heading.
	 */
	public void ShareText(String arg) {
		try {
			JSONObject json = new JSONObject(arg);
			String text = json.getString("text");
			String title = json.getString("title");

			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_TEXT, text);
			intent.setType("text/plain");
			activity.startActivity(Intent.createChooser(intent, title));
		} catch (Exception e) {
			MainActivity.CatchError("ShareText", e);
		}
	}

	/**
	 * "image" is a local file path. It is inserted into MediaStore, and the resulting content URI
	 * is what the receiving app gets.
	 */
	public void ShareImage(String arg) {
		try {
			JSONObject json = new JSONObject(arg);
			String image = json.getString("image");
			String title = json.getString("title");
			json.getString("url");

			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/*");
			// If insertImage returns null, Uri.parse throws, so the share is abandoned in the
			// catch.
			String imageUri = insertImageToSystem(image);
			intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUri));
			activity.startActivity(Intent.createChooser(intent, title));

		} catch (Exception e) {
			MainActivity.CatchError("ShareImage", e);
		}
	}

	/**
	 * The url becomes the intent data with type text/plain, so the chooser lists apps that can
	 * view that URI; text rides along as EXTRA_TEXT.
	 */
	public void ShareLink(String arg) {
		try {
			JSONObject json = new JSONObject(arg);
			String text = json.getString("text");
			String title = json.getString("title");
			String url = json.getString("url");

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.putExtra(Intent.EXTRA_TEXT, text);
			intent.setDataAndType(Uri.parse(url), "text/plain");
			activity.startActivity(Intent.createChooser(intent, title));
		} catch (Exception e) {
			MainActivity.CatchError("ShareText", e);
		}
	}

	// 拨打电话
	public void CallNumber(String arg) {
		try {
			JSONObject json = new JSONObject(arg);
			String number = json.getString("number");
			Uri uri = Uri.parse("tel:" + number);
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			activity.startActivity(intent);
		} catch (Exception e) {
			MainActivity.CatchError("xxxxx", e);
		}
	}

	// 打开网页
	public void ShowHtml(String arg) {
		try {
			JSONObject json = new JSONObject(arg);
			String url = json.getString("url");
			Uri uri = Uri.parse(url);
			Intent in = new Intent(Intent.ACTION_VIEW, uri);
			activity.startActivity(in);
		} catch (Exception e) {
			MainActivity.CatchError("xxxxx", e);
		}
	}

	// 分享url
	public void ShareUrl(String arg) {
		// The url is sent twice, as the intent data and as EXTRA_TEXT; "text" goes into
		// EXTRA_SUBJECT.
		try {
			JSONObject json = new JSONObject(arg);
			String url = json.getString("url");
			String title = json.getString("title");
			String text = json.getString("text");
			Uri uri = Uri.parse(url);

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, text);
			intent.putExtra(Intent.EXTRA_TEXT, url);

			activity.startActivity(Intent.createChooser(intent, title));

		} catch (Exception e) {
			MainActivity.CatchError("xxxxx", e);
		}
	}

	/**
	 * All six keys must be present before the install check runs. pack and target form an explicit
	 * component, and the image goes through MediaStore as in ShareImage.
	 */
	public void ShareWeChat(String arg) {
		try {
			JSONObject json = new JSONObject(arg);
			String path = json.getString("path");
			String title = json.getString("title");
			String text = json.getString("text");
			String sub_ject = json.getString("sub_ject");
			String pack = json.getString("pack");
			String target = json.getString("target");

			// If pack is not installed, a long toast asking the user to install the app first is
			// shown and nothing is started.
			if (isInstallApp(pack) == false) {
				Toast.makeText(activity.getApplicationContext(), "请先安装该app",
						Toast.LENGTH_LONG).show();
				return;
			}

			ComponentName comp = new ComponentName(pack, target);
			Intent intent = new Intent();
			intent.setComponent(comp);
			intent.setAction(Intent.ACTION_SEND);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setType("image/*");
			String imageUri = insertImageToSystem(path);
			intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUri));
			intent.putExtra(Intent.EXTRA_SUBJECT, sub_ject);
			intent.putExtra(Intent.EXTRA_TEXT, text);

			activity.startActivity(Intent.createChooser(intent, title));

		} catch (Exception e) {
			MainActivity.CatchError("xxxxx", e);
		}
	}

	/**
	 * Same component targeting as ShareWeChat, but it sends text only.
	 */
	public void ShareWeChatText(String arg) {
		try {
			JSONObject json = new JSONObject(arg);

			String title = json.getString("title");
			String text = json.getString("text");
			String sub_ject = json.getString("sub_ject");
			String pack = json.getString("pack");
			String target = json.getString("target");
			String not_flages = json.getString("not_flages");

			if (isInstallApp(pack) == false) {
				Toast.makeText(activity.getApplicationContext(), "请先安装该app",
						Toast.LENGTH_LONG).show();
				return;
			}
			ComponentName comp = new ComponentName(pack, target);
			Intent intent = new Intent();
			intent.setComponent(comp);
			intent.setAction(Intent.ACTION_SEND);
			// Only the exact string "true" leaves the intent without FLAG_ACTIVITY_NEW_TASK; any
			// other value sets it.
			if (not_flages.equals("true")) {
			} else {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, sub_ject);
			intent.putExtra(Intent.EXTRA_TEXT, text);
			activity.startActivity(Intent.createChooser(intent, title));

		} catch (Exception e) {
			MainActivity.CatchError("xxxxx", e);
		}
	}

	/**
	 * Requires title, pack and target, among other keys, then sends a bare text/plain ACTION_SEND
	 * to the explicit component. No extras are attached and no install check is made.
	 */
	public void ShareApp(String arg) {
		try {
			JSONObject json = new JSONObject(arg);

			String title = json.getString("title");
			json.getString("text");
			json.getString("sub_ject");
			String pack = json.getString("pack");
			String target = json.getString("target");
			json.getString("not_flages");

			ComponentName comp = new ComponentName(pack, target);

			Intent intent = new Intent();
			intent.setComponent(comp);
			intent.setAction(Intent.ACTION_SEND);
			intent.setType("text/plain");
			activity.startActivity(Intent.createChooser(intent, title));

		} catch (Exception e) {
			MainActivity.CatchError("xxxxx", e);
		}
	}

	/**
	 * Returns the MediaStore URI of the inserted copy as a string. On FileNotFoundException it
	 * prints the trace and throws it on to the caller's catch.
	 */
	private String insertImageToSystem(String imagePath) throws FileNotFoundException {
		String url = "";
		Context context = activity.getApplicationContext();
		try {
			String sharePicDescription = "你对图片的描述";
			String shareImageTitle = "SHARE_PIC_NAME";
			// The title and description are the same for every call, and each call adds a new
			// MediaStore entry for the copy.
			url = MediaStore.Images.Media.insertImage(
					context.getContentResolver(), imagePath, shareImageTitle,
					sharePicDescription);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		}
		return url;
	}

	/**
	 * Does a linear scan of all installed packages with an exact, case-sensitive name match. It
	 * returns false when the list is null or nothing matches.
	 */
	public boolean isInstallApp(String packageName) {
		Context context = activity.getApplicationContext();
		final PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> pInfo = packageManager.getInstalledPackages(0);
		if (pInfo != null) {
			for (int i = 0; i < pInfo.size(); i++) {
				String pn = pInfo.get(i).packageName;
				if (packageName.equals(pn))
					return true;
			}
		}
		return false;
	}
}
