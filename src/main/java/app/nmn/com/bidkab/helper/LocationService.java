/*
 * Runs as a started, unbound service that tracks the device location through the fused location
 * provider and republishes it. On creation it stores itself as the static instance, opens the
 * "ARZANTAKSI" preferences, takes the application's socket, asks for the last known fix and then
 * subscribes to periodic updates. Each fix replaces mLastLocation and mLastLocationLatLng. A
 * Handler-driven runnable reads the newest fix, broadcasts it as a LOCATION_CHANGED intent, emits
 * it as "user_position" over the socket and then reposts itself. onDestroy cancels both the
 * runnable and the location updates.
 */
package app.nmn.com.bidkab.helper;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import app.nmn.com.bidkab.MyApplication;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;

import io.socket.client.Socket;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationService extends Service {

    /**
     * Intent action for the broadcast; receivers read the coordinates as double extras under
     * LOCATION_LAT and LOCATION_LNG.
     */
    public static final String LOCATION_CHANGED = "location_changed";
    public static final String LOCATION_LAT = "lat";
    public static final String LOCATION_LNG = "lng";

    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Newest fix from either the last-known lookup or an update; each run of the runnable reads it
     * afresh, so it sends the latest fix and not the one that started the loop.
     */
    private Location mLastLocation;

    /**
     * Milliseconds between emissions: 30000 is 30 seconds, against 10-second updates, so several
     * fixes can arrive between sends and only the newest is sent.
     */
    private int userPositionDelay = 30000;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the service, so
     * the runnable runs on that thread.
     */
    private Handler userPositionHandler = new Handler();
    private Runnable userPositionRunnable;
    private LocationCallback locationCallback;

    public Socket mSocket;

    private SharedPreferences sharedPreferences;

    /**
     * Set in onCreate, so getInstance returns null until the service has first been created.
     */
    private static LocationService mInstance = null;

    public LatLng mLastLocationLatLng;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        Log.i("qqqqqqq1","CALLED1");
        // Only the "token" entry is read from these preferences, to fill the socket payload.
        sharedPreferences = getSharedPreferences("ARZANTAKSI", MODE_PRIVATE);
        mSocket = MyApplication.getInstance().mSocket;
        // This must run first because it assigns fusedLocationClient, which startLocationUpdates
        // and onDestroy dereference.
        getLastKnownLocation();
        startLocationUpdates();
    }

    private void startLocationUpdates() {
        LocationRequest locationRequest = LocationRequest.create();
        // preferred update interval
        locationRequest.setInterval(10000);
        // fastest accepted update interval
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }
                // One result can hold several batched locations; each overwrites the stored fix in
                // turn, so the last one in the list is kept.
                for (Location location : locationResult.getLocations()) {
                    Log.i("SERVVVV","UPD");
                    mLastLocation = location;
                    mLastLocationLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                    // The first update starts the emission loop only if the last-known lookup has
                    // not already started it; later updates just refresh the stored fix.
                    if (userPositionRunnable == null) {
                        sendUserPosition();
                    }

                }
            }
        };

        // Without fine or coarse permission the callback is built but never registered, and
        // nothing retries, so the service keeps running with no updates.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // A null Looper delivers results on the calling thread's Looper, which here is the thread
        // running onCreate.
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
    }

    public static LocationService getInstance() {
        return mInstance;
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After killing the service, the system does not recreate it on its own.
        return android.app.Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending emission and the updates so nothing is broadcast or emitted after destroy.
        if (userPositionRunnable != null) {
            userPositionHandler.removeCallbacks(userPositionRunnable);
        }
        if (locationCallback != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
    }

    private void sendUserPosition() {
        userPositionRunnable = new Runnable() {
            @Override
            public void run() {
                if (mLastLocation != null) {
                    Intent intent = new Intent(LOCATION_CHANGED);
                    intent.putExtra(LOCATION_LAT, mLastLocation.getLatitude());
                    intent.putExtra(LOCATION_LNG, mLastLocation.getLongitude());
                    sendBroadcast(intent);
                    try {
                        JSONObject jsonObject = new JSONObject();

                        // The payload differs from the broadcast: it uses the key "lon" instead of
                        // "lng", sends the coordinates as strings, and sends "noval" when no token
                        // is stored.
                        jsonObject.put("token", sharedPreferences.getString("token","noval"));
                        jsonObject.put("lat", String.valueOf(mLastLocation.getLatitude()));
                        jsonObject.put("lon", String.valueOf(mLastLocation.getLongitude()));

                        mSocket.emit("user_position", jsonObject.toString());
                        Log.i("USER_POS",mLastLocation.getLatitude() + ", " + mLastLocation.getLongitude());
                        // The repost sits inside the try block, so a JSONException stops the loop
                        // and no later run is scheduled.
                        userPositionHandler.postDelayed(userPositionRunnable, userPositionDelay);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // A delay of 0 sends the first broadcast and emission on the next Handler turn instead of
        // after 30 seconds.
        userPositionHandler.postDelayed(userPositionRunnable, 0);
    }

    public void getLastKnownLocation() {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // Same permission gate as startLocationUpdates; the client is created before the gate so
        // that later calls never see a null field.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        fusedLocationClient.getLastLocation()
                .addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // last known location received
                        if (location != null) {
                            Log.i("SDSDSDSD", location.getLatitude() + " " + location.getLongitude());
                            mLastLocation = location;
                            mLastLocationLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                            sendUserPosition();
                        }
                    }
                });
    }
}
