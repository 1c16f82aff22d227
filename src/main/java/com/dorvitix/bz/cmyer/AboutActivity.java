package com.dorvitix.bz.cmyer;

import android.app.Activity;
import android.os.Bundle;

public class AboutActivity extends Activity {
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_me);
	}
}
