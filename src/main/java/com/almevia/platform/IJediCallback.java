package com.almevia.platform;

/**
 * Receives the platform's login result: status 1, the uid and the token.
 */
public interface IJediCallback {
	void callback(int status, String param1, String param2);
}
