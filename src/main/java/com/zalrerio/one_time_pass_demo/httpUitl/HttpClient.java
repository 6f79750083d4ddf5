/*
 * Builds a request step by step, each setter returning this, and sends it in execute. After
 * checking for an active network, it opens a connection with 15-second connect and read timeouts,
 * the form Content-Type and the given headers, writes the encoded params as the body and wraps the
 * reply in HttpResponse. Fields keep their values between calls, so a reused client sends the
 * earlier params and headers unless they are replaced.
 */
package com.zalrerio.one_time_pass_demo.httpUitl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * Sends one form-encoded request: post(url) or put(url), then params, headers and execute.
 * The request handler sees the connection before it is sent; the response handler sees each
 * reply and turns a timeout into a failure.
 */
public class HttpClient {
	private static final int TIMEOUT_MILLIS = 15000;

	private final Context context;
	private String method;
	private String url;
	private Map<String, String> params;
	private Map<String, List<String>> headers;
	private final HttpRequestHandler requestHandler = new HttpRequestHandler();
	private final HttpResponseHandler responseHandler = new HttpResponseHandler();

	public HttpClient(Context context) {
		this.context = context;
	}

	public HttpClient post(String url) {
		this.method = "POST";
		this.url = url;
		return this;
	}

	public HttpClient put(String url) {
		this.method = "PUT";
		this.url = url;
		return this;
	}

	public HttpClient params(Map<String, String> params) {
		this.params = params;
		return this;
	}

	public HttpClient headers(Map<String, List<String>> headers) {
		this.headers = headers;
		return this;
	}

	/**
	 * post or put must be called first, as they set the method and URL. HttpResponse reads the
	 * status code, which waits for the reply.
	 */
	public HttpResponse execute() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			throw new HttpClientException("No network");
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		conn.setConnectTimeout(TIMEOUT_MILLIS);
		conn.setReadTimeout(TIMEOUT_MILLIS);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		if (headers != null) {
			for (Map.Entry<String, List<String>> header : headers.entrySet()) {
				// addRequestProperty keeps earlier values, so a header with two values is sent
				// twice rather than overwritten.
				for (String value : header.getValue()) {
					conn.addRequestProperty(header.getKey(), value);
				}
			}
		}
		requestHandler.onRequest(conn);
		try {
			// The body is always written, even an empty one when params is null.
			conn.setDoOutput(true);
			OutputStream os = conn.getOutputStream();
			os.write(encode(params).getBytes("UTF-8"));
			os.close();
			HttpResponse response = new HttpResponse(conn);
			responseHandler.onResponse(response);
			return response;
		} catch (SocketTimeoutException e) {
			responseHandler.onTimeout();
			throw e;
		} catch (IOException e) {
			throw new HttpClientException("Request to " + url + " failed", e);
		}
	}

	private static String encode(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Pairs follow the map's iteration order, and a null value gives "key=": {a="x y",
				// b=null} encodes as "a=x+y&b=".
				sb.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=');
				if (param.getValue() != null) {
					sb.append(URLEncoder.encode(param.getValue(), "UTF-8"));
				}
			}
		}
		return sb.toString();
	}
}
