package com.dorvitix.bz.cmyer;

import android.os.AsyncTask;

import com.solnero.utils.ToastUtils;
import com.solnero.utils.UrlUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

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
			HttpURLConnection connection = (HttpURLConnection) new URL(params[0]).openConnection();
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setRequestMethod("POST");
			connection.setUseCaches(false);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.connect();
			DataOutputStream writer = new DataOutputStream(connection.getOutputStream());
			writer.writeBytes("&account=" + UrlUtils.encode(params[1]) + "&password=" + UrlUtils.encode(params[2]) + "&nickname="
					+ UrlUtils.encode(params[3]));
			writer.flush();
			writer.close();
			InputStreamReader streamReader = new InputStreamReader(connection.getInputStream(), "UTF-8");
			BufferedReader reader = new BufferedReader(streamReader);
			String line;
			String data = "";
			while ((line = reader.readLine()) != null) {
				data += line + "\n";
			}
			streamReader.close();
			JSONObject dataJson = new JSONObject(data);
			status = dataJson.getInt("status");
			info = dataJson.getString("info");
		} catch (Exception e) {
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
