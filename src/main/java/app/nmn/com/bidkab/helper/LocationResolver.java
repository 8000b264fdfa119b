/*
 * Gets the device location from the fused location provider and passes the first fix to a one-shot
 * callback, while mLastLocationLatLng keeps the latest fix. resolveLocation first asks for
 * location permission. If neither the GPS nor the network provider is enabled, it opens the
 * location settings; otherwise it reads the last known location and starts periodic updates. The
 * host activity forwards onRequestPermissionsResult, onStart, onStop and onDestroy, so that a
 * granted permission resumes the request and updates follow the activity's visibility. getInstance
 * returns the most recently constructed resolver until that resolver is destroyed.
 */
package app.nmn.com.bidkab.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;

public class LocationResolver {

    private static final int LOCATION_PERMISSION_REQUEST = 4;
    private static final int LOCATION_SETTINGS_REQUEST = 5;

    /**
     * Each constructor overwrites this, so getInstance returns the newest resolver; only that
     * instance's onDestroy clears it.
     */
    private static LocationResolver mInstance = null;

    /**
     * Null until the first fix, then updated on every fix, including fixes after the callback has
     * already fired.
     */
    public LatLng mLastLocationLatLng;

    private Activity activity;
    private FusedLocationProviderClient fusedLocationClient;
    private OnLocationResolved onLocationResolved;
    private boolean updatesStarted = false;

    /**
     * Receives periodic updates on the main looper. Each location in a batch goes through
     * locationFound, so mLastLocationLatLng ends at the batch's last location.
     */
    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            if (locationResult == null) {
                return;
            }
            for (Location location : locationResult.getLocations()) {
                locationFound(location);
            }
        }
    };

    public LocationResolver(Activity activity) {
        this.activity = activity;
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity);
        mInstance = this;
    }

    public static LocationResolver getInstance() {
        return mInstance;
    }

    public void resolveLocation(Activity activity, OnLocationResolved onLocationResolved) {
        // Both values are stored before any early return, so onRequestPermissionsResult can resume
        // with the same activity and callback.
        this.activity = activity;
        this.onLocationResolved = onLocationResolved;
        if (!permissionGranted()) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_REQUEST);
            return;
        }
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            // The callback stays pending here. If the host forwards onStart after the settings
            // screen closes, the updates started there can still deliver it.
            activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), LOCATION_SETTINGS_REQUEST);
            return;
        }
        // A cached last location answers at once when present. A null result is ignored, and the
        // updates started below supply the fix instead.
        fusedLocationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                if (location != null) {
                    locationFound(location);
                }
            }
        });
        startLocationUpdates();
    }

    private void locationFound(Location location) {
        mLastLocationLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        // The callback is cleared after one call, so later fixes only refresh mLastLocationLatLng.
        if (onLocationResolved != null) {
            onLocationResolved.onLocationResolved(location);
            onLocationResolved = null;
        }
    }

    private boolean permissionGranted() {
        // A grant of either fine or coarse location is enough.
        return ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void startLocationUpdates() {
        // updatesStarted keeps the callback from being registered twice when both resolveLocation
        // and onStart call this.
        if (updatesStarted || !permissionGranted()) {
            return;
        }
        LocationRequest locationRequest = LocationRequest.create();
        // Updates arrive about every 10 s and no faster than every 5 s, at balanced power
        // accuracy.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
        updatesStarted = true;
    }

    private void stopLocationUpdates() {
        if (updatesStarted) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
            updatesStarted = false;
        }
    }

    public void onStart() {
        startLocationUpdates();
    }

    public void onStop() {
        stopLocationUpdates();
    }

    public void onDestroy() {
        stopLocationUpdates();
        // The static reference is cleared only if a newer resolver has not already replaced it.
        if (mInstance == this) {
            mInstance = null;
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != LOCATION_PERMISSION_REQUEST) {
            return;
        }
        // Only the first result is checked. On a grant, resolveLocation runs again with the stored
        // activity and callback; on a denial or an empty result, the pending callback gets null
        // once.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            resolveLocation(activity, onLocationResolved);
        } else if (onLocationResolved != null) {
            onLocationResolved.onLocationResolved(null);
            onLocationResolved = null;
        }
    }

    public interface OnLocationResolved {
        void onLocationResolved(Location location);
    }
}
