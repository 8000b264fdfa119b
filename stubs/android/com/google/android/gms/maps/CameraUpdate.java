// Stand-in for Play services maps' CameraUpdate (Google's map renderer is not here): a new target, and a new zoom or none.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    private final LatLng target;
    private final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition apply(CameraPosition camera) {
        return new CameraPosition(target, zoom == null ? camera.zoom : Math.max(2f, Math.min(21f, zoom)));
    }
}
