package com.dorvitix.bz.cmyer;

import android.widget.SeekBar;

import com.solnero.utils.BrightnessUtils;

class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener {
	final SignsActivity activity;

	BrightnessSeekListener(SignsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int currProgress,
			boolean fromUser) {
		// Values below 10 are ignored so the screen never goes dark; an accepted value sets both
		// the window's brightness and the system setting.
		if (currProgress >= 10) {
			BrightnessUtils.setBrightness(currProgress, activity);
			BrightnessUtils.setBrightness(currProgress, activity.getContentResolver());
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
