/*
 * Shows a list of city names taken from the bundled SQLite database and tries to resolve the
 * device's position when a network is available. onCreate has CityDbHelper put the database file
 * in place, then opens the file by path, reads every city into memory in NameSort order and closes
 * it again, so the list works only from that in-memory copy. The letter index, item clicks and
 * location callbacks are handed to separate listener classes that get this activity. A back press
 * passes a non-empty region to the caller as result code 300 when no province has been selected.
 */
package com.solnero.citylist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvitix.bz.cmyer.R;
import com.solnero.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CityListActivity extends Activity {
	ListView cityListView;
	TextView statusView;
	private MyLetterListView letterListView;
	private SQLiteDatabase cityDb;
	private ArrayList cities;
	private BaseAdapter adapter;
	/**
	 * Rebuilt by CityListAdapter's constructor so that it maps each sort name to the first
	 * position of its group.
	 */
	HashMap letterPositions;
	/**
	 * Has one slot per city; only the first position of each sort-name group holds a value, and
	 * the other slots stay null.
	 */
	String[] letters;
	Handler handler;
	CityLocator hideTip;
	TextView tipView;
	/**
	 * Cleared in onPause; no code here sets it back to true.
	 */
	boolean visible = true;
	private LocationManager locationManager;
	/**
	 * Both stay 0 until requestLocation finds a last-known fix.
	 */
	private double latitude = 0, longitude = 0;
	String region = "", selectedProvince = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.citylist);
		statusView = (TextView) findViewById(R.id.status);
		tipView = (TextView) findViewById(R.id.cityTip);
		cityListView = (ListView) findViewById(R.id.citylist_lv);
		letterListView = (MyLetterListView) findViewById(R.id.cityLetterListView);
		// setup db
		CityDbHelper dbHelper = new CityDbHelper(this);
		// prepare makes sure the file exists; the helper's handle is closed at once and the file
		// is reopened below by the same path.
		dbHelper.prepare();
		dbHelper.close();
		cityDb = SQLiteDatabase.openDatabase(CityDbHelper.DB_DIR + "/"
				+ "china_city_name.db", null, SQLiteDatabase.OPEN_READWRITE);
		cities = loadCities();
		// All cities are now held in memory, so the database is not used after this point.
		cityDb.close();
		letterListView
				.setOnTouchingLetterChangedListener(new LetterTouchListener(
						this));
		letterPositions = new HashMap();
		handler = new Handler();

		hideTip = new CityLocator(this);
		showCities(cities);
		cityListView.setOnItemClickListener(new CityItemClickListener(this));

		// Location is looked up only with a network; without one the status line says so and no
		// location service is requested.
		if (ScreenUtils.isNetworkAvailable(this)) {
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			requestLocation();
		} else {
			statusView.setText("当前无网络..");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The region is returned only when no province is selected, and only when it is non-empty;
		// in every case the default key handling still runs afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK && selectedProvince.equals("")) {
			if (!region.equals("")) {
				Intent intent = new Intent();
				intent.putExtra("region", region);
				setResult(300, intent);
			}

		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * With GPS enabled, only the last known GPS fix is used and no updates are requested.
	 * Otherwise network updates are registered at 1000 ms with no minimum distance, and any last
	 * known network fix is geocoded at once. Without a last known fix, no geocode request is sent
	 * here.
	 */
	private void requestLocation() {
		boolean isGPSProviderEnable = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (isGPSProviderEnable) {
			Location location = locationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				// The coordinates go into the latlng parameter as latitude,longitude.
				new GeocodeTask(this)
						.execute("http://maps.google.cn/maps/api/geocode/json?sensor=ture&latlng="
								+ latitude + "," + longitude);
			}

		} else {
			NetworkLocationListener locationListener = new NetworkLocationListener(this);
			locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 1000, 0,
					locationListener);

			Location location = locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				new GeocodeTask(this)
						.execute("http://maps.google.cn/maps/api/geocode/json?sensor=ture&latlng="
								+ latitude + "," + longitude);
			}
		}
	}

	/**
	 * A null list leaves the ListView without an adapter.
	 */
	private void showCities(List cities) {
		if (cities != null) {
			adapter = new CityListAdapter(this, this, cities);
			cityListView.setAdapter(adapter);
		}
	}

	/**
	 * Sorting by NameSort keeps cities with the same sort name next to each other, and
	 * CityListAdapter depends on that to find where each group starts.
	 */
	private ArrayList loadCities() {
		ArrayList cities = new ArrayList();
		Cursor cursor = cityDb.rawQuery(
				"SELECT * FROM T_City ORDER BY NameSort", null);
		// Each row, read by absolute position, becomes a City holding its display name and its
		// sort key.
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			City city = new City();
			city.setName(cursor.getString(cursor.getColumnIndex("CityName")));
			city.setSortName(cursor.getString(cursor.getColumnIndex("NameSort")));
			cities.add(city);
		}
		cursor.close();
		return cities;
	}

	/**
	 * Finishes without setting a result, unlike the back-key path.
	 */
	public void btnOnClick(View v) {
		this.finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		visible = false;
	}
}
