/* Working replacement for Cloud Firestore's document read (not served here): the document is fetched as JSON from the backend at the setting firestore.url (loopback by default). */
package com.google.firebase.firestore;

import org.json.JSONObject;

public class DocumentSnapshot {
    private final JSONObject data;

    DocumentSnapshot(JSONObject data) {
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getString(String field) {
        Object value = data.opt(field);
        return value instanceof String ? (String) value : null;
    }

    public Boolean getBoolean(String field) {
        Object value = data.opt(field);
        return value instanceof Boolean ? (Boolean) value : null;
    }
}
