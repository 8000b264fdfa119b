// Stand-in for Firebase's FirebaseException (the Firebase services are not here).
package com.google.firebase;

public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        super(message);
    }
}
