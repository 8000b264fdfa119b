// Stand-in for Firebase Auth's FirebaseAuth (the sign-in service is not here): signs in when the code matches the one PhoneAuthProvider sent for that verification.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String[] sent = PhoneAuthProvider.sent.get(credential.verificationId);
        if (sent == null || !sent[1].equals(credential.smsCode)) {
            return Tasks.forException(new FirebaseException("The sms verification code is invalid"));
        }
        return Tasks.forResult(new AuthResult(new FirebaseUser(sent[0])));
    }
}
