// Stand-in for Play services location's LocationCallback (the Play services host is not here; see FusedLocationProviderClient).
package com.google.android.gms.location;

public class LocationCallback {
    public void onLocationResult(LocationResult result) {}
}
