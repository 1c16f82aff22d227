package com.dorvitix.bz.cmyer;

import android.os.AsyncTask;

import com.solnero.utils.ToastUtils;
import com.solnero.utils.UrlUtils;

import org.json.JSONObject;

/**
 * Sets a new password with the verification code; on status 1 closes the reset dialog. Params
 * are the url, account, code and new password.
 */
class ResetPasswordTask extends AsyncTask<String, Integer, Integer> {
	final LoginActivity activity;
	private String info;

	ResetPasswordTask(LoginActivity loginActivity) {
		activity = loginActivity;
	}

	@Override
	protected Integer doInBackground(String... params) {
		int status;
		try {
			JSONObject dataJson = new JSONObject(UrlUtils.post(params[0], "&account=" + UrlUtils.encode(params[1]) + "&code="
					+ UrlUtils.encode(params[2]) + "&password=" + UrlUtils.encode(params[3])));
			status = dataJson.getInt("status");
			info = dataJson.getString("info");
		} catch (Exception e) {
			status = 0;
			info = "修改密码失败";
			e.printStackTrace();
		}
		return status;
	}

	@Override
	protected void onPostExecute(Integer status) {
		activity.loadingDialog.dismiss();
		ToastUtils.show(info);
		if (status == 1) {
			activity.resetPasswordDialog.dismiss();
		}
	}
}
