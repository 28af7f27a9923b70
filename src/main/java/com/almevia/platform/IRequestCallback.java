package com.almevia.platform;

import org.json.JSONException;

/**
 * Receives a platform server answer: the whole JSON object on success, the message otherwise.
 */
public interface IRequestCallback {
	void onSuccess(Object result) throws JSONException;

	void onError(String errorMsg);
}
