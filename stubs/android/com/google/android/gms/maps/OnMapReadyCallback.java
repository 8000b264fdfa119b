// Stand-in for Play services maps' OnMapReadyCallback: the Play services host and Google's map renderer are not here.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
