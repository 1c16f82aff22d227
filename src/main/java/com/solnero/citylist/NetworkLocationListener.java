/*
 * Starts a GeocodeTask on the activity whenever a network fix arrives while the activity's region
 * is still empty, with the fix's latitude and longitude appended to the request URL; once region
 * holds any text, further fixes are ignored.
 */
package com.solnero.citylist;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * A network fix is geocoded until a region is known.
 */
class NetworkLocationListener implements LocationListener {
	final CityListActivity activity;

	NetworkLocationListener(CityListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLocationChanged(Location location) {
		// region must be non-null here, or equals throws; the empty string is what lets a fix
		// through.
		if (activity.region.equals("")) {
			new GeocodeTask(activity)
					.execute("http://maps.google.cn/maps/api/geocode/json?sensor=ture&latlng="
							+ location.getLatitude() + "," + location.getLongitude());
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
