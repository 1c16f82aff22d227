/*
 * Asks the server for the latest version on a background task and, back on the main thread, shows
 * an update dialog when that version is newer than the installed versionCode. The dialog's confirm
 * button opens the app's store page. getInstance makes a new checker on each call, holding the
 * context that the dialog and intents use.
 */
package com.solnero.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import org.json.JSONObject;

/**
 * 版本检测: 服务器版本高于本机versionCode时提示更新
 */
public class VersionChecker {
	private Context context;

	private VersionChecker(Context context) {
		this.context = context;
	}

	public static VersionChecker getInstance(Context context) {
		return new VersionChecker(context);
	}

	public void checkVersion(String url, String from) {
		new CheckTask().execute(new String[] { url, from });
	}

	/** 服务器返回的版本名(数字) 失败时为null */
	static String fetchVersionName(String... args) {
		try {
			// The reply is URL-decoded as a whole before it is parsed; status must be 1, and
			// "data" holds a JSON object as a string.
			JSONObject model = new JSONObject(UrlUtils.decode(UrlUtils.post(args[0], "from=" + args[1])));
			if (model.getInt("status") != 1) {
				return null;
			}
			return new JSONObject(model.getString("data")).getString("versionName");
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure yields null, which onVersionName ignores.
			return null;
		}
	}

	void onVersionName(String versionName) {
		if (versionName == null) {
			return;
		}
		try {
			int version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			// The name is read as a number: "12" against code 11 shows the dialog, "11.0" against
			// 11 does not, and a non-numeric name throws and is only logged.
			if (Float.parseFloat(versionName) > version) {
				showUpdateDialog();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showUpdateDialog() {
		new AlertDialog.Builder(context).setTitle("版本更新").setMessage("发现新版本,是否更新?")
				.setPositiveButton("更新", new UpdateClickListener()).setNegativeButton("以后再说", null).show();
	}

	class CheckTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... args) {
			return fetchVersionName(args);
		}

		@Override
		protected void onPostExecute(String versionName) {
			onVersionName(versionName);
		}
	}

	/** 打开应用市场的下载页 */
	class UpdateClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
		}
	}
}
