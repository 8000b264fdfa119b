// Stand-in for the Google Places SDK's Places (Google's places service is not here; addresses are looked up with android.location.Geocoder).
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {
    private static String apiKey;

    public static void initialize(Context context, String key) {
        apiKey = key;
    }

    public static boolean isInitialized() {
        return apiKey != null;
    }
}
