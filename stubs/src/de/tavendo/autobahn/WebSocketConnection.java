/*
 * Stand-in for the autobahn WebSocket library's WebSocketConnection (not served by a
 * registry). It hands the connection on to Java-WebSocket's WebSocketClient and reports its
 * events to a WebSocketHandler.
 */
package de.tavendo.autobahn;

import java.net.URI;
import java.net.URISyntaxException;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class WebSocketConnection {
	private WebSocketClient client;

	public void connect(String wsUri, final WebSocketHandler handler) throws WebSocketException {
		try {
			client = new WebSocketClient(new URI(wsUri)) {
				@Override
				public void onOpen(ServerHandshake handshake) {
					handler.onOpen();
				}

				@Override
				public void onMessage(String message) {
					handler.onTextMessage(message);
				}

				@Override
				public void onClose(int code, String reason, boolean remote) {
					handler.onClose(code, reason);
				}

				@Override
				public void onError(Exception ex) {
					// Java-WebSocket follows a failed connection with onClose, which reports it.
				}
			};
		} catch (URISyntaxException e) {
			throw new WebSocketException("Bad WebSocket address " + wsUri, e);
		}
		client.connect();
	}

	public void sendTextMessage(String payload) {
		client.send(payload);
	}
}
