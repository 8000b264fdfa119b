/*
 * Shows one driver order on a map: a pickup marker with the camera centred on it, a destination
 * marker, a route between the two, and a moving marker for the driver with a route from there to
 * the pickup. The order arrives as a serialized "order" extra. Driver positions come from
 * "location_changed" broadcasts, handled by a receiver registered in onCreate and unregistered in
 * onDestroy. onMapReady seeds the driver marker from LocationService's last known location. The
 * receiver does nothing until onMapReady has stored googleMap, because it checks that field for
 * null.
 */
package app.nmn.com.bidkab.driver.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.driver.bean.DriverOrder;
import app.nmn.com.bidkab.helper.LocationService;
import app.nmn.com.bidkab.helper.MapHelper;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapActivity extends AppCompatActivity implements OnMapReadyCallback {

    private MapView mapView;
    private GoogleMap googleMap;
    private DriverOrder driverOrder;
    /**
     * The single marker for the driver's position; null until the first fix, then replaced on each
     * update.
     */
    private Marker currentMarker;

    private BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        //Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_map_activity);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // Enables the up arrow, which onOptionsItemSelected turns into finish().
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //Map layout init
        mapView = (MapView) findViewById(R.id.map_map_activity);
        // The MapView needs its own onCreate call with the saved state before getMapAsync, and
        // onMapReady runs once the map is available.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);

        // Both the receiver and onMapReady read driverOrder, so it is set here before either
        // callback can run.
        driverOrder = (DriverOrder) getIntent().getSerializableExtra("order");

        //register location broadcast
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("location_changed");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case "location_changed":
                        Log.i("FROMSERVICE", intent.getExtras().getDouble("lat") + "");
                        LatLng latLng = new LatLng(intent.getExtras().getDouble("lat"), intent.getExtras().getDouble("lng"));
                        // Updates are ignored until the map is ready and the order has a pickup
                        // point.
                        if (driverOrder.getLocationFrom() != null && googleMap != null) {
                            MapHelper.drawTourGreenRoad(latLng, driverOrder.getLocationFrom(), context, googleMap);
                            // On the first fix the camera jumps to the driver at zoom 15; later
                            // fixes leave the camera where it is and only move the marker.
                            if (currentMarker == null) {
                                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
                                currentMarker = googleMap.addMarker(
                                        new MarkerOptions()
                                                .position(latLng)
                                                .icon(MapHelper.markerIconFromDrawable(getResources().getDrawable(R.drawable.icon_10), new MapHelper(MapActivity.this).markerWidth, new MapHelper(MapActivity.this).markerHeight))
                                );
                            } else {
                                // The old marker is removed before a new one is added, so only one
                                // driver marker stays on the map.
                                currentMarker.remove();
                                currentMarker = googleMap.addMarker(
                                        new MarkerOptions()
                                                .position(latLng)
                                                .icon(MapHelper.markerIconFromDrawable(getResources().getDrawable(R.drawable.icon_10), new MapHelper(MapActivity.this).markerWidth, new MapHelper(MapActivity.this).markerHeight))
                                );
                            }
                        }
                        break;
                }
            }
        };
        registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate, so the receiver stops getting broadcasts once
        // the activity is destroyed.
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

        //check if no current marker, that need to create a new
        if (LocationService.getInstance() != null && LocationService.getInstance().mLastLocationLatLng != null && currentMarker == null) {
            MapHelper.drawTourGreenRoad(LocationService.getInstance().mLastLocationLatLng, driverOrder.getLocationFrom(), MapActivity.this, googleMap);
            currentMarker = googleMap.addMarker(
                    new MarkerOptions()
                            .position(LocationService.getInstance().mLastLocationLatLng)
                            .icon(MapHelper.markerIconFromDrawable(getResources().getDrawable(R.drawable.icon_10), new MapHelper(MapActivity.this).markerWidth, new MapHelper(MapActivity.this).markerHeight))
            );
        }

        if (driverOrder.getLocationFrom() != null) {
            // Centres on the pickup at zoom 15; the first location broadcast, if no driver marker
            // exists yet, can still move the camera to the driver.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(driverOrder.getLocationFrom(), 15));
            googleMap.addMarker(
                    new MarkerOptions()
                            .position(driverOrder.getLocationFrom())
                            .icon(MapHelper.markerIconFromDrawable(getResources().getDrawable(R.drawable.pointa), new MapHelper(MapActivity.this).markerWidthAB, new MapHelper(MapActivity.this).markerHeightAB))
            );

            Log.i("DRORDER", driverOrder.getLocationFrom().latitude + "," + driverOrder.getLocationFrom().longitude);
        }

        if (driverOrder.getLocationTo() != null) {
            googleMap.addMarker(
                    new MarkerOptions()
                            .position(driverOrder.getLocationTo())
                            .icon(MapHelper.markerIconFromDrawable(getResources().getDrawable(R.drawable.icon_22), new MapHelper(MapActivity.this).markerWidthAB, new MapHelper(MapActivity.this).markerHeightAB))
            );

            Log.i("DRORDER1", driverOrder.getLocationTo().latitude + "," + driverOrder.getLocationTo().longitude);
        }

        // The route between pickup and destination is drawn only when both points exist.
        if (driverOrder.getLocationFrom() != null && driverOrder.getLocationTo() != null) {
            MapHelper.drawTourRoad(driverOrder.getLocationFrom(), driverOrder.getLocationTo(), MapActivity.this, googleMap);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen; every item is then passed on to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
