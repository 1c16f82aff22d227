/*
 * Keeps the pager in step with a seek bar. Every progress change, whether from the user or from
 * code, sets progressText to a 1-based "n/total" and selects the same 0-based page. For example,
 * progress 0 with 20 questions shows 1/20 on page 0.
 */
package com.dorvitix.bz.cmyer;

import android.widget.SeekBar;

class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
	final QuesActivityRe activity;

	ProgressSeekListener(QuesActivityRe activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		activity.progressText.setText((progress + 1) + "/" + activity.questions.size());
		activity.pager.setCurrentItem(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
