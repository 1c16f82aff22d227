/*
 * Posts a request with user_id and q_id from params[1] and params[2] to the URL in params[0], then
 * reads a JSON reply with status and info. On status 1 the cached ques_collects string in the
 * activity's prefs is replaced with the server's copy. Back on the UI thread, onCollectResult
 * dismisses the progress dialog. On success it flips collected, restores the collect button to its
 * unselected 添加收藏 look and shows feedback 1. Otherwise it toasts the stored message.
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

class MistakeFavoriteTask extends AsyncTask<String, Integer, Integer> {
	final QuesActivityRe activity;
	/**
	 * Written on the worker thread in doInBackground and read on the UI thread in onCollectResult;
	 * holds either the decoded server info text or the fixed failure text.
	 */
	private String errorMessage;

	MistakeFavoriteTask(QuesActivityRe activity) {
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
			// The body begins with "&", and both values are inserted exactly as passed in, with no
			// encoding of their own.
			String request = "&user_id=" + params[1] + "&q_id=" + params[2];
			writer.writeBytes(request);
			writer.flush();
			writer.close();

			InputStreamReader streamReader = new InputStreamReader(
					connection.getInputStream());
			BufferedReader reader = new BufferedReader(streamReader);
			String line;
			data = "";
			// readLine strips line breaks, so "\n" is added back after each line; the JSON parser
			// ignores the extra whitespace.
			while ((line = reader.readLine()) != null) {
				data += line + "\n";
			}
			streamReader.close();

			JSONObject resultJson = new JSONObject(data);
			// getInt and getString throw when status or info is missing, and that path ends in the
			// catch as status 0 with the fixed message.
			status = resultJson.getInt("status");
			errorMessage = resultJson.getString("info");
			errorMessage = URLDecoder.decode(errorMessage, "UTF-8");

			if (status == 1) {
				JSONObject dataObject = resultJson.getJSONObject("data");
				// The cached favorites string is replaced only when the server sends
				// ques_collects. commit writes synchronously, which is acceptable because this
				// runs on the worker thread.
				if (dataObject.has("ques_collects")) {
					data = dataObject.getString("ques_collects");
					activity.prefs.edit()
							.putString("ques_collects", data).commit();
				}
			}
		} catch (Exception e) {
			// Every failure lands here: no connection, an HTTP error status (getInputStream throws
			// for those), malformed JSON or a bad escape in info.
			status = 0;
			errorMessage = "取消收藏失败";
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
	 * Both outcomes dismiss the progress dialog. Status 1 sets the button to its not-collected
	 * look. Any other result shows the info text, or 取消收藏失败 for a failed request.
	 */
	protected void onCollectResult(int result) {
		activity.progressDialog.dismiss();
		if (result == 1) {
			// collected is toggled rather than set to false, so it ends false only if it was true
			// when the request started.
			activity.collected = !activity.collected;
			activity.collectButton.setSelected(false);
			activity.collectButton.setText("添加收藏");
			activity.collectButton.setTextColor(activity.getResources().getColor(R.color.item_answer_text));
			activity.showFeedback(1);
		} else {
			ToastUtils.show(errorMessage);
		}
	}
}
