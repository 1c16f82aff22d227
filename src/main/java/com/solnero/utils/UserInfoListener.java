package com.solnero.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.tencent.tauth.IUiListener;

/**
 * Result of a QQ user-info request (scope as asked): the info is handed to the handler as
 * message 0.
 */
public class UserInfoListener implements IUiListener {
	private Handler handler;

	public UserInfoListener(Activity activity, String scope, Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onComplete(Object response) {
		Message msg = handler.obtainMessage(0, response);
		handler.sendMessage(msg);
	}

	@Override
	public void onError(Object error) {
		ToastUtils.show("获取QQ用户信息失败");
	}

	@Override
	public void onCancel() {
	}
}
