/*
 * Reads the system screen brightness and sets brightness either for one activity's window or
 * system-wide, both on a 0–255 scale.
 */
package com.solnero.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.provider.Settings;
import android.view.WindowManager;

/** Reads and sets the screen brightness (0-255): the window's and the system setting. */
public class BrightnessUtils {
	public static int getBrightness(ContentResolver resolver) {
		// A device with no stored value reads as 255, full brightness.
		return Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 255);
	}

	public static void setBrightness(int brightness, Activity activity) {
		WindowManager.LayoutParams params = activity.getWindow().getAttributes();
		// The window takes a 0–1 fraction: 255 gives 1.0 and 128 about 0.5.
		params.screenBrightness = brightness / 255f;
		activity.getWindow().setAttributes(params);
	}

	public static void setBrightness(int brightness, ContentResolver resolver) {
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
	}
}
