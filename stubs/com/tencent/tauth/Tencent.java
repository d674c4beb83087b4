// Stand-in for QQ's open SDK (com.tencent.tauth, not served here). login asks the QQ app for a
// sign-in with request code 11101; the QQ app answers through onActivityResult, whose result
// onActivityResultData hands to the listener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	public static final String ACTION_LOGIN = "com.tencent.tauth.action.LOGIN";
	public static final String KEY_APP_ID = "app_id";
	public static final String KEY_SCOPE = "scope";
	/** The QQ app's answer: a JSON object as a string. */
	public static final String KEY_RESPONSE = "response";
	public static final int REQUEST_LOGIN = 11101;

	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		Intent intent = new Intent(ACTION_LOGIN);
		intent.putExtra(KEY_APP_ID, appId);
		intent.putExtra(KEY_SCOPE, scope);
		activity.startActivityForResult(intent, REQUEST_LOGIN);
		return 0;
	}

	/**
	 * requestCode is ignored and every call returns true, so any result is read as a sign-in
	 * answer; QQ's SDK checks the request code against its own requests first.
	 */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		if (resultCode == Activity.RESULT_CANCELED) {
			listener.onCancel();
			return true;
		}
		String response = data == null ? null : data.getStringExtra(KEY_RESPONSE);
		if (resultCode != Activity.RESULT_OK || response == null) {
			listener.onError(new UiError(resultCode, "sign-in failed", response));
			return true;
		}
		try {
			listener.onComplete(new JSONObject(response));
		} catch (JSONException e) {
			listener.onError(new UiError(-4, e.getMessage(), response));
		}
		return true;
	}
}
