/*
 * Serves a caller-supplied list of ImageViews as pager pages. A page is added to the container
 * when the pager asks for it and removed when destroyed, and each page view is also its own key
 * object.
 */
package com.solnero.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorvitix.bz.cmyer.R;

import java.util.ArrayList;

/**
 * Pages the guide ImageViews; sets the guide images on them in order.
 */
public class ImagePagerAdapter extends PagerAdapter {
	private static final int[] IMAGES = { R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3 };
	private ArrayList pages;

	public ImagePagerAdapter(ArrayList pages, Context context) {
		this.pages = pages;
		// Only pages within both lengths get an image: a fourth page keeps whatever it had, and
		// with two pages guide_3 goes unused. Each element in range must be an ImageView for the
		// cast.
		for (int i = 0; i < pages.size() && i < IMAGES.length; i++) {
			ImageView image = (ImageView) pages.get(i);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setImageResource(IMAGES[i]);
		}
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = (View) pages.get(position);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
