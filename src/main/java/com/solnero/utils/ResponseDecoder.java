package com.solnero.utils;

/** Decodes a reply that the server sends URL-encoded. */
public class ResponseDecoder {
	public static String decode(String s) {
		return UrlUtils.decode(s);
	}
}
