/*
 * Routes HomeActivity's broadcasts by action: "com.solnero.changeMode" calls updateMenu, login
 * marks a pending "LOGIN" action, and anything else calls resetMenu.
 */
package com.dorvitix.bz.cmyer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * HomeActivity的广播: 登录后刷新菜单并同步数据, 回到首页时打开用户中心; 其余刷新左侧菜单
 */
class SyncReceiver extends BroadcastReceiver {
	final HomeActivity activity;

	SyncReceiver(HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// With the constant first, a null action doesn't throw and falls through to resetMenu.
		if ("com.solnero.login".equals(action)) {
			activity.refreshData();
			activity.pendingAction = "LOGIN";
		} else if ("com.solnero.changeMode".equals(action)) {
			activity.updateMenu();
		} else {
			activity.resetMenu();
		}
	}
}
