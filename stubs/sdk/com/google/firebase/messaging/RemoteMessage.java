// Stand-in for Firebase's RemoteMessage, so the app builds and runs here; built from the Bundle a
// push arrives as. Keys: "from" -> getFrom(); "gcm.notification.title" / "gcm.notification.body"
// (or "gcm.n.title" / "gcm.n.body") -> getNotification(), which is null when neither is present;
// every other key not starting with "gcm." or "google." (and not "from", "collapse_key",
// "message_type") -> getData().
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle == null ? new Bundle() : bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            if (key.startsWith("gcm.") || key.startsWith("google.") || key.equals("from")
                    || key.equals("collapse_key") || key.equals("message_type")) {
                continue;
            }
            String value = bundle.getString(key);
            if (value != null) {
                data.put(key, value);
            }
        }
        return data;
    }

    public Notification getNotification() {
        String title = value("title");
        String body = value("body");
        if (title == null && body == null) {
            return null;
        }
        return new Notification(title, body);
    }

    private String value(String name) {
        String v = bundle.getString("gcm.notification." + name);
        return v != null ? v : bundle.getString("gcm.n." + name);
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
