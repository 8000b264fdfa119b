// Stand-in for Firebase Auth's AuthResult (the sign-in service is not here; see PhoneAuthProvider).
package com.google.firebase.auth;

public class AuthResult {
    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return user;
    }
}
