/* Working replacement for Cloud Firestore's document read (not served here): the document is fetched as JSON from the backend at the setting firestore.url (loopback by default). */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class DocumentReference {
    private static final Executor network = Executors.newCachedThreadPool();
    private final String url;

    DocumentReference(String url) {
        this.url = url;
    }

    /** A missing document (404) gives a snapshot that does not exist; other failures fail the task. */
    public Task<DocumentSnapshot> get() {
        return Tasks.call(network, () -> {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() == 404) return new DocumentSnapshot(null);
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                return new DocumentSnapshot(new JSONObject(body.toString(StandardCharsets.UTF_8.name())));
            }
        });
    }
}
