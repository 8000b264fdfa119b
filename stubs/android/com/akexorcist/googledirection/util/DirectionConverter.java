// Stand-in for GoogleDirection's DirectionConverter (Google's directions service is not here): the points as a polyline, width in dp.
package com.akexorcist.googledirection.util;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

public class DirectionConverter {
    public static PolylineOptions createPolyline(Context context, ArrayList<LatLng> locationList, int width, int color) {
        return new PolylineOptions().addAll(locationList).width(width * context.getResources().getDisplayMetrics().density).color(color);
    }
}
