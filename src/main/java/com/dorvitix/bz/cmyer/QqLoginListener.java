/*
 * Receives the QQ SDK's authorization callbacks. Success hands control to
 * LoginActivity.initQqLogin, while an error or a cancel only shows a toast.
 */
package com.dorvitix.bz.cmyer;

import android.content.Context;

import com.solnero.utils.ToastUtils;
import com.tencent.tauth.IUiListener;

/**
 * QQ authorization result: once authorized, the user's QQ info is fetched.
 */
class QqLoginListener implements IUiListener {
	final LoginActivity activity;

	QqLoginListener(LoginActivity loginActivity, Context context) {
		activity = loginActivity;
	}

	@Override
	public void onComplete(Object response) {
		activity.initQqLogin();
	}

	@Override
	public void onError(Object error) {
		ToastUtils.show("QQ授权失败");
	}

	@Override
	public void onCancel() {
		ToastUtils.show("QQ授权已取消");
	}
}
