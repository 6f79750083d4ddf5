package com.zalrerio.one_time_pass_demo.httpUitl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

/**
 * A reply read from an HttpURLConnection. The status code is read when the reply arrives; the
 * body is read from the connection on demand, from the error stream for a status of 400 or more.
 */
public class HttpResponse {
	private final HttpURLConnection conn;
	private final int statusCode;

	HttpResponse(HttpURLConnection conn) throws IOException {
		this.conn = conn;
		this.statusCode = conn.getResponseCode();
	}

	public int getStatusCode() {
		return statusCode;
	}

	public InputStream getPayload() throws IOException {
		return statusCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
	}

	/**
	 * Appends the body, decoded as UTF-8, to sb. A reply without a body appends nothing.
	 */
	public void read(StringBuilder sb) throws IOException {
		InputStream is = getPayload();
		if (is == null) {
			return;
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		try {
			char[] buf = new char[1024];
			int n;
			while ((n = reader.read(buf)) != -1) {
				sb.append(buf, 0, n);
			}
		} finally {
			reader.close();
		}
	}

	@Override
	public String toString() {
		return "HttpResponse{" + conn.getRequestMethod() + " " + conn.getURL() + " -> " + statusCode + "}";
	}
}
