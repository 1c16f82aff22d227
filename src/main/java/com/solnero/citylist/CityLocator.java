package com.solnero.citylist;

import android.view.View;

/**
 * Hides the letter shown by the letter index once its time is up.
 */
class CityLocator implements Runnable {
	final CityListActivity activity;

	CityLocator(CityListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.tipView.setVisibility(View.GONE);
	}
}
