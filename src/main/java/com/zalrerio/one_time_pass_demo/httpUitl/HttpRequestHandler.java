/*
 * Override onRequest to act on the connection; the default does nothing.
 */
package com.zalrerio.one_time_pass_demo.httpUitl;

import java.net.HttpURLConnection;

public class HttpRequestHandler {

	public void onRequest(HttpURLConnection conn) throws Exception {

	}

}
