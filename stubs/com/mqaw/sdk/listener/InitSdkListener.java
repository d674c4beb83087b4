// Stand-in for the mqaw channel SDK (not served here): the answer to SdkManager.init.
package com.mqaw.sdk.listener;

public interface InitSdkListener {
	void onSuccess();

	void onFailed(String errorMsg);
}
