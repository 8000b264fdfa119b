/*
 * Runs the driver's screen for one active order, which arrives as a serialized DriverOrder in the
 * launching intent. It shows a map centred on the pickup point and hosts OrderGotDriverFragment
 * for the step-specific controls. It keeps that fragment's location current from
 * "location_changed" broadcasts sent while LocationService runs. Order progress arrives as "order"
 * socket events: each one sets the order's step and calls stepCheck, which passes steps 3 and 4 to
 * the fragment and on step 0 leaves for ContentDriverActivity. Startup order matters: viewsInit
 * must run before the socket listener is attached, and the fragment is added only once the map is
 * ready, so it receives a non-null map.
 */
package app.nmn.com.bidkab.driver.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import app.nmn.com.bidkab.MyApplication;
import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.driver.bean.DriverOrder;
import app.nmn.com.bidkab.driver.fragment.order.OrderGotDriverFragment;
import app.nmn.com.bidkab.helper.LocationService;
import app.nmn.com.bidkab.helper.MapHelper;
import app.nmn.com.bidkab.helper.SoundHelper;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDriverActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Null until onMapReady; the broadcast receiver checks it before moving the camera.
     */
    private GoogleMap mGoogleMap;
    private MapView mapView;
    public SharedPreferences sharedPreferences;
    public Socket mSocket;
    /**
     * Marker size in pixels, written once in onCreate from dimension resources.
     */
    public int markerWidth=0;
    public int markerHeight=0;
    /**
     * Created with the activity and filled by direct field writes rather than arguments, so every
     * place that learns a new location also writes it here.
     */
    private OrderGotDriverFragment orderGotDriverFragment=new OrderGotDriverFragment();
    private FragmentManager fragmentManager=getSupportFragmentManager();
    private BroadcastReceiver broadcastReceiver;
    /**
     * Latest driver position; null until LocationService has a fix, either cached at startup or
     * delivered by the broadcast.
     */
    private LatLng mLastLocation;
    private Button cancelBtn;

    /**
     * GPS_REQUEST ties the location settings screen result back to findLocation;
     * MY_PERMISSIONS_REQUEST_LOCATION tags the runtime permission request.
     */
    private static final int GPS_REQUEST = 9;
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    private static final int LOCATION_PERMISION=12311;
    private ProgressDialog progressDialog;

    private LocationManager mLocationManager;
    private DriverOrder driverOrder;
    /**
     * Set once the camera has jumped to the driver's position, so later location updates do not
     * move it again.
     */
    private boolean cameraMoved=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // the fragment manager restores no old OrderGotDriverFragment: onMapReady adds a new one with its fields set
        super.onCreate(null);
        setContentView(R.layout.activity_order_driver);

        // getDimension returns pixels as a float, and the cast drops the fraction, so for example
        // 40.5 becomes 40.
        markerWidth= (int) getResources().getDimension(R.dimen.marker_width);
        markerHeight= (int) getResources().getDimension(R.dimen.marker_height);

        // This non-cancelable spinner stays up until a location is known, the user declines
        // location settings, or permission is denied.
        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.search_location));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The launching intent is expected to carry the order under "driver_order", because
        // viewsInit and onMapReady read it directly.
        if(getIntent().getExtras()!=null){
            driverOrder= (DriverOrder) getIntent().getExtras().getSerializable("driver_order");

        }

        viewsInit(savedInstanceState);
        viewsOnClick();

        // Uses mLocationManager, so it must follow viewsInit.
        findLocation();

        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("location_changed");

        // A location already cached by a running service lets the screen skip waiting for the
        // first broadcast.
        if(LocationService.getInstance()!=null && LocationService.getInstance().mLastLocationLatLng!=null){
            progressDialog.dismiss();
            mLastLocation=LocationService.getInstance().mLastLocationLatLng;
            orderGotDriverFragment.mLastLocation=mLastLocation;
        }

        broadcastReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the one registered action is handled, and its lat and lng extras are read
                // as doubles.
                switch (intent.getAction()){
                    case "location_changed":
                        progressDialog.dismiss();
                        Log.i("FROMSERVICE",""+intent.getExtras().getDouble("lat"));
                        mLastLocation=new LatLng(intent.getExtras().getDouble("lat"),intent.getExtras().getDouble("lng"));
                        orderGotDriverFragment.mLastLocation=mLastLocation;
                        // The camera jump needs the map, so an update that arrives before
                        // onMapReady leaves cameraMoved false and the next update tries again.
                        if(!cameraMoved && mGoogleMap!=null) {
                            cameraMoved=true;
                            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLastLocation.latitude,mLastLocation.longitude),15f));
                        }
                        break;
                }

            }
        };

        // Registered here and removed only in onDestroy, so updates keep reaching the activity
        // even while it is paused.
        registerReceiver(broadcastReceiver,intentFilter);

        // mSocket is assigned in viewsInit, so this line must come after it.
        mSocket.on("order",orderListener);
    }

    private void viewsOnClick() {
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelOrder();
                // Disabled after the first tap so that a second tap cannot emit another cancel
                // request.
                cancelBtn.setEnabled(false);
            }
        });
    }

    /**
     * Sends the cancel as a JSON string on "order_cancel" and does not wait for a reply; leaving
     * the screen happens only in stepCheck, when an "order" event reports step 0.
     */
    private void cancelOrder() {
        try{
            JSONObject jsonObject=new JSONObject();
            // "noval" is the fallback when no token is stored, and it is sent as is.
            jsonObject.put("token",sharedPreferences.getString("token", "noval"));
            jsonObject.put("order_id",driverOrder.getId());
            mSocket.emit("order_cancel",jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void viewsInit(Bundle savedInstanceState) {
        // "order_id" stays set to this order until stepCheck sees step 0 and writes "noval".
        sharedPreferences=getSharedPreferences("ARZANTAKSI",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putString("order_id",driverOrder.getId());
        editor.apply();
        mSocket= MyApplication.getInstance().mSocket;
        cancelBtn= (Button) findViewById(R.id.cancel_btn_order_driver_activity);
        mapView= (MapView) findViewById(R.id.map_view_order_driver_activity);
        // The map view is driven by hand: it is created with the state passed in, which onCreate
        // makes null, and resumed at once; the activity's own onResume and onPause do not forward
        // to it.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        mapView.getMapAsync(OrderDriverActivity.this);

        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
        mGoogleMap.getUiSettings().setCompassEnabled(false);
        mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
        // The camera starts on the pickup point and moves to the driver only with the first
        // location broadcast after this.
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(driverOrder.getLocationFrom(),15f));
        mGoogleMap.addMarker(new MarkerOptions().position(driverOrder.getLocationFrom()).icon(MapHelper.getMarkerIconFromDrawable(getResources().
                getDrawable(R.drawable.pointa), new MapHelper(OrderDriverActivity.this).markerWidthAB,new MapHelper(OrderDriverActivity.this).markerHeightAB)));

        // Run here so the fragment gets mGoogleMap set, and also the driver location if one is
        // already known.
        orderGotFragmentInit();
        if(driverOrder!=null){
            // Fragment commits are asynchronous, so the 2 second delay gives the new fragment time
            // to attach before stepCheck calls into it; for example, an order opened at step 3
            // then shows the step 3 controls.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    stepCheck();
                }
            },2000);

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
    protected void onDestroy() {
        super.onDestroy();
        // Calling off with only the event name removes every "order" listener on the shared
        // socket, not just this activity's.
        mSocket.off("order");
        if(broadcastReceiver!=null){
            unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * Hands the fragment its references by field writes, then adds it to the frame layout in one
     * transaction.
     */
    public void orderGotFragmentInit() {
        orderGotDriverFragment.orderDriverActivity=this;
        orderGotDriverFragment.mLastLocation=mLastLocation;
        orderGotDriverFragment.driverOrder=driverOrder;
        orderGotDriverFragment.mGoogleMap=mGoogleMap;

        FragmentTransaction transaction=fragmentManager.beginTransaction();
        transaction.add(R.id.frame_layout_order_driver_activity,orderGotDriverFragment);
        transaction.commit();
    }

    /**
     * Expects a payload such as {"result":{"step":4}}; a missing key throws JSONException, which
     * is printed, and the step is left unchanged.
     */
    private Emitter.Listener orderListener=new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                JSONObject response=new JSONObject(args[0].toString());
                JSONObject result=response.getJSONObject("result");
                driverOrder.setStep(result.getInt("step"));
                // Socket callbacks run off the UI thread, and stepCheck touches fragments and
                // starts activities, so it is posted to the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stepCheck();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Steps other than 0, 3 and 4 change nothing on screen, but every step, handled or not, plays
     * the sound. For example, step 0 finishes this screen, opens ContentDriverActivity and clears
     * "order_id".
     */
    private void stepCheck() {
        switch (driverOrder.getStep()) {
            case 3:
                orderGotDriverFragment.step3();
                break;
            case 4:
                orderGotDriverFragment.passangerOut();
                break;
            case 0:
                finish();
                startActivity(new Intent(this,ContentDriverActivity.class));
                SharedPreferences.Editor editor=sharedPreferences.edit();
                editor.putString("order_id","noval");
                editor.apply();
                break;
        }

        SoundHelper.playDefSound(this);
    }


    private void findLocation() {
        // Both the GPS and network providers must be on; if either is off, the user is sent toward
        // location settings.
        if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            // Runtime permissions exist only from Android 6.0 (M) on, so older versions start the
            // service directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ) {
                    startService(new Intent(OrderDriverActivity.this,LocationService.class));
                }else {
                    checkLocationPermission();
                }
            }else {
                startService(new Intent(OrderDriverActivity.this,LocationService.class));
            }
        } else {
            showAlertToSetting();
            Log.i("SSDSDS","CALLED");
        }
    }

    private void showAlertToSetting(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.location))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Coming back from settings calls findLocation again through
                        // onActivityResult, so the prompt repeats while a provider is still off.
                        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), GPS_REQUEST);
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Declining also drops the spinner, which leaves the screen without a
                        // driver location.
                        progressDialog.dismiss();
                    }
                });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code counts here, because findLocation checks the providers again itself.
        if (requestCode == GPS_REQUEST) {
            findLocation();
        }
    }

    private void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {


            // This is true after an earlier denial; the explanation dialog then requests
            // permission only from its positive button.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {

                new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.location_permission))
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ActivityCompat.requestPermissions(OrderDriverActivity.this,
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        MY_PERMISSIONS_REQUEST_LOCATION);
                            }
                        })
                        .create()
                        .show();

            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // An empty result array means the request was interrupted, and it is treated as a
                // denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                        startService(new Intent(OrderDriverActivity.this,LocationService.class));

                    }

                } else {
                    Toast.makeText(this, "permission denied",
                            Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }
                return;
            }
            case LOCATION_PERMISION: {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    checkSelfPermission( Manifest.permission.ACCESS_FINE_LOCATION);
                    startService(new Intent(OrderDriverActivity.this,LocationService.class));
                }

            }
        }
    }
}
