/*
 * Returns the tapped City's name to the caller as the "region" extra with result code 300, also
 * stores it in selectedProvince, and finishes CityListActivity.
 */
package com.solnero.citylist;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

/**
 * A tapped city goes back to the caller as "region" with result code 300.
 */
class CityItemClickListener implements OnItemClickListener {
	final CityListActivity activity;

	CityItemClickListener(CityListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Reading through parent's adapter maps the position to the right item even when the list
		// has header views.
		City city = (City) parent.getAdapter().getItem(position);
		activity.selectedProvince = city.getName();
		Intent intent = new Intent();
		intent.putExtra("region", city.getName());
		activity.setResult(300, intent);
		activity.finish();
	}
}
