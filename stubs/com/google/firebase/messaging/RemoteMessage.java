/*
 * Stand-in for Firebase Cloud Messaging, which can't be had here: a push message built by the
 * host from a Bundle; "from" is the sender, every other string entry is the data.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<String, String>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (!key.equals("from") && value instanceof String) {
                data.put(key, (String) value);
            }
        }
        return data;
    }
}
