/*
 * Checked exception for HTTP client failures; the message-only constructor passes a null cause.
 */
package com.zalrerio.one_time_pass_demo.httpUitl;

public class HttpClientException extends Exception {
	private static final long serialVersionUID = 1L;

	HttpClientException(String message, Throwable cause) {
		super(message);
		this.initCause(cause);
	}

	HttpClientException(String message) {
		this(message, null);
	}

}
