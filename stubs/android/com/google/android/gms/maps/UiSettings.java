// Stand-in for Play services maps' UiSettings: the stand-in MapView draws no location button, compass or toolbar, so there is nothing to switch.
package com.google.android.gms.maps;

public final class UiSettings {
    public void setMyLocationButtonEnabled(boolean enabled) {}
    public void setCompassEnabled(boolean enabled) {}
    public void setMapToolbarEnabled(boolean enabled) {}
}
