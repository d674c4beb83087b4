// Stand-in for the mqaw channel SDK (not served here): the answer to SdkManager.pay.
package com.mqaw.sdk.listener;

public interface PayResultListener {
	void onSuccess(String orderID);

	void onFailed(String errorMsg);
}
