package com.solnero.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.inputmethod.InputMethodManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Screen, network, time, asset text and share helpers. */
public class ScreenUtils {
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String getCurrentTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** Hides the soft keyboard when the screen is left. */
	public static void onActivityPause(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
	}

	/** The non-empty lines of a UTF-8 text file in the assets. */
	public static List readTextLines(String path, Context context) {
		List lines = new ArrayList();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(path), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (!"".equals(line.trim())) {
					lines.add(line.trim());
				}
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lines;
	}

	/**
	 * An article list: each "title=page" line becomes a map of the title to the page's address,
	 * a page file beside the list being read from the assets.
	 */
	public static List loadList(String path, Context context) {
		String folder = path.substring(0, path.lastIndexOf('/') + 1);
		List items = new ArrayList();
		for (Object o : readTextLines(path, context)) {
			String[] parts = ((String) o).split("=", 2);
			if (parts.length < 2) {
				continue;
			}
			String url = parts[1].startsWith("http") ? parts[1] : "file:///android_asset/" + folder + parts[1];
			Map item = new HashMap();
			item.put(parts[0], url);
			items.add(item);
		}
		return items;
	}

	/** Offers the app to share the current screen's title through the system's share chooser. */
	public static void share(boolean silent, String platform, boolean captureView, Activity activity) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, activity.getTitle() + "");
		activity.startActivity(Intent.createChooser(intent, "分享"));
	}
}
