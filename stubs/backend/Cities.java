/*
 * Stand-in for the maps.google.cn reverse geocoder (part of BackendServer, which stands in for the
 * app's servers web.drivetest.example, web.drivingapp.example, api.example, web.exam-api.example,
 * feedback.example, feedback-host.example and this geocoder, reached through the JVM's
 * http.proxyHost/http.proxyPort): answers "latlng=lat,lng" with the nearest of a few known cities,
 * in the reply shape of Google's geocoder.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reverse-geocodes a "lat,lng" to the nearest of eighteen fixed cities, wrapped as one geocoder
 * result.
 */
class Cities {
	// city, province, latitude, longitude
	static final Object[][] CITIES = {
			{ "北京市", "北京市", 39.904, 116.407 }, { "上海市", "上海市", 31.230, 121.474 },
			{ "天津市", "天津市", 39.084, 117.201 }, { "重庆市", "重庆市", 29.563, 106.551 },
			{ "广州市", "广东省", 23.129, 113.264 }, { "深圳市", "广东省", 22.543, 114.058 },
			{ "杭州市", "浙江省", 30.274, 120.155 }, { "南京市", "江苏省", 32.060, 118.797 },
			{ "武汉市", "湖北省", 30.593, 114.305 }, { "成都市", "四川省", 30.573, 104.066 },
			{ "西安市", "陕西省", 34.342, 108.940 }, { "郑州市", "河南省", 34.747, 113.625 },
			{ "长沙市", "湖南省", 28.228, 112.939 }, { "沈阳市", "辽宁省", 41.806, 123.432 },
			{ "哈尔滨市", "黑龙江省", 45.803, 126.535 }, { "昆明市", "云南省", 25.039, 102.718 },
			{ "济南市", "山东省", 36.651, 117.120 }, { "福州市", "福建省", 26.074, 119.296 } };

	static String geocode(String latlng) throws JSONException {
		String[] parts = latlng.split(",");
		double lat, lng;
		try {
			lat = Double.parseDouble(parts[0].trim());
			lng = Double.parseDouble(parts[1].trim());
		} catch (RuntimeException e) {
			return new JSONObject().put("status", "INVALID_REQUEST").put("results", new JSONArray()).toString();
		}
		Object[] nearest = null;
		double best = Double.MAX_VALUE;
		for (Object[] c : CITIES) {
			double dLat = lat - (Double) c[2];
			double dLng = (lng - (Double) c[3]) * Math.cos(Math.toRadians(lat));
			// Any parsable point, however far away, gets status OK and one of these cities, unlike
			// the real geocoder, which resolves the actual place or answers ZERO_RESULTS.
			if (dLat * dLat + dLng * dLng < best) {
				best = dLat * dLat + dLng * dLng;
				nearest = c;
			}
		}
		String city = (String) nearest[0], province = (String) nearest[1];
		JSONArray components = new JSONArray().put(component(city, city, "locality")).put(component(province, province, "administrative_area_level_1"))
				.put(component("中国", "CN", "country"));
		JSONObject result = new JSONObject().put("address_components", components)
				.put("formatted_address", "中国" + (city.equals(province) ? city : province + city))
				.put("geometry", new JSONObject().put("location", new JSONObject().put("lat", nearest[2]).put("lng", nearest[3])))
				.put("types", new JSONArray().put("locality").put("political"));
		return new JSONObject().put("status", "OK").put("results", new JSONArray().put(result)).toString();
	}

	static JSONObject component(String longName, String shortName, String type) throws JSONException {
		return new JSONObject().put("long_name", longName).put("short_name", shortName).put("types", new JSONArray().put(type).put("political"));
	}
}
