/*
 * Sends the login request on a background thread in doInBackground and applies the result on the
 * UI thread in onPostExecute. The user fields are written in the background only when status is 1,
 * and they are read only in that same case. Any failure, whether network, JSON or a missing key,
 * becomes status 0 with a fixed message, so onPostExecute always has info to toast.
 */
package com.dorvitix.bz.cmyer;

import android.content.Intent;
import android.os.AsyncTask;

import com.solnero.utils.ToastUtils;
import com.solnero.utils.UrlUtils;

import org.json.JSONObject;

/**
 * Posts account and password; on status 1 saves the logged-in user, tells the home screen and
 * closes the login screen. Params are the url, account and password.
 */
class LoginTask extends AsyncTask<String, Integer, Integer> {
	final LoginActivity activity;
	private String info;
	private String userId;
	private String userName;
	private String account;
	private String password;

	LoginTask(LoginActivity loginActivity) {
		activity = loginActivity;
	}

	@Override
	protected Integer doInBackground(String... params) {
		int status;
		try {
			JSONObject dataJson = new JSONObject(UrlUtils.post(params[0],
					"&account=" + UrlUtils.encode(params[1]) + "&password=" + UrlUtils.encode(params[2])));
			status = dataJson.getInt("status");
			info = dataJson.getString("info");
			if (status == 1) {
				JSONObject user = dataJson.getJSONObject("data");
				userId = user.getString("user_id");
				userName = user.getString("user_name");
				// If the server omits the account, the account the user typed is kept.
				account = user.optString("account", params[1]);
				password = params[2];
			}
		} catch (Exception e) {
			// Also covers a reply that lacks "status" or "info", so info is never left null for
			// the toast.
			status = 0;
			info = "登录失败";
			e.printStackTrace();
		}
		return status;
	}

	@Override
	protected void onPostExecute(Integer status) {
		// The progress dialog is dismissed on every outcome, before the result is shown.
		activity.loginDialog.dismiss();
		ToastUtils.show(info);
		if (status == 1) {
			// is_qq_login is set to false, so this account login replaces any earlier QQ login in
			// the shared preferences.
			activity.prefs.edit().putBoolean("isOnLine", true).putString("userId", userId).putString("userName", userName)
					.putString("passWord", password).putString("userAccount", account).putBoolean("is_qq_login", false).commit();
			// 通知首页刷新菜单并同步
			activity.sendBroadcast(new Intent("com.solnero.login"));
			activity.finish();
		}
	}
}
