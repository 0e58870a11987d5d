/* Working replacement for Cloud Firestore's document read (not served here): the document is fetched as JSON from the backend at the setting firestore.url (loopback by default). */
package com.google.firebase.firestore;

public class FirebaseFirestore {
    private static final FirebaseFirestore instance = new FirebaseFirestore();

    public static FirebaseFirestore getInstance() {
        return instance;
    }

    public DocumentReference document(String path) {
        return new DocumentReference(System.getProperty("firestore.url", "http://127.0.0.1:8480/firestore/") + path);
    }
}
