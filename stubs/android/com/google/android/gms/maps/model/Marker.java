// Stand-in for Play services maps' Marker (the maps library is replaced, see MapView): a marker kept in its GoogleMap's list.
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.List;

public final class Marker {
    private final LatLng position;
    private final String title;
    private BitmapDescriptor icon;
    private final List<Marker> owner;
    private final View view;

    public Marker(MarkerOptions options, List<Marker> owner, View view) {
        position = options.getPosition();
        icon = options.getIcon();
        title = options.getTitle();
        this.owner = owner;
        this.view = view;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor descriptor) {
        icon = descriptor;
        view.invalidate();
    }

    public void remove() {
        owner.remove(this);
        view.invalidate();
    }
}
