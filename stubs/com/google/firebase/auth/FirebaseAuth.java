/* Stand-in for Firebase phone sign-in (a sign-in service, not rebuilt): the "SMS" code is written to the log, and only that code signs in. */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Succeeds only with the code sent for that verification id; the user then has that phone number. */
    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String phone = PhoneAuthProvider.getInstance().phoneFor(credential);
        if (phone == null) return Tasks.forException(new FirebaseException("The SMS verification code is invalid."));
        FirebaseUser user = new FirebaseUser(phone);
        currentUser = user;
        return Tasks.forResult(() -> user);
    }

    public void signOut() {
        currentUser = null;
    }
}
