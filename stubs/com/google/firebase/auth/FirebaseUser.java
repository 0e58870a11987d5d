/* Stand-in for Firebase phone sign-in (a sign-in service, not rebuilt): the "SMS" code is written to the log, and only that code signs in. */
package com.google.firebase.auth;

public class FirebaseUser {
    private final String phoneNumber;

    FirebaseUser(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
