/*
 * Holds a row's TextView together with the adapter that owns the row.
 */
package com.solnero.citylist;

import android.widget.TextView;

/**
 * Row views of CityListAdapter.
 */
class ViewHolder {
	final CityListAdapter adapter;
	TextView textView;

	ViewHolder(CityListAdapter adapter) {
		this.adapter = adapter;
	}
}
