/*
 * Posts an answer record to the URL in params[0], sending user_id, q_id, km_id, car_type and
 * r_or_w taken from params[1] through params[5]. It reads the JSON status and info from the reply.
 * On the UI thread it toasts only when status is not 1. It changes no activity state and no
 * preferences.
 */
package com.dorvitix.bz.cmyer;

import android.os.AsyncTask;

import com.solnero.utils.ToastUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

import org.json.JSONObject;

class MistakeRecordTask extends AsyncTask<String, Integer, Integer> {
	final QuesActivityRe activity;
	private String errorMessage;

	MistakeRecordTask(QuesActivityRe activity) {
		this.activity = activity;
	}

	@Override
	protected Integer doInBackground(String... params) {
		String url = params[0];
		int status;
		String data;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url)
					.openConnection();
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setRequestMethod("POST");
			connection.setUseCaches(false);
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			connection.connect();

			DataOutputStream writer = new DataOutputStream(
					connection.getOutputStream());
			// params needs at least six entries. A shorter array throws inside the try, and the
			// catch turns that into status 0 with 提交失败.
			String request = "&user_id=" + params[1] + "&q_id=" + params[2] + "&km_id=" + params[3] +
							"&car_type=" + params[4] + "&r_or_w=" + params[5];
			writer.writeBytes(request);
			writer.flush();
			writer.close();

			InputStreamReader streamReader = new InputStreamReader(
					connection.getInputStream());
			BufferedReader reader = new BufferedReader(streamReader);
			String line;
			data = "";
			while ((line = reader.readLine()) != null) {
				data += line + "\n";
			}
			streamReader.close();

			JSONObject resultJson = new JSONObject(data);
			status = resultJson.getInt("status");
			errorMessage = resultJson.getString("info");
			// A malformed percent escape in info makes decode throw, so even a reply with status 1
			// then ends up reported as status 0.
			errorMessage = URLDecoder.decode(errorMessage, "UTF-8");
		} catch (Exception e) {
			status = 0;
			errorMessage = "提交失败";
			e.printStackTrace();
		} finally {
			if (connection != null)
				connection.disconnect();
		}
		return status;
	}

	@Override
	protected void onPostExecute(Integer status) {
		onRecordResult(status);
	}

	/**
	 * Success stays silent. Only a non-1 result toasts the info text, or 提交失败 for a failed
	 * request.
	 */
	protected void onRecordResult(int result) {
		if (result != 1) {
			ToastUtils.show(errorMessage);
		}
	}
}
