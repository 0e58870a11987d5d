/* Stand-in for Firebase phone sign-in (a sign-in service, not rebuilt): the "SMS" code is written to the log, and only that code signs in. */
package com.google.firebase.auth;

public class PhoneAuthCredential {
    final String verificationId;
    private final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }

    public String getSmsCode() {
        return smsCode;
    }
}
