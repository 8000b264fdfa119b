// Stand-in for Firebase's FirebaseApp (the Firebase services are not here; the stand-ins in auth/ and messaging/ need no setup).
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    public static FirebaseApp initializeApp(Context context) {
        return new FirebaseApp();
    }
}
