/*
 * Runs the feedback POST off the main thread and reports the outcome as a toast on the main
 * thread. doInBackground passes the string array to submit, which sends a form body and parses the
 * JSON reply into the status field. onPostExecute then calls showResult, which dismisses the
 * owning fragment's progress dialog and picks the toast from status.
 */
package com.solnero.exam;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

import com.solnero.utils.ToastUtils;
import com.solnero.utils.UrlUtils;

import org.json.JSONObject;

class FeedbackTask extends AsyncTask {
	/**
	 * Written by submit on the worker thread and read in showResult; it stays 0 when the request
	 * or parse fails, giving the failure toast, and only 1 counts as success.
	 */
	private int status;
	final FeedbackFragment fragment;

	FeedbackTask(FeedbackFragment feedbackfragment) {
		super();
		fragment = feedbackfragment;
	}

	protected String submit(String... params) {
		String info = "";
		HttpURLConnection connection = null;
		try {
			String response = "";
			URL url = new URL(params[0]);
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setRequestMethod("POST");
			connection.setUseCaches(false);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
			connection.connect();
			DataOutputStream output = new DataOutputStream(connection.getOutputStream());
			// con_from is fixed at 2; content and contact are URL-encoded so an & or = in user
			// text cannot split fields.
			String body = "feed_content=" + UrlUtils.encode(params[1]) + "&email_phone=" + UrlUtils.encode(params[2]) + "&con_from=2";
			output.writeBytes(body);
			output.flush();
			output.close();
			InputStreamReader reader = new InputStreamReader(connection.getInputStream());
			BufferedReader bufferedReader = new BufferedReader(reader);

			String line;
			// Collects the whole reply, adding a newline after each line, before it is parsed as
			// one JSON object.
			do {
				if ((line = bufferedReader.readLine()) == null) {
					break;
				}

				response = response + line + "\n";
			} while (true);

			JSONObject json = new JSONObject(response);
			status = json.getInt("status");
			info = json.getString("info");
			info = URLDecoder.decode(info, "UTF-8");
			reader.close();
		} catch (Exception exception) {
			exception.printStackTrace();
			info = "";
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return info;
	}

	protected void showResult(String s) {
		fragment.progressDialog.dismiss();
		if (status != 1) {
			ToastUtils.show("提交失败");
		} else {
			ToastUtils.show("提交成功");
		}
		super.onPostExecute(s);
	}

	@Override
	protected Object doInBackground(Object... params) {
		// execute hands over the String[] itself as the varargs array, so this cast holds.
		return submit((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		showResult((String) result);
	}
}
