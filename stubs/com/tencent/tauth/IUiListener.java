// Stand-in for QQ's open SDK (com.tencent.tauth, not served here): the answer to a QQ sign-in.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError uiError);

	void onCancel();
}
