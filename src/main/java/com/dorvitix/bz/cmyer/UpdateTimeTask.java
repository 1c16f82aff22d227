package com.dorvitix.bz.cmyer;

import android.os.AsyncTask;

import com.solnero.utils.ToastUtils;
import com.solnero.utils.UrlUtils;

import org.json.JSONObject;

/**
 * Gets the server's last change time of each synced table, then lets HomeActivity sync every
 * table. Params are the url, user_id and the table names ("a,b,c").
 */
class UpdateTimeTask extends AsyncTask<String, Integer, Integer> {
	final HomeActivity activity;
	private JSONObject onlineTimes;

	UpdateTimeTask(HomeActivity homeActivity) {
		activity = homeActivity;
	}

	@Override
	protected Integer doInBackground(String... params) {
		int status;
		try {
			JSONObject dataJson = new JSONObject(UrlUtils.post(params[0],
					"&user_id=" + UrlUtils.encode(params[1]) + "&tables=" + UrlUtils.encode(params[2])));
			status = dataJson.getInt("status");
			if (status == 1) {
				onlineTimes = dataJson.optJSONObject("data");
				if (onlineTimes == null) {
					onlineTimes = new JSONObject();
				}
			}
		} catch (Exception e) {
			status = 0;
			e.printStackTrace();
		}
		return status;
	}

	@Override
	protected void onPostExecute(Integer status) {
		if (status == 1) {
			// 新一轮同步: 每张表重新比对
			activity.questFinishedSynced = false;
			activity.questWrongSynced = false;
			activity.questCollectsSynced = false;
			activity.examRecordSynced = false;
			activity.answerRecordSynced = false;
			activity.syncAllTables(onlineTimes);
		} else {
			activity.loadingDialog.dismiss();
			ToastUtils.show("同步数据失败");
		}
	}
}
