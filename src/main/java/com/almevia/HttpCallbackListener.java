package com.almevia;

/**
 * Receives the answer of an HttpRequest call on the thread that made the request.
 */
public interface HttpCallbackListener {
	void onFinish(String response);

	void onError(String error);
}
