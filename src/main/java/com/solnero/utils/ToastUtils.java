package com.solnero.utils;

import android.widget.Toast;

/** Shows a short toast through the application context. */
public class ToastUtils {
	public static void show(String text) {
		Toast.makeText(App.getInstance(), text, Toast.LENGTH_SHORT).show();
	}
}
