/*
 * Callback defaults: onTimeout throws HttpClientException("Timeout"), and onResponse ignores the
 * response.
 */
package com.zalrerio.one_time_pass_demo.httpUitl;

public class HttpResponseHandler {

	public void onTimeout() throws Exception {
		throw new HttpClientException("Timeout");
	}

	public void onResponse(HttpResponse response) throws Exception {

	}

}
