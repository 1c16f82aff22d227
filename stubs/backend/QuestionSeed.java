/*
 * Part of BackendServer, the stand-in for the app's servers (web.drivetest.example,
 * web.drivingapp.example, api.example, web.exam-api.example, feedback.example,
 * feedback-host.example and the maps.google.cn reverse geocoder), reached through the JVM's
 * http.proxyHost/http.proxyPort. Reads what the stand-in serves from the app's own files: the
 * question list (JSON seed files under src/main/assets) and the client version (the manifest's
 * versionCode).
 */
package backend;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

class QuestionSeed {
	/** Every question object (one with "id" and "ques_title") in the .json files under dir, sorted by id. */
	static JSONArray load(File dir) {
		List<JSONObject> found = new ArrayList<>();
		collect(dir, found, 0);
		found.sort((a, b) -> Integer.compare(a.optInt("id"), b.optInt("id")));
		JSONArray questions = new JSONArray();
		for (JSONObject q : found)
			questions.put(q);
		return questions;
	}

	private static void collect(File file, List<JSONObject> found, int depth) {
		if (file.isDirectory() && depth < 4) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children)
					collect(child, found, depth + 1);
			}
		} else if (file.getName().endsWith(".json")) {
			try {
				String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
				JSONArray items = text.startsWith("[") ? new JSONArray(text) : new JSONObject(text).optJSONArray("questions");
				for (int i = 0; items != null && i < items.length(); i++) {
					JSONObject q = items.optJSONObject(i);
					if (q != null && q.has("id") && q.has("ques_title"))
						found.add(q);
				}
			} catch (Exception e) {
				// not a question file
			}
		}
	}

	/** android:versionCode of the manifest, so the app finds itself up to date; "1" if unreadable. */
	static String manifestVersionCode(File manifest) {
		try {
			Matcher m = Pattern.compile("android:versionCode=\"(\\d+)\"").matcher(new String(Files.readAllBytes(manifest.toPath()), StandardCharsets.UTF_8));
			return m.find() ? m.group(1) : "1";
		} catch (Exception e) {
			return "1";
		}
	}
}
