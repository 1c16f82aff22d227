/*
 * Applies the seek bar value as brightness twice, once through the activity and once through its
 * content resolver. Values below 10 are ignored, so brightness stays at the last value of 10 or
 * more.
 */
package com.dorvitix.bz.cmyer;

import android.widget.SeekBar;

import com.solnero.utils.BrightnessUtils;

class SettingsSeekListener implements SeekBar.OnSeekBarChangeListener {
	final QuesActivityRe activity;

	SettingsSeekListener(QuesActivityRe activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int currProgress,
			boolean fromUser) {
		if (currProgress >= 10) {
			BrightnessUtils.setBrightness(currProgress,
					activity);
			BrightnessUtils.setBrightness(currProgress,
					activity.getContentResolver());
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
