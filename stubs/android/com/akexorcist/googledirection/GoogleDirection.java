// Stand-in for the GoogleDirection library (Google's directions service is not here): the route is the straight leg from origin to destination, delivered later on the main looper (no raw body).
package com.akexorcist.googledirection;

import android.os.Handler;
import android.os.Looper;

import com.akexorcist.googledirection.model.Direction;
import com.akexorcist.googledirection.model.Leg;
import com.akexorcist.googledirection.model.Route;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class GoogleDirection {
    private LatLng origin;
    private LatLng destination;

    public static GoogleDirection withServerKey(String key) {
        return new GoogleDirection();
    }

    public GoogleDirection from(LatLng latLng) {
        origin = latLng;
        return this;
    }

    public GoogleDirection to(LatLng latLng) {
        destination = latLng;
        return this;
    }

    public void execute(final DirectionCallback callback) {
        final LatLng from = origin, to = destination;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (from == null || to == null) {
                callback.onDirectionFailure(new IllegalArgumentException("origin and destination are required"));
            } else {
                Leg leg = new Leg(new ArrayList<>(Arrays.asList(from, to)));
                callback.onDirectionSuccess(new Direction(Collections.singletonList(new Route(Collections.singletonList(leg)))), null);
            }
        });
    }
}
