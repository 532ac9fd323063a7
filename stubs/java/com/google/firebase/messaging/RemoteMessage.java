// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging.RemoteMessage): a push message
// read from the extras it arrives with: "from" is the sender, and every other string extra, except
// the transport's own "google."/"gcm." keys and "collapse_key", is the data payload.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RemoteMessage {
    private final String from;
    private final Map<String, String> data;

    public RemoteMessage(Bundle extras) {
        Map<String, String> payload = new LinkedHashMap<>();
        String sender = null;
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if ("from".equals(key)) {
                    sender = value == null ? null : value.toString();
                } else if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                        && !"collapse_key".equals(key)) {
                    payload.put(key, (String) value);
                }
            }
        }
        from = sender;
        data = Collections.unmodifiableMap(payload);
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }
}
