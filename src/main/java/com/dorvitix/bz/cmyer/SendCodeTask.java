/*
 * Posts the account on a background thread. On the UI thread it closes the loading dialog and
 * shows the server's info, or a fixed failure text. The outcome is only shown to the user; the
 * result status is not otherwise acted on.
 */
package com.dorvitix.bz.cmyer;

import android.os.AsyncTask;

import com.solnero.utils.ToastUtils;
import com.solnero.utils.UrlUtils;

import org.json.JSONObject;

/**
 * Asks the server to send a verification code to the account. Params are the url and account.
 */
class SendCodeTask extends AsyncTask<String, Integer, Integer> {
	final LoginActivity activity;
	private String info;

	SendCodeTask(LoginActivity loginActivity) {
		activity = loginActivity;
	}

	@Override
	protected Integer doInBackground(String... params) {
		int status;
		try {
			JSONObject dataJson = new JSONObject(UrlUtils.post(params[0], "&account=" + UrlUtils.encode(params[1])));
			status = dataJson.getInt("status");
			info = dataJson.getString("info");
		} catch (Exception e) {
			status = 0;
			info = "验证码发送失败";
			e.printStackTrace();
		}
		return status;
	}

	@Override
	protected void onPostExecute(Integer status) {
		// Runs on every outcome, success or failure.
		activity.loadingDialog.dismiss();
		ToastUtils.show(info);
	}
}
