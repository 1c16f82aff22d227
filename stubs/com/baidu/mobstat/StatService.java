// Stand-in for Baidu's analytics service com.baidu.mobstat.StatService (not served to this
// build): every call is a no-op, nothing is recorded or sent.
package com.baidu.mobstat;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

public class StatService {
	public static void onResume(Activity activity) {
	}

	public static void onResume(Fragment fragment) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onPause(Fragment fragment) {
	}

	public static void onEvent(Context context, String eventId, String label, int count) {
	}
}
