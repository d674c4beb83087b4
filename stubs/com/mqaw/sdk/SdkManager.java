// Stand-in for the mqaw channel SDK's sign-in and billing (not served here). Nobody is signed in,
// nothing is paid and no real-name info is known until a test's own call sets it; the lifecycle
// calls do nothing.
package com.mqaw.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.mqaw.sdk.entity.OrderInfo;
import com.mqaw.sdk.entity.RealNameInfo;
import com.mqaw.sdk.entity.RoleInfo;
import com.mqaw.sdk.entity.UserInfo;
import com.mqaw.sdk.listener.InitSdkListener;
import com.mqaw.sdk.listener.LoginListener;
import com.mqaw.sdk.listener.LogoutListener;
import com.mqaw.sdk.listener.PayResultListener;
import com.mqaw.sdk.listener.RealNameInfoListener;

public class SdkManager {

	private static final String TAG = "mqaw_stub";
	private static SdkManager instance;

	private LoginListener loginListener;
	private LogoutListener logoutListener;
	private UserInfo user;
	private RealNameInfo realNameInfo;
	private boolean paid;
	public RoleInfo roleInfo;
	public boolean userAgree;

	public static synchronized SdkManager getInstance() {
		if (instance == null) {
			instance = new SdkManager();
		}
		return instance;
	}

	/** For tests: the user the channel signs in, or null. */
	public void setUser(UserInfo user) { this.user = user; }

	/** For tests: the real-name info the channel knows, or null. */
	public void setRealNameInfo(RealNameInfo realNameInfo) { this.realNameInfo = realNameInfo; }

	/** For tests: whether the next orders are paid. */
	public void setPaid(boolean paid) { this.paid = paid; }

	public void init(Activity activity, InitSdkListener listener) {
		listener.onSuccess();
	}

	public void setLoginListener(LoginListener listener) { loginListener = listener; }

	public void setLogoutListener(LogoutListener listener) { logoutListener = listener; }

	public void login(Activity activity) {
		if (user != null) {
			loginListener.onSuccess(user);
		} else {
			loginListener.onFailed("not signed in");
		}
	}

	public void logout(Activity activity) {
		user = null;
		logoutListener.onSuccess();
	}

	public void exit(Activity activity) {
		activity.finish();
	}

	public void setGameRoleInfo(Activity activity, RoleInfo roleInfo, String key) {
		this.roleInfo = roleInfo;
	}

	public void pay(Activity activity, OrderInfo orderInfo, RoleInfo roleInfo, PayResultListener listener) {
		if (paid) {
			listener.onSuccess(orderInfo.getCpOrderID());
		} else {
			listener.onFailed("unpaid");
		}
	}

	public void openUserManagementCenter(Activity activity) {
		Log.i(TAG, "openUserManagementCenter");
	}

	public void realNameInfo(Activity activity, RealNameInfoListener listener) {
		if (realNameInfo != null) {
			listener.onSuccess(realNameInfo);
		} else {
			listener.onFailed("no real-name info");
		}
	}

	public String getChannelType() {
		return "mqaw_stub";
	}

	public void userAgreePrivate(Activity activity, boolean agree) {
		userAgree = agree;
	}

	public void onEvent(Activity activity, String eventCode, String eventParams) {
		Log.i(TAG, "onEvent " + eventCode + " " + eventParams);
	}

	public void onNewIntent(Intent intent) {
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	public void onPause(Activity activity) {
	}

	public void onResume(Activity activity) {
	}

	public void onStop(Activity activity) {
	}

	public void onRestart(Activity activity) {
	}

	public void onDestroy(Activity activity) {
	}
}
