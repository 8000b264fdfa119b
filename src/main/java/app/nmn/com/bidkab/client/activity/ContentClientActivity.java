/*
 * Shows the client's map screen: it tracks the user's position, shows nearby drivers as map
 * markers and hosts the order and driver-info panels. onCreate starts location resolution,
 * initializes Places, inflates the layout, registers a "location_changed" broadcast receiver,
 * posts the client role to the server and subscribes to "geopositions" on the shared socket. Once
 * the map is ready, onMapReady centers the camera, wires the marker and recenter listeners and
 * adds CreateOrderFragment. The activity and that fragment share the last known position and the
 * map through fields it writes into the fragment directly. Each socket push replaces all driver
 * markers, and tapping one swaps in DriverInfoFragment for that driver.
 */
package app.nmn.com.bidkab.client.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.nmn.com.bidkab.MyApplication;
import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.client.bean.Car;
import app.nmn.com.bidkab.client.bean.Driver;
import app.nmn.com.bidkab.client.bean.Order;
import app.nmn.com.bidkab.client.fragment.state.CreateOrderFragment;
import app.nmn.com.bidkab.client.fragment.state.DriverInfoFragment;
import app.nmn.com.bidkab.common.constantas.API;
import app.nmn.com.bidkab.helper.LocationResolver;
import app.nmn.com.bidkab.helper.MapHelper;
import app.nmn.com.bidkab.helper.VolleyMultipartRequest;
import app.nmn.com.bidkab.helper.VolleySingleton;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on the inherited context and sharedPreferences fields from MainClientActivity;
 * sharedPreferences must be assigned in viewsInit before the server request reads it.
 */
public class ContentClientActivity extends MainClientActivity implements OnMapReadyCallback {

    private FrameLayout mainContent;
    private MapView mapView;
    private GoogleMap mGoogleMap;
    private FragmentManager fragmentManager;
    /**
     * True until the camera has been centered on a real user position. The receiver or onMapReady
     * clears it after the first centering, so later position updates only refresh the stored
     * value.
     */
    private boolean locationFound = true;
    private LinearLayout frameRootLayout;
    /**
     * One instance is kept for the activity's lifetime and re-added or replaced as needed, so
     * values written into its public fields survive panel switches.
     */
    private CreateOrderFragment createOrderFragment = new CreateOrderFragment();
    private ImageView locationView;

    /**
     * Latest known user position, from the broadcast receiver or the LocationResolver singleton;
     * null until one arrives, and while null the recenter button does nothing.
     */
    private LatLng mLastLocationLatLng;
    private Marker mCurrentLocation;
    /**
     * Pixel sizes read from dimen resources in onCreate and used for every driver icon; they stay
     * 0 if read before onCreate.
     */
    public int markerWidth = 0;
    public int markerHeight = 0;

    private BroadcastReceiver broadcastReceiver;

    /**
     * Identifies Places autocomplete results in onActivityResult, so whatever launches the
     * autocomplete must pass this same value.
     */
    private final static int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;
    /**
     * Drivers from the latest geopositions message, each paired with its map marker; cleared and
     * rebuilt on every message and searched by position on marker taps.
     */
    public List<Driver> driverList = new ArrayList<>();

    /**
     * Reused for every driver; driverInfoFragmentInit writes the selected driver into it before
     * showing it.
     */
    private DriverInfoFragment driverInfoFragment = new DriverInfoFragment();
    private LocationResolver mLocationResolver;
    public Order order;
    private LocationManager mLocationManager;
    public Socket mSocket;
    private RelativeLayout languageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLocationResolver = new LocationResolver(this);
        // The callback only logs; the position reaches this screen through the "location_changed"
        // broadcast and through LocationResolver.getInstance() in onMapReady.
        mLocationResolver.resolveLocation(this, new LocationResolver.OnLocationResolved() {
            @Override
            public void onLocationResolved(Location location) {
                if (location != null) {
                    Log.i("LOCCC", location.getLatitude() + " " + location.getLongitude());
                } else {
                    Log.i("LOCCC", "NULL");
                }
            }
        });
        // Places may already be initialized in this process, for example when the activity is
        // recreated, so it is initialized only when needed.
        if (!Places.isInitialized()) {
            Places.initialize(getApplicationContext(), getString(R.string.places_key));
        }
        markerWidth = (int) getResources().getDimension(R.dimen.marker_width);
        markerHeight = (int) getResources().getDimension(R.dimen.marker_height);
        fragmentManager = getSupportFragmentManager();
        // The socket comes from the application object and outlives this activity, which is why
        // onDestroy removes the listener registered below.
        mSocket = MyApplication.getInstance().mSocket;
        context = this;

        // viewsInit runs before thisIsClient because it assigns sharedPreferences, which the
        // request's getParams reads to fetch the token.
        toolbarTitleDataInit();
        viewsInit(savedInstanceState);
        thisIsClient();

        // The handler is attached before "on" is emitted, so a reply sent straight away already
        // has a listener.
        mSocket.on("geopositions", geopositionListener);
        mSocket.emit("geopositions", "on");
    }

    private void viewsInit(Bundle savedInstanceState) {
        // Records the "client" role in the shared preferences file each time this screen is
        // created.
        sharedPreferences = getSharedPreferences("ARZANTAKSI", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("role", "client");
        editor.apply();


        mainContent = (FrameLayout) findViewById(R.id.frame_layout_app_bar_main);
        // With a non-null root, inflate attaches the layout to that FrameLayout and returns the
        // root itself, so mainContent still refers to the same container, now holding the client
        // layout.
        mainContent = (FrameLayout) getLayoutInflater().inflate(R.layout.activity_content_client, mainContent);
        mapView = (MapView) mainContent.findViewById(R.id.map_view_main_activity);
        frameRootLayout = (LinearLayout) mainContent.findViewById(R.id.frame_root_layout_content_client_activity);
        locationView = (ImageView) mainContent.findViewById(R.id.location_client_content_activity);
        languageView = (RelativeLayout) findViewById(R.id.language_root_app_bar_main);

        // The MapView must get its lifecycle calls forwarded; onCreate with the saved state comes
        // first, and onResume is called right away so the map starts rendering.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();

        // onMapReady arrives asynchronously, so mGoogleMap stays null until then; the receiver and
        // socket listener check for that.
        mapView.getMapAsync(this);

        mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        // Position updates arrive as "location_changed" broadcasts carrying "lat" and "lng"
        // doubles; each one updates mLastLocationLatLng and copies it into createOrderFragment.
        final IntentFilter filter = new IntentFilter();
        filter.addAction("location_changed");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String action = intent.getAction();
                switch (action) {
                    case "location_changed":
                        Log.i("FROMSERVICE", "" + intent.getExtras().getDouble("lat"));
                        mLastLocationLatLng = new LatLng(intent.getExtras().getDouble("lat"),
                                intent.getExtras().getDouble("lng"));
                        createOrderFragment.mLastLocationLatLng = mLastLocationLatLng;
                        // Center the map only on the first received location
                        if (locationFound && mGoogleMap != null) {
                            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mLastLocationLatLng, 15));
                            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mLastLocationLatLng, 15));
                            locationFound = false;
                        }
                        break;
                }

            }
        };
        // Registered here and unregistered in onDestroy, which skips the call if the receiver was
        // never created.
        registerReceiver(broadcastReceiver, filter);
    }

    /**
     * Needs mGoogleMap, so it is called only from onMapReady.
     */
    private void mapListeners() {
        mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Marks the tapped driver by exact coordinate equality: with three drivers and the
                // second tapped, drivers 0 and 2 get icon_10 while driver 1 gets icon_16 and opens
                // the info panel. If two drivers share identical coordinates, both are highlighted
                // and the panel ends up showing the later one.
                for (int i = 0; i < driverList.size(); i++) {

                    if (driverList.get(i).getMarker().getPosition().latitude == marker.getPosition().latitude
                            && driverList.get(i).getMarker().getPosition().longitude == marker.getPosition().longitude) {
                        driverList.get(i).getMarker().setIcon(MapHelper.getMarkerIconFromDrawable(getResources().getDrawable(R.drawable.icon_16), markerWidth, markerHeight));
                        driverInfoFragmentInit(driverList.get(i));
                        continue;
                    }
                    driverList.get(i).getMarker().setIcon(MapHelper.getMarkerIconFromDrawable(getResources().getDrawable(R.drawable.icon_10), markerWidth, markerHeight));

                }
                // Returning false keeps the map's default marker behavior, which moves the camera
                // to the marker and shows its info window.
                return false;
            }
        });

        // Recenters on the user at zoom 15; it does nothing until both the map and a position are
        // available.
        locationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mGoogleMap != null) {
                    if (mLastLocationLatLng != null) {
                        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mLastLocationLatLng, 15));
                    }
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("ACRESS", "HERE " + requestCode + " " + resultCode);

        super.onActivityResult(requestCode, resultCode, data);
        // Handles the Places autocomplete request and request code 5, after which location
        // resolution is run again.
        switch (requestCode) {
            case PLACE_AUTOCOMPLETE_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    Place place = Autocomplete.getPlaceFromIntent(data);
                    Log.i("PLACE", "Place: " + place.getName());
                    // The fragment's fromAutocomplete flag is raised before the camera is moved to
                    // the chosen place.
                    createOrderFragment.fromAutocomplete = true;
                    mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(place.getLatLng()));
                    // focusedView picks which field gets the place: 1 sets the pickup point and
                    // text, 2 sets the destination, and any other value leaves both alone. The
                    // name is written even when the place has no coordinates, and then the stored
                    // point keeps its previous value.
                    switch (createOrderFragment.focusedView) {
                        case 1:
                            if (place.getLatLng() != null){
                                createOrderFragment.order.setFromLatLng(place.getLatLng());
                            }
                            createOrderFragment.fromViewMake.setText(place.getName());
                            break;
                        case 2:
                            if (place.getLatLng() != null){
                                createOrderFragment.order.setToLatLng(place.getLatLng());
                            }
                            createOrderFragment.toViewMake.setText(place.getName());
                            break;
                        default:
                            break;
                    }
                } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                    Status status = Autocomplete.getStatusFromIntent(data);
                    Log.i("PLACES", status.getStatusMessage() + " " + status.getStatusCode() + " " + status.getStatus());
                } else if (resultCode == RESULT_CANCELED) {
                    Log.i("PLACE", "CANCELED");
                }
                break;

            // Location settings request
            case 5:
                Log.i("LOCCREEQQ", "HERE " + requestCode + " " + resultCode);
                // Runs resolution again on return regardless of resultCode; as in onCreate, the
                // callback only logs.
                mLocationResolver.resolveLocation(this, new LocationResolver.OnLocationResolved() {
                    @Override
                    public void onLocationResolved(Location location) {
                        if (location != null) {
                            Log.i("LOCCC", location.getLatitude() + " " + location.getLongitude());
                        } else {
                            Log.i("LOCCC", "NULL");
                        }
                    }
                });
                break;
        }

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The resolver needs the activity's start and stop calls forwarded to follow the
        // lifecycle.
        mLocationResolver.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mLocationResolver.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLocationResolver.onDestroy();

        // Detaching the listener keeps the long-lived socket from calling into this destroyed
        // activity, and unregistering the receiver stops further broadcasts.
        mSocket.off("geopositions", geopositionListener);
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        // Fixed default view at zoom 12, shown until a real position is known.
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(6.517938, 3.363338), 12));

        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
        mGoogleMap.getUiSettings().setCompassEnabled(false);
        mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
        // If no broadcast has arrived yet, the resolver's position is adopted and the camera jumps
        // to it at zoom 15, clearing locationFound. If a broadcast already set a position, it is
        // overwritten without moving the camera. When that broadcast arrived before the map
        // existed, the camera stays on the default view until the next broadcast centers it.
        if (LocationResolver.getInstance() != null && LocationResolver.getInstance().mLastLocationLatLng != null) {
            if (mLastLocationLatLng == null) {
                mLastLocationLatLng = LocationResolver.getInstance().mLastLocationLatLng;
                createOrderFragment.mLastLocationLatLng = mLastLocationLatLng;
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLastLocationLatLng, 15));
                locationFound = false;
            } else {
                mLastLocationLatLng = LocationResolver.getInstance().mLastLocationLatLng;
                createOrderFragment.mLastLocationLatLng = mLastLocationLatLng;
            }
        }

        // Both the listeners and the order fragment need mGoogleMap, so they are set up only once
        // the map exists.
        mapListeners();
        firstCreateOrderFragmentInit();
    }


    private void firstCreateOrderFragmentInit() {
        // The fragment gets the map, its container layout and this activity through public fields
        // before it is added.
        createOrderFragment.mGoogleMap = mGoogleMap;
        createOrderFragment.frameRootLayout = frameRootLayout;
        createOrderFragment.contentClientActivity = this;
        createOrderFragment.thisIsActive = true;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.frame_layout_content_client_activity, createOrderFragment);
        // commitAllowingStateLoss does not throw if onMapReady arrives after the activity's state
        // has been saved.
        fragmentTransaction.commitAllowingStateLoss();
        YoYo.with(Techniques.FadeInUp)
                .duration(200)
                .playOn(frameRootLayout);
    }

    /**
     * Public entry for switching the panel back to order creation; it uses replace instead of add,
     * and plain commit throws if called after the state has been saved.
     */
    public void createOrderFragmentInit() {
        createOrderFragment.mGoogleMap = mGoogleMap;
        createOrderFragment.frameRootLayout = frameRootLayout;
        createOrderFragment.contentClientActivity = this;
        createOrderFragment.thisIsActive = true;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame_layout_content_client_activity, createOrderFragment);
        fragmentTransaction.commit();
        YoYo.with(Techniques.FadeInUp)
                .duration(200)
                .playOn(frameRootLayout);
    }

    public void driverInfoFragmentInit(Driver driver) {
        driverInfoFragment.driver = driver;
        driverInfoFragment.contentClientActivity = this;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame_layout_content_client_activity, driverInfoFragment);
        // Detaching and re-attaching in the same transaction makes the fragment rebuild its view,
        // so it shows the newly chosen driver even when it is already on screen.
        fragmentTransaction.detach(driverInfoFragment);
        fragmentTransaction.attach(driverInfoFragment);
        fragmentTransaction.commit();
        YoYo.with(Techniques.FadeInUp)
                .duration(200)
                .playOn(frameRootLayout);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The resolver sees the permission result first, before the superclass handling.
        mLocationResolver.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Socket callbacks arrive off the main thread, so all map and list work is posted to the UI
     * thread. Every old marker is removed and the list is cleared before the message is parsed, so
     * each message fully replaces the shown drivers.
     */
    private Emitter.Listener geopositionListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            // Messages that arrive before the map is ready are dropped, not queued.
            if (mGoogleMap != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            for (Driver driver : driverList) {
                                if (driver.getMarker() != null) {
                                    driver.getMarker().remove();

                                }

                            }

                            Log.i("GEO", args[0].toString());
                            JSONObject jsonObject = new JSONObject(args[0].toString());

                            driverList.clear();
                            // Any status other than "200" leaves the list empty and the map
                            // without driver markers.
                            if (jsonObject.getString("statusCode ").equals("200")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("result");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject driverJson = jsonArray.getJSONObject(i);
                                    // Only entries whose role is "2" become drivers; all other
                                    // entries are skipped.
                                    if (driverJson.getString("role").equals("2")) {
                                        final Driver driver = new Driver();
                                        driver.setSurname(driverJson.getString("surname"));
                                        driver.setName(driverJson.getString("name"));
                                        driver.setLastname(driverJson.getString("middle_name"));
                                        driver.setRating(driverJson.getDouble("rating"));
                                        driver.setCurrentLocation(new LatLng(driverJson.getDouble("lat"), driverJson.getDouble("lon")));
                                        JSONObject car_json = driverJson.getJSONObject("taxi_cars");
                                        Car car = new Car();
                                        // The car is attached only when "color" is not the literal
                                        // string "null"; otherwise the driver has no car set.
                                        if (!car_json.getString("color").equals("null")) {
                                            car.setColor(car_json.getJSONObject("color").getString("name_en"));
                                            car.setMark(car_json.getString("car_mark"));
                                            car.setModel(car_json.getString("car_model"));
                                            driver.setCar(car);
                                        }
                                        if (!driverJson.getString("avatar").equals("no image")) {

                                            driver.setImage(driverJson.getString("avatar"));

                                        } else {
                                            driver.setImage(API.HOST + driverJson.getString("avatar"));

                                        }
                                        // This code is already on the UI thread, where
                                        // runOnUiThread runs the block at once, so the marker is
                                        // set before the driver is added to the list.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Marker marker = mGoogleMap.addMarker(new MarkerOptions()
                                                        .position(driver.getCurrentLocation())
                                                        .icon(MapHelper.getMarkerIconFromDrawable
                                                                (getResources()
                                                                        .getDrawable(R.drawable.icon_10), markerWidth, markerHeight)));
                                                driver.setMarker(marker);
                                            }
                                        });
                                        driverList.add(driver);

                                    }
                                }
                            }
                        } catch (ConcurrentModificationException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    };

    /**
     * Posts the stored token with role "1" to api/transition each time the screen is created; the
     * response body is only logged.
     */
    private void thisIsClient() {
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, API.HOST + "api/transition",
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {

                        Log.i("ISCLIENT", new String(response.data));

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();


                // Sends "noval" when no token has been stored.
                params.put("token", sharedPreferences.getString("token", "noval"));
                params.put("role", "1");
                return params;
            }
        };
        API.setDefaultPolicy(volleyMultipartRequest);
        VolleySingleton.getInstance(this).addToRequestQueue(volleyMultipartRequest);

    }
}
