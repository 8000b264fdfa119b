// Stand-in for Firebase Auth's PhoneAuthProvider (the sign-in and SMS services are not here): each verification gets a random code, written to the log in place of the SMS.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    private static final PhoneAuthProvider instance = new PhoneAuthProvider();
    static final Map<String, String[]> sent = new HashMap<>();

    public static PhoneAuthProvider getInstance() {
        return instance;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /**
     * Timeout, unit and activity are ignored in this stub, and onVerificationCompleted never
     * fires, unlike Firebase, which can verify by auto-retrieval.
     */
    public void verifyPhoneNumber(final String phoneNumber, long timeout, TimeUnit unit, Activity activity, final OnVerificationStateChangedCallbacks callbacks) {
        Handler handler = new Handler(Looper.getMainLooper());
        if (!phoneNumber.matches("\\+[0-9]{8,15}")) {
            handler.post(() -> callbacks.onVerificationFailed(new FirebaseException("Invalid phone number " + phoneNumber)));
            return;
        }
        final String verificationId = UUID.randomUUID().toString();
        String code = String.format("%06d", new SecureRandom().nextInt(1000000));
        sent.put(verificationId, new String[]{phoneNumber, code});
        // The code is only written to the log in this stub, while Firebase sends it by SMS.
        Log.i("PhoneAuthProvider", "SMS to " + phoneNumber + ": " + code);
        handler.post(() -> callbacks.onCodeSent(verificationId, new ForceResendingToken()));
    }

    public static class ForceResendingToken {
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {}
    }
}
