/*
 * Stand-in for the autobahn WebSocket library's WebSocketException (not served by a
 * registry): the failure that WebSocketConnection.connect reports.
 */
package de.tavendo.autobahn;

public class WebSocketException extends Exception {
	private static final long serialVersionUID = 1L;

	public WebSocketException(String message, Throwable cause) {
		super(message, cause);
	}
}
