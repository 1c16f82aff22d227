/*
 * UTF-8 URL encoding and decoding helpers that return the input unchanged on any failure, plus a
 * blocking form POST that returns the whole reply as text.
 */
package com.solnero.utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

/** URL encoding (UTF-8) of form values and of the server's encoded replies. */
public class UrlUtils {
	public static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	public static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	public static String decodeInfo(String s) {
		return decode(s);
	}

	/** POSTs the form body (values already encoded) and returns the whole reply, read as UTF-8. */
	public static String post(String url, String body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.setRequestMethod("POST");
		connection.setUseCaches(false);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		connection.connect();
		DataOutputStream writer = new DataOutputStream(connection.getOutputStream());
		// writeBytes keeps only the low byte of each char, so the body must already be ASCII, as
		// encoded form values are.
		writer.writeBytes(body);
		writer.flush();
		writer.close();
		// For an error status, getInputStream throws, and the IOException reaches the caller.
		BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
		String data = "";
		String line;
		while ((line = reader.readLine()) != null) {
			// Each line gets a "\n" appended, so a reply of "a\r\nb" comes back as "a\nb\n".
			data += line + "\n";
		}
		reader.close();
		return data;
	}
}
