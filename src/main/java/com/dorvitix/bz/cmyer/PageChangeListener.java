package com.dorvitix.bz.cmyer;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.widget.ImageView;

/**
 * Guide pages: keeps currentPage and the dots in step; a drag on the last page that does not
 * move the pager (there is no page after it) opens RegionAndCarTypeActivity.
 */
class PageChangeListener implements OnPageChangeListener {
	final LaunchActivity activity;
	private final ViewPager pager;
	private boolean moved = true;

	PageChangeListener(LaunchActivity activity) {
		this.activity = activity;
		pager = (ViewPager) activity.findViewById(R.id.guide_pager);
		activity.pageCount = pager.getAdapter().getCount();
		activity.currentPage = 0;
		showDots();
	}

	private void showDots() {
		ImageView[] dots = { activity.dot1, activity.dot2, activity.dot3, activity.dot4 };
		for (int i = 0; i < dots.length; i++) {
			dots[i].setVisibility(i < activity.pageCount ? View.VISIBLE : View.GONE);
			dots[i].setImageResource(i == activity.currentPage ? R.drawable.guide_dot_selected : R.drawable.guide_dot_normal);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		switch (state) {
		case ViewPager.SCROLL_STATE_DRAGGING:
			moved = false;
			break;
		case ViewPager.SCROLL_STATE_SETTLING:
			moved = true;
			break;
		case ViewPager.SCROLL_STATE_IDLE:
			// a drag that ends exactly on a page reports IDLE before onPageSelected: currentPage is
			// still the page the drag started on, the pager's item the page it ended on
			if (!moved && activity.currentPage == activity.pageCount - 1 && pager.getCurrentItem() == activity.currentPage) {
				activity.startActivity(new Intent(activity, RegionAndCarTypeActivity.class));
				activity.finish();
			}
			moved = true;
			break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		activity.currentPage = position;
		showDots();
	}
}
