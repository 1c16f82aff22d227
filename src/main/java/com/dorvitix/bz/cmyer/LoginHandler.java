package com.dorvitix.bz.cmyer;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

/**
 * Receives the QQ user info (message 0, a JSONObject): saves the QQ user as logged in and
 * announces it, which also closes the login screen.
 */
class LoginHandler extends Handler {
	final LoginActivity activity;

	LoginHandler(LoginActivity loginActivity) {
		activity = loginActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0 && msg.obj instanceof JSONObject) {
			JSONObject response = (JSONObject) msg.obj;
			String nickname = response.optString("nickname", "");
			activity.prefs.edit().putBoolean("isOnLine", true).putBoolean("is_qq_login", true).putString("userName", nickname)
					.commit();
			activity.sendBroadcast(new Intent("com.solnero.initUserInfos"));
		}
	}
}
