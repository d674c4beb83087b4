// Stand-in for the mqaw channel SDK (not served here): the answer to SdkManager.logout.
package com.mqaw.sdk.listener;

public interface LogoutListener {
	void onSuccess();

	void onFailed(String errorMsg);
}
