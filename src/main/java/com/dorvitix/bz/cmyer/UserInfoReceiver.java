package com.dorvitix.bz.cmyer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes the login screen once the user's info has been set (com.solnero.initUserInfos).
 */
class UserInfoReceiver extends BroadcastReceiver {
	final LoginActivity activity;

	UserInfoReceiver(LoginActivity loginActivity) {
		activity = loginActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.finish();
	}
}
