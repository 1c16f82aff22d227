package com.dorvitix.bz.cmyer;

import android.support.v4.view.ViewPager;

/**
 * Keeps SignsActivity's currentPage and page indicator in step with the pager.
 */
class SignsPageChangeListener implements ViewPager.OnPageChangeListener {
	final SignsActivity activity;

	SignsPageChangeListener(SignsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int pageNo) {
		// currentPage is the pager's index; the indicator shows it one-based: index 0 gives "1/N".
		activity.currentPage = pageNo;
		activity.pageIndicator.setText((pageNo + 1) + "/" + activity.pageDescriptions.size());
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int pageNo, float positionOffset, int positionOffsetPixels) {
	}
}
