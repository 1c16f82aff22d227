package com.solnero.utils;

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
}
