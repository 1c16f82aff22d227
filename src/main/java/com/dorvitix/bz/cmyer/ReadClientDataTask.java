/*
 * Synchronises one table per run. It posts the table name, the last sync time and the local rows,
 * stores the rows the server sends back, and saves the new time under the table's name in the
 * preferences. Each finished table sets its flag on HomeActivity. The loading dialog closes when
 * the four flags it checks are all set, or at once on a failure.
 */
package com.dorvitix.bz.cmyer;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;

import com.solnero.utils.ToastUtils;
import com.solnero.utils.UrlUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends one table's local records to the server and stores the user's records the server returns
 * (those changed since the last sync). Params are the url, time, table, data and user_id.
 */
class ReadClientDataTask extends AsyncTask<String, Integer, Integer> {
	final HomeActivity activity;
	private String table;
	private String userId;
	private String time;
	private JSONArray rows;

	ReadClientDataTask(HomeActivity homeActivity) {
		activity = homeActivity;
	}

	@Override
	protected Integer doInBackground(String... params) {
		int status;
		// Set before the request, so onPostExecute knows the table and user even if the request
		// fails.
		table = params[2];
		userId = params[4];
		try {
			JSONObject dataJson = new JSONObject(UrlUtils.post(params[0], "&time=" + UrlUtils.encode(params[1]) + "&table="
					+ UrlUtils.encode(table) + "&data=" + UrlUtils.encode(params[3]) + "&user_id=" + UrlUtils.encode(userId)));
			status = dataJson.getInt("status");
			if (status == 1) {
				JSONObject result = dataJson.getJSONObject("data");
				time = result.getString("time");
				rows = result.getJSONArray("rows");
			}
		} catch (Exception e) {
			status = 0;
			e.printStackTrace();
		}
		return status;
	}

	@Override
	protected void onPostExecute(Integer status) {
		// On failure the dialog closes and no time is stored, so the next sync resends from the
		// old time.
		if (status != 1) {
			activity.loadingDialog.dismiss();
			ToastUtils.show("同步数据失败");
			return;
		}
		try {
			saveRows();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The server's time becomes this table's new sync mark, the value sent as "time" on the
		// next run.
		activity.prefs.edit().putString(table, time).commit();
		if (table.equals("ques_finished")) {
			activity.questFinishedSynced = true;
		} else if (table.equals("ques_wrong")) {
			activity.questWrongSynced = true;
		} else if (table.equals("ques_collects")) {
			activity.questCollectsSynced = true;
		} else if (table.equals("exam_record")) {
			activity.examRecordSynced = true;
		} else if (table.equals("answer_record")) {
			activity.answerRecordSynced = true;
		}
		// 如果已答、错题、考试、收藏均已同步
		if (activity.questFinishedSynced && activity.questWrongSynced && activity.examRecordSynced
				&& activity.questCollectsSynced) {
			activity.loadingDialog.dismiss();
		}
	}

	/**
	 * Finished, wrong and collected questions replace the user's row of the same question; exam
	 * and answer records are added unless already there.
	 */
	private void saveRows() throws Exception {
		// Local tables carry a "t_" prefix; for example "ques_wrong" maps to t_ques_wrong.
		String t = "t_" + table;
		// ques_finished and answer_record store their owner in create_uid; the other tables use
		// user_id.
		String userColumn = table.equals("ques_finished") || table.equals("answer_record") ? "create_uid" : "user_id";
		// "limit 0" returns no rows but still reports the table's column names.
		Cursor columnsCursor = activity.dbHelper.query("select * from " + t + " limit 0", new String[] {});
		List columns = new ArrayList(Arrays.asList(columnsCursor.getColumnNames()));
		columnsCursor.close();
		// id is dropped from the usable columns, so server rows never set the local primary key.
		columns.remove("id");
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			// Every incoming row is stamped with the current user before it is filtered, so it is
			// stored under this user.
			row.put(userColumn, userId);
			ContentValues values = new ContentValues();
			String where = "";
			List args = new ArrayList();
			Iterator keys = row.keys();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				// Only keys that match a local column and are not JSON null are stored. The same
				// keys build the match clause: for row {ques_id: 5, score: 90}, where becomes
				// "ques_id=? and score=?" with args ["5", "90"].
				if (columns.contains(key) && !row.isNull(key)) {
					values.put(key, row.getString(key));
					where += (where.equals("") ? "" : " and ") + key + "=?";
					args.add(row.getString(key));
				}
			}
			// For ques_ tables, the user's row for the same question and car type is deleted
			// first, so the server row replaces it.
			if (table.startsWith("ques_")) {
				activity.dbHelper.delete(t, "ques_id=? and autocar_type=? and " + userColumn + "=?",
						new String[] { row.optString("ques_id"), row.optString("autocar_type"), userId });
			} else {
				// Other tables are checked for an exact match on every stored column. A duplicate
				// is skipped rather than inserted twice.
				Cursor same = activity.dbHelper.query("select id from " + t + " where " + where,
						(String[]) args.toArray(new String[args.size()]));
				boolean exists = same.getCount() > 0;
				same.close();
				if (exists) {
					continue;
				}
			}
			activity.dbHelper.insert(t, values);
		}
	}
}
