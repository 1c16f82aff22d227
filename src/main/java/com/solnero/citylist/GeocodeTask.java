/*
 * Downloads a reverse-geocoding JSON reply from params[0] on a background thread. On the UI thread
 * it then takes the long_name of the address component whose first type is
 * administrative_area_level_1. That name goes to activity.region and statusView. A failed
 * download, a status other than "OK" or no matching component shows the failure text instead.
 */
package com.solnero.citylist;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reverse-geocodes the fix: the province (administrative_area_level_1) becomes the activity's
 * region and is shown in statusView.
 */
class GeocodeTask extends AsyncTask<String, Void, String> {
	final CityListActivity activity;

	GeocodeTask(CityListActivity activity) {
		this.activity = activity;
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
			// Ten-second limits on connecting and on each read; a timeout throws and ends in a
			// null result.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buff = new byte[1024];
			int n;
			// Copies the body in 1024-byte chunks until read returns -1 at end of stream.
			while ((n = in.read(buff)) > 0) {
				out.write(buff, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		String province = "";
		try {
			// A null result from a failed download makes this constructor throw; the catch below
			// leaves province empty.
			JSONObject json = new JSONObject(result);
			if ("OK".equals(json.getString("status"))) {
				// Only the first entry of results is examined.
				JSONArray components = json.getJSONArray("results").getJSONObject(0)
						.getJSONArray("address_components");
				for (int i = 0; i < components.length(); i++) {
					JSONObject component = components.getJSONObject(i);
					// Only the first type of each component is compared; if several match, the
					// loop keeps the last one.
					if ("administrative_area_level_1".equals(component.getJSONArray("types").getString(0))) {
						province = component.getString("long_name");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (province.equals("")) {
			activity.statusView.setText("定位失败");
		} else {
			activity.region = province;
			activity.statusView.setText("当前定位：" + province);
		}
	}
}
