/*
 * Posts a collect request with user_id, q_id, q_t and car_type from params[1] through params[4] to
 * the URL in params[0]. On status 1 it replaces the cached ques_collects string in the activity's
 * prefs with the server's copy. On the UI thread, onCollectResult dismisses the progress dialog.
 * On success it flips collected, switches the collect button to its selected 取消收藏 look and shows
 * feedback 1. Otherwise it toasts the server info or 收藏失败. The request flow matches
 * MistakeFavoriteTask except for the extra fields and the button state it sets.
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

class QuesCollectTask extends AsyncTask<String, Integer, Integer> { // 收藏考题
	final QuesActivityRe activity;
	/**
	 * Set on the worker thread and read on the UI thread; holds the decoded info text, or 收藏失败
	 * when anything in doInBackground throws.
	 */
	private String errorMessage;

	QuesCollectTask(QuesActivityRe quesActivityRe) {
		activity = quesActivityRe;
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
			// The values go into the form body as given, after a leading "&"; params must hold at
			// least five entries or the catch reports failure.
			String request = "&user_id=" + params[1] + "&q_id=" + params[2]
					+ "&q_t=" + params[3] + "&car_type=" + params[4];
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
			JSONObject dataJson = new JSONObject(data);
			status = dataJson.getInt("status");
			errorMessage = dataJson.getString("info");
			errorMessage = URLDecoder.decode(errorMessage, "UTF-8");

			// getJSONObject throws when data is absent, so a status 1 reply without a data object
			// is reported as status 0 with 收藏失败.
			if (status == 1) {
				JSONObject dataObject = dataJson.getJSONObject("data");
				if (dataObject.has("ques_collects")) {
					data = dataObject.getString("ques_collects");
					activity.prefs.edit()
							.putString("ques_collects", data).commit();
				}
			}
		} catch (Exception e) {
			status = 0;
			errorMessage = "收藏失败";
			e.printStackTrace();
		} finally {
			if (connection != null)
				connection.disconnect();
		}
		return status;
	}

	@Override
	protected void onPostExecute(Integer status) {
		onCollectResult(status);
	}

	/**
	 * The progress dialog is dismissed in both outcomes. Status 1 sets the button to its collected
	 * look and shows feedback 1. Other results only toast the info text, or 收藏失败 for a failed
	 * request.
	 */
	protected void onCollectResult(int result) {
		activity.progressDialog.dismiss();
		if (result == 1) {
			// collected is flipped, not set, so it matches the new button state only if it was
			// false when the request began. QuesPageChangeListener resets it from the cache
			// whenever the page changes.
			activity.collected = !activity.collected;
			activity.collectButton.setSelected(true);
			activity.collectButton.setText("取消收藏");
			activity.collectButton
					.setTextColor(activity.getResources()
							.getColor(R.color.ques_ctrl_collect));
			activity.showFeedback(1);
		} else {
			ToastUtils.show(errorMessage);
		}
	}
}
