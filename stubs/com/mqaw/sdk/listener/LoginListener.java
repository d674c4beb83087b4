// Stand-in for the mqaw channel SDK (not served here): the answer to SdkManager.login.
package com.mqaw.sdk.listener;

import com.mqaw.sdk.entity.UserInfo;

public interface LoginListener {
	void onSuccess(UserInfo userInfo);

	void onFailed(String errorMsg);
}
