/*
 * Sends the registration on a background thread and on the UI thread dismisses RegisterActivity's
 * progress dialog. It shows the server's info, or a fixed failure text, as a toast. The screen
 * finishes only on status 1.
 */
package com.dorvitix.bz.cmyer;

import android.os.AsyncTask;

import com.solnero.utils.ToastUtils;
import com.solnero.utils.UrlUtils;

import org.json.JSONObject;

/**
 * Posts a new account; on status 1 closes the register screen. Params are the url, account,
 * password and nickname.
 */
class RegisterTask extends AsyncTask<String, Integer, Integer> {
	final RegisterActivity activity;
	private String info;

	RegisterTask(RegisterActivity registerActivity) {
		activity = registerActivity;
	}

	@Override
	protected Integer doInBackground(String... params) {
		int status;
		try {
			JSONObject dataJson = new JSONObject(UrlUtils.post(params[0], "&account=" + UrlUtils.encode(params[1]) + "&password="
					+ UrlUtils.encode(params[2]) + "&nickname=" + UrlUtils.encode(params[3])));
			status = dataJson.getInt("status");
			info = dataJson.getString("info");
		} catch (Exception e) {
			// Network, parse and missing-key errors all become status 0, so onPostExecute always
			// has a message to show.
			status = 0;
			info = "注册失败";
			e.printStackTrace();
		}
		return status;
	}

	@Override
	protected void onPostExecute(Integer status) {
		activity.progressDialog.dismiss();
		ToastUtils.show(info);
		if (status == 1) {
			activity.finish();
		}
	}
}
