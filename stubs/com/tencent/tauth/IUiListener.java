// Stand-in for the Tencent open SDK's QQ sign-in callback com.tencent.tauth.IUiListener
// (not served to this build): what the sign-in stand-ins c and a_2 report to.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(Object error);

	void onCancel();
}
