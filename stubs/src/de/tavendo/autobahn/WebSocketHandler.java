/*
 * Stand-in for the autobahn WebSocket library's WebSocketHandler (not served by a registry):
 * the callbacks of a WebSocketConnection, each a no-op until overridden.
 */
package de.tavendo.autobahn;

public class WebSocketHandler {

	public void onOpen() {
	}

	public void onTextMessage(String payload) {
	}

	public void onClose(int code, String reason) {
	}
}
