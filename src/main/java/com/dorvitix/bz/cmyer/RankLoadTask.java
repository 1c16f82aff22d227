/*
 * Fetches one leaderboard period and shows it. The type given at construction picks which
 * PhbActivity list is filled and which loaded flag is set: 1 day, 2 week, 3 month, 4 total.
 * doInBackground posts km_id, car_type and t, then appends a RankEntry to that list for each item
 * in the reply's data array. showRanking runs on the UI thread: it dismisses the progress dialog
 * and then either binds a new RankListAdapter over the list or toasts a failure. RankTabListener
 * starts another fetch for a period only while its loaded flag is still false.
 */
package com.dorvitix.bz.cmyer;

import android.os.AsyncTask;

import com.solnero.ui.RankListAdapter;
import com.solnero.bean.RankEntry;
import com.solnero.utils.ToastUtils;
import com.solnero.utils.UrlUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

class RankLoadTask extends AsyncTask<String, Integer, Integer> {
	final PhbActivity activity;
	/**
	 * A value outside 1 to 4 parses nothing and binds no adapter, yet the task still reports
	 * status 1.
	 */
	private int rankType;

	public RankLoadTask(PhbActivity activity, int type) {
		this.activity = activity;
		rankType = type;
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
			// params[1] is km_id, params[2] is car_type and params[3] is the period code t.
			// RankTabListener sends "", "w", "m" and "a" for day, week, month and total.
			String request = "&km_id=" + params[1] + "&car_type=" + params[2]
					+ "&t=" + params[3];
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
			String inforString = resultJson.getString("info");
			if (resultJson.getInt("status") == 1) {
				JSONArray rankInfoArray = resultJson.getJSONArray("data");
				// An empty array leaves both the list and the loaded flag untouched, so
				// showRanking binds the unchanged list and the next tab selection fetches again.
				if (rankInfoArray.length() > 0) {
					switch (rankType) {
					case 1:
						for (int i = 0; i < rankInfoArray.length(); i++) {
							// Every entry needs right_num, spend_time, user_id and user_info. A
							// missing key throws mid-loop and the task returns status 0, but
							// entries appended before the throw stay in the list while the loaded
							// flag remains unset.
							JSONObject userInfo = (JSONObject) rankInfoArray
									.get(i);
							String rightNum = userInfo.getString("right_num");
							String sTime = userInfo.getString("spend_time");
							sTime = URLDecoder.decode(sTime, "UTF-8");
							String uId = userInfo.getString("user_id");
							String uInfo = userInfo.getString("user_info");
							// user_info comes URL-encoded for every period.
							uInfo = UrlUtils.decodeInfo(uInfo);
							RankEntry ranking = new RankEntry(rightNum, sTime,
									uId, uInfo);
							// Entries are appended from the background thread; the adapter over
							// this list is built later in showRanking on the UI thread.
							activity.dayRankings.add(ranking);
						}
						// Once set, RankTabListener binds dayRankings directly instead of
						// requesting it again; the other cases do the same for their own list and
						// flag.
						activity.dayLoaded = true;
						break;
					case 2:
						for (int i = 0; i < rankInfoArray.length(); i++) {
							JSONObject userInfo = (JSONObject) rankInfoArray
									.get(i);
							String rightNum = userInfo.getString("right_num");
							String sTime = userInfo.getString("spend_time");
							sTime = URLDecoder.decode(sTime, "UTF-8");
							String uId = userInfo.getString("user_id");
							String uInfo = userInfo.getString("user_info");
							uInfo = UrlUtils.decodeInfo(uInfo);
							RankEntry ranking = new RankEntry(rightNum, sTime,
									uId, uInfo);
							activity.weekRankings.add(ranking);
						}
						activity.weekLoaded = true;
						break;
					case 3:
						for (int i = 0; i < rankInfoArray.length(); i++) {
							JSONObject userInfo = (JSONObject) rankInfoArray
									.get(i);
							String rightNum = userInfo.getString("right_num");
							String sTime = userInfo.getString("spend_time");
							sTime = URLDecoder.decode(sTime, "UTF-8");
							String uId = userInfo.getString("user_id");
							String uInfo = userInfo.getString("user_info");
							uInfo = UrlUtils.decodeInfo(uInfo);
							RankEntry ranking = new RankEntry(rightNum, sTime,
									uId, uInfo);
							activity.monthRankings.add(ranking);
						}
						activity.monthLoaded = true;
						break;
					case 4:
						for (int i = 0; i < rankInfoArray.length(); i++) {
							JSONObject userInfo = (JSONObject) rankInfoArray
									.get(i);
							String rightNum = userInfo.getString("right_num");
							String sTime = userInfo.getString("spend_time");
							sTime = URLDecoder.decode(sTime, "UTF-8");
							String uId = userInfo.getString("user_id");
							String uInfo = userInfo.getString("user_info");
							uInfo = UrlUtils.decodeInfo(uInfo);
							RankEntry ranking = new RankEntry(rightNum, sTime,
									uId, uInfo);
							activity.totalRankings.add(ranking);
						}
						activity.totalLoaded = true;
						break;
					}
				}
			}
			inforString = URLDecoder.decode(inforString, "UTF-8");
			// a parsed response counts as success whatever its status
			status = 1;
		} catch (Exception e) {
			status = 0;
			e.printStackTrace();
		} finally {
			if (connection != null)
				connection.disconnect();
		}
		return status;
	}

	@Override
	protected void onPostExecute(Integer status) {
		showRanking(status);
	}

	protected void showRanking(int status) {
		// The dialog is dismissed before branching, so both success and failure close it.
		activity.progressDialog.dismiss();
		if (status != 1) {
			ToastUtils.show(" 获取排行榜失败！");
		} else {
			// Each case wraps the list that matches this task's type in a fresh adapter, just as
			// RankTabListener does for a period that is already loaded.
			switch (rankType) {
			case 1:
				RankListAdapter dayAdapter = new RankListAdapter(activity,
						activity.dayRankings, activity.subjectId);
				activity.listView.setAdapter(dayAdapter);
				break;
			case 2:
				RankListAdapter weekAdapter = new RankListAdapter(activity,
						activity.weekRankings, activity.subjectId);
				activity.listView.setAdapter(weekAdapter);
				break;
			case 3:
				RankListAdapter monthAdapter = new RankListAdapter(activity,
						activity.monthRankings, activity.subjectId);
				activity.listView.setAdapter(monthAdapter);
				break;
			case 4:
				RankListAdapter totalAdapter = new RankListAdapter(activity,
						activity.totalRankings, activity.subjectId);
				activity.listView.setAdapter(totalAdapter);
				break;
			default:
				break;
			}
		}
	}
}
