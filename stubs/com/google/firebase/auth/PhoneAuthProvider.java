/* Stand-in for Firebase phone sign-in (a sign-in service, not rebuilt): the "SMS" code is written to the log, and only that code signs in. */
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    private static final PhoneAuthProvider instance = new PhoneAuthProvider();
    private final Map<String, String[]> sent = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    public static PhoneAuthProvider getInstance() {
        return instance;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        verifyPhoneNumber(phoneNumber, timeout, unit, activity, callbacks, null);
    }

    /** Sends a new six-digit code for an E.164 number (the SMS is the log line), or fails for another format. */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks, ForceResendingToken token) {
        Handler main = new Handler(Looper.getMainLooper());
        if (!phoneNumber.matches("\\+[1-9][0-9]{6,14}")) {
            main.post(() -> callbacks.onVerificationFailed(new FirebaseException("The format of the phone number provided is incorrect.")));
            return;
        }
        // The timeout, activity and resend token are ignored here, and onVerificationCompleted is
        // never called, whereas Firebase uses the timeout for automatic SMS retrieval and can
        // complete verification without the user entering the code.
        String code = String.format("%06d", random.nextInt(1000000));
        String verificationId = UUID.randomUUID().toString();
        sent.put(verificationId, new String[]{phoneNumber, code});
        Log.i("PhoneAuth", "SMS to " + phoneNumber + ": your verification code is " + code);
        main.post(() -> callbacks.onCodeSent(verificationId, new ForceResendingToken()));
    }

    String phoneFor(PhoneAuthCredential credential) {
        String[] sms = credential.verificationId == null ? null : sent.get(credential.verificationId);
        return sms != null && sms[1].equals(credential.getSmsCode()) ? sms[0] : null;
    }

    public static class ForceResendingToken {
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }
}
