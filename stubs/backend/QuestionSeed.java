/*
 * Part of BackendServer, the stand-in for the app's servers (web.drivetest.example,
 * web.drivingapp.example, api.example, web.exam-api.example, feedback.example,
 * feedback-host.example and the maps.google.cn reverse geocoder), reached through the JVM's
 * http.proxyHost/http.proxyPort. Reads what the stand-in serves from the app's own files: the
 * question list (a JSON file in the format of src/main/assets/seed/questions.json) and the client
 * version (the manifest's versionCode).
 */
package backend;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class QuestionSeed {
	/** The "questions" array of a file in the seed's format ({"chapters":[...],"questions":[...]}). */
	static JSONArray load(File file) throws IOException {
		try {
			return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getJSONArray("questions");
		} catch (JSONException e) {
			throw new IOException("not a question file: " + file, e);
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
