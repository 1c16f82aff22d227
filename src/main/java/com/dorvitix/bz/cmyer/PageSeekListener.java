package com.dorvitix.bz.cmyer;

import android.widget.SeekBar;

/**
 * Moves SignsActivity's pager to the seek bar's page; the pager's listener then updates the indicator.
 */
class PageSeekListener implements SeekBar.OnSeekBarChangeListener {
	final SignsActivity activity;

	PageSeekListener(SignsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// The bar's maximum is the page count, one past the last index: the pager keeps that on the last page.
		activity.viewPager.setCurrentItem(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
