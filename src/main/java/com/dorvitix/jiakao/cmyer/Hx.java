package com.dorvitix.jiakao.cmyer;

import android.app.Activity;
import android.content.Context;

/**
 * Start screen hooks: nothing to do for the context; back closes the screen.
 */
public class Hx {
	public static void wrapContext(Context context) {
	}

	public static void onBackPressed(Activity activity) {
		activity.finish();
	}
}
