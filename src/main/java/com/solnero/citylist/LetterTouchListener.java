package com.solnero.citylist;

import android.view.View;

/**
 * Letter index touched: jumps the list to the letter's first city and shows the letter briefly.
 */
class LetterTouchListener implements MyLetterListView.OnTouchingLetterChangedListener {
	final CityListActivity activity;

	LetterTouchListener(CityListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		if (activity.letterPositions.get(s) != null) {
			int position = (Integer) activity.letterPositions.get(s);
			activity.cityListView.setSelection(position);
			if (activity.visible) {
				activity.tipView.setText(activity.letters[position]);
				activity.tipView.setVisibility(View.VISIBLE);
				activity.handler.removeCallbacks(activity.hideTip);
				activity.handler.postDelayed(activity.hideTip, 1500);
			}
		}
	}
}
