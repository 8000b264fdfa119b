/*
 * Shows the client one taxi order as it progresses: a map above a panel whose fragment and buttons
 * follow the order's numeric step. The order comes in through the launching Intent's "order"
 * extra. After that, socket "order" events overwrite its fields and rerun stepCheck on the UI
 * thread, while "driver_position" events redraw the markers around the driver's location.
 * stepCheck needs the map, so it first runs from onMapReady and then after each order event. The
 * order id is saved in SharedPreferences and reset to "noval" when the order reaches step 0 or
 * step 5.
 */
package app.nmn.com.bidkab.client.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.nmn.com.bidkab.MyApplication;
import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.client.bean.Car;
import app.nmn.com.bidkab.client.bean.Driver;
import app.nmn.com.bidkab.client.bean.Order;
import app.nmn.com.bidkab.client.fragment.state.DriverDroveUpFragment;
import app.nmn.com.bidkab.client.fragment.state.DriverGetOrderFragment;
import app.nmn.com.bidkab.client.fragment.state.OnWayFragment;
import app.nmn.com.bidkab.client.fragment.state.OrderCreatedFragment;
import app.nmn.com.bidkab.client.fragment.state.RateDriverFragment;
import app.nmn.com.bidkab.helper.MapHelper;
import app.nmn.com.bidkab.helper.SoundHelper;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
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

public class OrderClientActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Opened in viewsInit. It supplies the token that cancelOrder sends, and holds the "order_id"
     * entry that this class writes and clears.
     */
    public SharedPreferences sharedPreferences;

    private Button cancelOrderView;
    private RelativeLayout callView;
    private FrameLayout frameRootLayout;
    /**
     * Hidden at the end of every stepCheck call, whatever the step.
     */
    public ProgressBar progressBar;

    /**
     * Stays null until onMapReady. stepCheck and driverPositionListener both return early while it
     * is null.
     */
    private GoogleMap mGoogleMap;
    private MapView mapView;

    /**
     * Shared connection taken from the application object. This activity adds its two listeners in
     * onCreate and removes them in onDestroy.
     */
    public Socket mSocket;

    /**
     * One shared instance: each fragment gets this same reference, and orderListener changes its
     * fields in place, so fragments see the new values without being handed a new object.
     * viewsInit reads order.getId() straight away, so the launching Intent must carry the extra.
     */
    public Order order;

    // Fragments
    private OrderCreatedFragment orderCreatedFragment = new OrderCreatedFragment();
    /**
     * Each fragment is created once per activity and reused. Its Init method sets its fields again
     * before every replace, so a step that repeats shows the same instance with the current order.
     */
    private DriverGetOrderFragment driverGetOrderFragment = new DriverGetOrderFragment();
    private DriverDroveUpFragment driverDroveUpFragment = new DriverDroveUpFragment();
    private OnWayFragment onWayFragment = new OnWayFragment();
    private RateDriverFragment rateDriverFragment = new RateDriverFragment();
    private FragmentManager fragmentManager = getSupportFragmentManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_client);

        // Listeners run on the socket's own thread, not the main thread. This is why orderListener
        // posts stepCheck through runOnUiThread.
        mSocket = MyApplication.getInstance().mSocket;

        if (getIntent().getExtras() != null){
            order = (Order) getIntent().getExtras().getSerializable("order");
        }

        // Registered before the map exists; an order event that arrives early still calls
        // stepCheck, which returns until mGoogleMap is set.
        mSocket.on("order", orderListener);
        mSocket.on("driver_position",driverPositionListener);

        // Must run before viewsOnClick, which attaches listeners to the views that viewsInit looks
        // up.
        viewsInit(savedInstanceState);

        viewsOnClick();
    }


    private void viewsOnClick(){
        cancelOrderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelOrder();
                // Disabling the button stops repeated cancel requests; nothing in this class
                // enables it again. The screen only changes when the server answers with an order
                // event whose step is 0.
                cancelOrderView.setEnabled(false);
            }
        });

        callView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL opens the dialer with the number filled in but places no call. The
                // URI is "tel: +" plus the phone, so a phone of "123" gives "tel: +123". The call
                // button is shown only at steps 4 and 5, by which time an order event with a
                // driver has normally set currentDriver.
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel: +"+ order.getCurrentDriver().getPhone()));
                startActivity(intent);
            }
        });
    }


    /**
     * Sends {"token", "order_id"} as a JSON string on "order_cancel" and changes no local state. A
     * missing token is sent as "noval". A JSONException is only printed, so nothing is emitted in
     * that case.
     */
    private void cancelOrder(){
        try {
            JSONObject json = new JSONObject();
            json.put("token",sharedPreferences.getString("token", "noval"));
            json.put("order_id",order.getId());
            mSocket.emit("order_cancel",json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void viewsInit(Bundle savedInstanceState){
        // Private preferences file opened under the name "ARZANTAKSI". The current order id is
        // written at once; stepCheck at step 0 and rateDriverFragmentInit later overwrite it with
        // "noval".
        sharedPreferences = getSharedPreferences("ARZANTAKSI", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        Log.i("ORCERCL",order.getId());
        editor.putString("order_id",order.getId());
        editor.apply();

        progressBar = findViewById(R.id.progress_bar);
        cancelOrderView = findViewById(R.id.cancel_btn_order_driver_activity);
        callView = findViewById(R.id.call_order_driver_activity);
        frameRootLayout = findViewById(R.id.frame_layout_order_client_activity);
        mapView = (MapView) findViewById(R.id.map_view_order_client_activity);
        // A MapView needs the host's lifecycle calls passed on; here only onCreate and onResume
        // are passed. getMapAsync later calls onMapReady on this activity.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        mapView.getMapAsync(this);
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Hides the location, compass and toolbar controls, centers the camera on the pickup point
        // at zoom 14, and then draws the current step for the first time.
        mGoogleMap = googleMap;
        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
        mGoogleMap.getUiSettings().setCompassEnabled(false);
        mGoogleMap.getUiSettings().setMapToolbarEnabled(false);

        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(order.getFromLatLng(), 14.0f));

        stepCheck();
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
        // off(event) drops every listener for that event name on the shared socket, so later
        // events no longer reach this finished activity.
        mSocket.off("order");
        mSocket.off("driver_position");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    // Fragment Init Methods
    public void orderCreatedFragmentInit(){
        // Only this fragment is given the map reference. Step 1 hides both the cancel button and
        // the call button.
        orderCreatedFragment.order = order;
        orderCreatedFragment.orderClientActivity = this;
        orderCreatedFragment.mGoogleMap = mGoogleMap;

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame_layout_order_client_activity, orderCreatedFragment);
        // commitAllowingStateLoss lets the swap happen even after the state has been saved, for
        // example when a socket event arrives while the screen is in the background. The cost is
        // that the change may be missing after a restore.
        fragmentTransaction.commitAllowingStateLoss();

        // Fades the whole panel container up over 200 ms each time a step fragment is swapped in.
        YoYo.with(Techniques.FadeInUp).duration(200).playOn(frameRootLayout);

        allViewNotVisible();
    }

    public void driverGetOrderFragmentInit(){
        driverGetOrderFragment.orderClientActivity = this;
        driverGetOrderFragment.order = order;

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame_layout_order_client_activity, driverGetOrderFragment);
        fragmentTransaction.commitAllowingStateLoss();

        YoYo.with(Techniques.FadeInUp).duration(200).playOn(frameRootLayout);

        // Steps 2 and 3 show the cancel button and hide the call button.
        cancelOrderViewVisible();
    }

    public void driverDroveUpFragmentInit(){
        driverDroveUpFragment.orderClientActivity = this;
        driverDroveUpFragment.order = order;

        FragmentTransaction fragmentTransaction  = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame_layout_order_client_activity, driverDroveUpFragment);
        fragmentTransaction.commitAllowingStateLoss();

        YoYo.with(Techniques.FadeInUp).duration(200).playOn(frameRootLayout);

        cancelOrderViewVisible();
    }

    public void onWayFragmentInit(){
        onWayFragment.orderClientActivity = this;
        onWayFragment.order = order;

        FragmentTransaction fragmentTransaction  = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame_layout_order_client_activity, onWayFragment);
        fragmentTransaction.commitAllowingStateLoss();

        YoYo.with(Techniques.FadeInUp).duration(200).playOn(frameRootLayout);

        // Steps 4 and 5 show the call button and hide the cancel button.
        callOrderViewVisible();
    }

    public void rateDriverFragmentInit(){
        rateDriverFragment.orderClientActivity = this;
        rateDriverFragment.order = order;

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame_layout_order_client_activity, rateDriverFragment);
        fragmentTransaction.commitAllowingStateLoss();

        YoYo.with(Techniques.FadeInUp).duration(200).playOn(frameRootLayout);

        callOrderViewVisible();

        // Reaching the rating step ends the active order, so the saved order id is reset to
        // "noval", the same value that step 0 writes.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("order_id","noval");
        editor.apply();
    }


    // Buttons and view
    private void cancelOrderViewVisible(){
        cancelOrderView.setVisibility(View.VISIBLE);
        callView.setVisibility(View.GONE);
    }

    private void callOrderViewVisible(){
        cancelOrderView.setVisibility(View.GONE);
        callView.setVisibility(View.VISIBLE);
    }

    private void allViewNotVisible(){
        cancelOrderView.setVisibility(View.GONE);
        callView.setVisibility(View.GONE);
    }



    /**
     * Turns order.getStep() into a screen. Step 0 closes this screen, opens ContentClientActivity,
     * clears the saved id and shows a toast. Step 1 shows the created panel. Steps 2, 3 and 4
     * redraw the map and show their panels, and step 5 shows the rating panel. Steps 2 to 5 also
     * play the default sound. A step outside 0–5 only hides the progress bar. For example, an
     * event with step 3 clears the map, draws marker A (and B if set), shows the cancel button and
     * plays the sound.
     */
    private void stepCheck(){
        // onMapReady runs it again once the map is set.
        if (mGoogleMap == null) return;
        switch (order.getStep()){
            case 0:
                // finish() does not stop this call, so the lines after it still clear the saved id
                // and show the toast.
                finish();
                startActivity(new Intent(OrderClientActivity.this, ContentClientActivity.class));
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("order_id","noval");
                editor.apply();
                Toast.makeText(this, getString(R.string.order_canceled), Toast.LENGTH_SHORT).show();
                break;
            case 1:
                orderCreatedFragmentInit();
                break;
            case 2:
                // Clearing the map also removes the last driver marker drawn by
                // driverPositionListener; the next position event draws it again.
                mGoogleMap.clear();
                mGoogleMap.addMarker(new MarkerOptions()
                        .position(order.getFromLatLng())
                        .icon(MapHelper.markerIconFromDrawable(
                                getResources().getDrawable(R.drawable.pointa),
                                new MapHelper(this).markerWidthAB,new MapHelper(this).markerHeightAB
                        )));
                // orderListener always sets a destination, so a null here can only come from the
                // order passed in the Intent; in that case only marker A is drawn.
                if (order.getToLatLng() != null){
                    mGoogleMap.addMarker(new MarkerOptions()
                            .position(order.getToLatLng())
                            .icon(MapHelper.markerIconFromDrawable(
                                    getResources().getDrawable(R.drawable.pointb),
                                    new MapHelper(this).markerWidthAB,new MapHelper(this).markerHeightAB
                            )));
                }
                driverGetOrderFragmentInit();

                SoundHelper.playDefSound(this);
                break;
            case 3:
                mGoogleMap.clear();
                mGoogleMap.addMarker(new MarkerOptions()
                        .position(order.getFromLatLng())
                        .icon(MapHelper.markerIconFromDrawable(
                                getResources().getDrawable(R.drawable.pointa),
                                new MapHelper(this).markerWidthAB,new MapHelper(this).markerHeightAB
                        )));
                if (order.getToLatLng() != null){
                    mGoogleMap.addMarker(new MarkerOptions()
                            .position(order.getToLatLng())
                            .icon(MapHelper.markerIconFromDrawable(
                                    getResources().getDrawable(R.drawable.pointb),
                                    new MapHelper(this).markerWidthAB,new MapHelper(this).markerHeightAB
                            )));
                }
                driverDroveUpFragmentInit();

                SoundHelper.playDefSound(this);
                break;
            case 4:
                mGoogleMap.clear();
                mGoogleMap.addMarker(new MarkerOptions()
                        .position(order.getFromLatLng())
                        .icon(MapHelper.markerIconFromDrawable(
                                getResources().getDrawable(R.drawable.pointa),
                                new MapHelper(this).markerWidthAB,new MapHelper(this).markerHeightAB
                        )));
                if (order.getToLatLng() != null){
                    mGoogleMap.addMarker(new MarkerOptions()
                            .position(order.getToLatLng())
                            .icon(MapHelper.markerIconFromDrawable(
                                    getResources().getDrawable(R.drawable.pointb),
                                    new MapHelper(this).markerWidthAB,new MapHelper(this).markerHeightAB
                            )));
                }
                onWayFragmentInit();

                SoundHelper.playDefSound(this);
                break;
            case 5:
                rateDriverFragmentInit();
                SoundHelper.playDefSound(this);
                break;
        }
        // Runs for every step value, including unknown ones. The first stepCheck from onMapReady
        // is what removes the spinner shown while the map loads.
        progressBar.setVisibility(View.GONE);
    }



    // Socket Listeners
    private Emitter.Listener orderListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // Expects args[0] to be JSON with a "result" object holding step, id, to, from,
            // to_lat, to_lon, from_lat, from_lon and price. If any key is missing, getX throws,
            // the exception is printed, and stepCheck is skipped. The order may then be partly
            // updated and the screen stays on its previous step.
            Log.i("ORDERRRSSS",args[0].toString());
            try {
                JSONObject json = new JSONObject(args[0].toString());

                json = json.getJSONObject("result");
                order.setStep(json.getInt("step"));
                order.setId(json.getString("id"));
                order.setToAddress(json.getString("to"));
                order.setFromAddress(json.getString("from"));
                order.setToLatLng(new LatLng(
                        json.getDouble("to_lat"),
                        json.getDouble("to_lon")
                ));
                order.setFromLatLng(new LatLng(
                        json.getDouble("from_lat"),
                        json.getDouble("from_lon")
                ));
                order.setPrice(json.getString("price"));

                // No driver before one takes the order (step 1, or cancelled at step 1).
                if (!json.isNull("driver")) {
                    JSONObject driverJson = json.getJSONObject("driver");
                    Driver driver = new Driver();
                    driver.setId(driverJson.getString("id"));
                    driver.setPhone(driverJson.getString("phone"));
                    driver.setSurname(driverJson.getString("surname"));
                    driver.setName(driverJson.getString("name"));
                    driver.setLastname(driverJson.getString("middle_name"));
                    driver.setImage(driverJson.getString("avatar"));
                    driver.setRating(driverJson.getDouble("rating"));

                    JSONObject carJson = driverJson.getJSONObject("taxi_cars");
                    Car car = new Car();
                    car.setMark(carJson.getString("car_mark"));
                    car.setModel(carJson.getString("car_model"));
                    car.setNumber(carJson.getString("number"));

                    driver.setCar(car);
                    order.setCurrentDriver(driver);
                }
                // Parsing happens on the socket thread, but stepCheck changes views, fragments and
                // the map, so it is posted to the main thread.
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
     * Expects {"lat", "lon"} and redraws the map around the driver, depending on the current step.
     * At step 2 it shows the pickup marker and a route from the driver to the pickup. At steps 3
     * and 4 it shows markers A and B plus a driver marker, which uses the markerWidth/markerHeight
     * size instead of the A/B size. Any other step ignores the position.
     */
    private Emitter.Listener driverPositionListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.i("DRPOS",args[0].toString());
            // Positions that arrive before onMapReady are dropped instead of being queued.
            if (mGoogleMap == null) return;
            try {
                JSONObject json = new JSONObject(args[0].toString());
                // Declared final so the Runnables posted below can capture it.
                final LatLng latLng = new LatLng(
                        json.getDouble("lat"), json.getDouble("lon")
                );

                // Reads the step on the socket thread; orderListener writes it there too. The
                // drawing itself is posted to the UI thread.
                switch (order.getStep()){
                    case 2:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing before every redraw keeps exactly one driver marker on
                                // the map as updates stream in.
                                mGoogleMap.clear();
                                mGoogleMap.addMarker(new MarkerOptions()
                                        .position(order.getFromLatLng())
                                        .icon(MapHelper.markerIconFromDrawable(
                                                getResources().getDrawable(R.drawable.pointa),
                                                new MapHelper(OrderClientActivity.this).markerWidthAB,
                                                new MapHelper(OrderClientActivity.this).markerHeightAB
                                        )));
                                // At step 2 the route is drawn from the driver's position to the
                                // pickup point, and marker B is not drawn.
                                MapHelper.drawTourRoad(latLng,order.getFromLatLng(),OrderClientActivity.this,mGoogleMap);
                            }
                        });
                        break;
                    case 3:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mGoogleMap.clear();
                                mGoogleMap.addMarker(new MarkerOptions()
                                        .position(order.getFromLatLng())
                                        .icon(MapHelper.markerIconFromDrawable(
                                                getResources().getDrawable(R.drawable.pointa),
                                                new MapHelper(OrderClientActivity.this).markerWidthAB,
                                                new MapHelper(OrderClientActivity.this).markerHeightAB
                                        )));
                                if (order.getToLatLng() != null){
                                    mGoogleMap.addMarker(new MarkerOptions()
                                            .position(order.getToLatLng())
                                            .icon(MapHelper.markerIconFromDrawable(
                                                    getResources().getDrawable(R.drawable.pointb),
                                                    new MapHelper(OrderClientActivity.this).markerWidthAB,
                                                    new MapHelper(OrderClientActivity.this).markerHeightAB
                                            )));
                                }
                                mGoogleMap.addMarker(new MarkerOptions()
                                        .position(latLng)
                                        .icon(MapHelper.markerIconFromDrawable(
                                                getResources().getDrawable(R.drawable.icon_10),
                                                new MapHelper(OrderClientActivity.this).markerWidth,
                                                new MapHelper(OrderClientActivity.this).markerHeight
                                        )));
                            }
                        });
                        break;
                    case 4:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mGoogleMap.clear();
                                mGoogleMap.addMarker(new MarkerOptions()
                                        .position(order.getFromLatLng())
                                        .icon(MapHelper.markerIconFromDrawable(
                                                getResources().getDrawable(R.drawable.pointa),
                                                new MapHelper(OrderClientActivity.this).markerWidthAB,
                                                new MapHelper(OrderClientActivity.this).markerHeightAB
                                        )));
                                if (order.getToLatLng() != null){
                                    mGoogleMap.addMarker(new MarkerOptions()
                                            .position(order.getToLatLng())
                                            .icon(MapHelper.markerIconFromDrawable(
                                                    getResources().getDrawable(R.drawable.pointb),
                                                    new MapHelper(OrderClientActivity.this).markerWidthAB,
                                                    new MapHelper(OrderClientActivity.this).markerHeightAB
                                            )));
                                }
                                mGoogleMap.addMarker(new MarkerOptions()
                                        .position(latLng)
                                        .icon(MapHelper.markerIconFromDrawable(
                                                getResources().getDrawable(R.drawable.icon_10),
                                                new MapHelper(OrderClientActivity.this).markerWidth,
                                                new MapHelper(OrderClientActivity.this).markerHeight
                                        )));
                            }
                        });
                        break;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

}
