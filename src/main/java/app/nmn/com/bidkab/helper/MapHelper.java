/*
 * Static map utilities. They render Drawables into bitmaps for marker icons, estimate the distance
 * in miles between two coordinates, and request driving routes from the Google Directions service,
 * drawing each route leg as a polyline on a GoogleMap. An instance only holds marker pixel sizes
 * read from dimension resources.
 */
package app.nmn.com.bidkab.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import app.nmn.com.bidkab.R;

import com.akexorcist.googledirection.DirectionCallback;
import com.akexorcist.googledirection.GoogleDirection;
import com.akexorcist.googledirection.model.Direction;
import com.akexorcist.googledirection.model.Leg;
import com.akexorcist.googledirection.model.Route;
import com.akexorcist.googledirection.util.DirectionConverter;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

public class MapHelper {
    //marker default size
    public int markerWidth = 0;
    public int markerHeight = 0;

    //marker a b size
    public int markerWidthAB = 0;
    public int markerHeightAB = 0;

    /**
     * getDimension returns pixels for the current density as a float, and the int cast truncates,
     * so 40.5 becomes 40. Both pairs read the same two resources, so the AB sizes start equal to
     * the default sizes.
     */
    public MapHelper(Context context) {
        markerHeight = (int) context.getResources().getDimension(R.dimen.marker_height);
        markerHeightAB = (int) context.getResources().getDimension(R.dimen.marker_height);
        markerWidth = (int) context.getResources().getDimension(R.dimen.marker_width);
        markerWidthAB = (int) context.getResources().getDimension(R.dimen.marker_width);
    }

    /**
     * Draws the drawable at width by height pixels into a new ARGB_8888 bitmap and wraps it as a
     * marker icon. setBounds changes the bounds of the drawable that was passed in, and that
     * change stays on the object.
     */
    public static BitmapDescriptor getMarkerIconFromDrawable(Drawable drawable, int width, int height) {
        Canvas canvas = new Canvas();
        // createBitmap throws IllegalArgumentException when width or height is zero or negative,
        // for example when a marker size resolves to 0.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Same steps and same result as getMarkerIconFromDrawable.
     */
    public static BitmapDescriptor markerIconFromDrawable(Drawable drawable, int width, int height) {
        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Spherical law of cosines: cos c = sin φ1 sin φ2 + cos φ1 cos φ2 cos Δλ. The angle c in
     * degrees times 60 gives nautical miles, and times 1.1515 gives statute miles. Example: from
     * (0,0) to (0,1) the sum is cos 1°, acos gives 1°, which is 60 nautical miles or 69.09 miles.
     */
    public static double getDistance(LatLng lastLatlng, LatLng currentLatlng) {
        double distance = 0.0;
        double theta = lastLatlng.longitude - currentLatlng.longitude;
        distance = (Math.sin(deg2rad(lastLatlng.latitude))
                * Math.sin(deg2rad(currentLatlng.latitude))
                + Math.cos(deg2rad(lastLatlng.latitude))
                * Math.cos(deg2rad(currentLatlng.latitude))
                * Math.cos(deg2rad(theta)));
        // Rounding can give a cosine just above 1 for the same point, where acos is NaN.
        distance = Math.acos(Math.min(distance, 1.0));
        // Converting back to degrees is needed because one degree of arc is 60 nautical miles.
        distance = rad2deg(distance);
        distance = distance * 60 * 1.1515;
        return distance;
    }

    private static double deg2rad(double d) {
        return (d * Math.PI / 180.0);
    }

    private static double rad2deg(double d) {
        return (d * 180.0 / Math.PI);
    }

    /**
     * Returns at once; the polylines are added later, when the Directions response arrives. The
     * request uses the places_key string resource as its server key. On failure the stack trace is
     * printed and nothing is drawn.
     */
    public static void drawTourRoad(final LatLng lastLatlng, LatLng currentLatlng, final Context context, final GoogleMap gmap) {
        GoogleDirection.withServerKey(context.getString(R.string.places_key))
                .from(lastLatlng)
                .to(currentLatlng)
                .execute(new DirectionCallback() {
                    @Override
                    public void onDirectionSuccess(Direction direction, String rawBody) {
                        // Every route and every leg in the response is drawn, so a response with
                        // several routes yields overlapping lines.
                        for (int count = 0; count < direction.getRouteList().size(); count++) {
                            Route route = direction.getRouteList().get(count);
                            for (int i = 0; i < route.getLegList().size(); i++) {
                                Leg leg = route.getLegList().get(i);
                                ArrayList<LatLng> directionPositionList = leg.getDirectionPoint();
                                PolylineOptions polylineOptions = DirectionConverter.createPolyline(context, directionPositionList, 5, Color.parseColor("#2A398B"));
                                gmap.addPolyline(polylineOptions);
                            }
                        }
                    }

                    @Override
                    public void onDirectionFailure(Throwable t) {
                        t.printStackTrace();
                    }
                });
    }

    /**
     * Identical to drawTourRoad except that the lines are drawn in #228B22.
     */
    public static void drawTourGreenRoad(LatLng lastLatlng, LatLng currentLatlng, final Context context, final GoogleMap gmap) {
        GoogleDirection.withServerKey(context.getString(R.string.places_key))
                .from(lastLatlng)
                .to(currentLatlng)
                .execute(new DirectionCallback() {
                    @Override
                    public void onDirectionSuccess(Direction direction, String rawBody) {
                        for (int count = 0; count < direction.getRouteList().size(); count++) {
                            Route route = direction.getRouteList().get(count);
                            for (int i = 0; i < route.getLegList().size(); i++) {
                                Leg leg = route.getLegList().get(i);
                                ArrayList<LatLng> directionPositionList = leg.getDirectionPoint();
                                PolylineOptions polylineOptions = DirectionConverter.createPolyline(context, directionPositionList, 5, Color.parseColor("#228B22"));
                                gmap.addPolyline(polylineOptions);
                            }
                        }
                    }

                    @Override
                    public void onDirectionFailure(Throwable t) {
                        t.printStackTrace();
                    }
                });
    }

}
