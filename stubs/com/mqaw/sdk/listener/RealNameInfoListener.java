// Stand-in for the mqaw channel SDK (not served here): the answer to SdkManager.realNameInfo.
package com.mqaw.sdk.listener;

import com.mqaw.sdk.entity.RealNameInfo;

public interface RealNameInfoListener {
	void onSuccess(RealNameInfo realNameInfo);

	void onFailed(String errorMsg);
}
