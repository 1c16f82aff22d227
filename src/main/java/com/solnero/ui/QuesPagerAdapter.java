package com.solnero.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages the given fragments in list order.
 */
public class QuesPagerAdapter extends FragmentPagerAdapter {
	private ArrayList fragments;

	public QuesPagerAdapter(FragmentManager fm, ArrayList fragments) {
		super(fm);
		this.fragments = fragments;
	}

	/** The page the fragment manager kept for position when the screen was re-created, else page. */
	public static Fragment kept(FragmentManager fm, int pagerId, int position, Fragment page) {
		Fragment kept = fm.findFragmentByTag("android:switcher:" + pagerId + ":" + position);
		return kept != null ? kept : page;
	}

	@Override
	public Fragment getItem(int position) {
		return (Fragment) fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
