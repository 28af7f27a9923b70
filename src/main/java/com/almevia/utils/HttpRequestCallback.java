/*
 * Receives a doPostAsyn outcome: body text on success, otherwise an error message.
 */
package com.almevia.utils;

public interface HttpRequestCallback {
    void onSuccess(String result);

    void onError(String e);
}
