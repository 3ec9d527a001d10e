package com.galvotia.tufing;

/**
 * The one place that reads the server setting: the system property tufing.server (for example
 * http://127.0.0.1:8765), when set, replaces the scheme and host of each server URL.
 */
public class Server {
	public static String url(String url) {
		String server = System.getProperty("tufing.server");
		if (server == null) {
			return url;
		}
		return server + url.replaceFirst("^[a-zA-Z]+://[^/?]+", "");
	}
}
