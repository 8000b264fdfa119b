/*
 * Driver home screen: it stores the role as driver, reports the driver role to the server, starts
 * location tracking and hosts the order list. Location updates arrive as "location_changed"
 * broadcasts with lat and lng extras, which are pushed into orderListFragment before it recomputes
 * distances. A second container can show a GetOrderDriverFragment for one order, and fragmentAdded
 * records whether it is showing so that the back button can behave differently. The receiver
 * registered in viewsInit is unregistered in onDestroy.
 */
package app.nmn.com.bidkab.driver.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.common.constantas.API;
import app.nmn.com.bidkab.driver.bean.DriverOrder;
import app.nmn.com.bidkab.driver.fragment.order.GetOrderDriverFragment;
import app.nmn.com.bidkab.driver.fragment.order.OrderListFragment;
import app.nmn.com.bidkab.helper.LocationService;
import app.nmn.com.bidkab.helper.VolleyMultipartRequest;
import app.nmn.com.bidkab.helper.VolleySingleton;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;
import java.util.Map;

public class ContentDriverActivity extends MainDriverActivity {

    public SwitchCompat mSwitchCompat;
    public TextView switcherTextView;
    /**
     * True between getOrderFragmentInit and getOrderFragmentRemove; onBackPressed uses it to route
     * back presses to the order detail view.
     */
    public boolean fragmentAdded = false;
    /**
     * Created along with the activity and reused; it holds a back reference to this activity and
     * receives every location update.
     */
    public OrderListFragment orderListFragment = new OrderListFragment();
    private GetOrderDriverFragment getOrderDriverFragment;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Request code matched again in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, and the setup then runs in a fixed order: the toolbar, then the views and
        // receiver, then the server call, then location.
        context = this;
        toolbarTitleDataInit();
        viewsInit();
        thisIsDriver();
        findLocation();
    }

    private void viewsInit() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stored only locally in preferences; the server is told separately in thisIsDriver.
        editor.putString("role", "driver");
        editor.apply();

        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frame_layout_app_bar_main_driver);
        // Inflates the driver content into the inherited app bar frame; the switch and the label
        // are looked up in that inflated layout.
        FrameLayout view = (FrameLayout) getLayoutInflater().inflate(R.layout.activity_content_driver, frameLayout);
        mSwitchCompat = (SwitchCompat) view.findViewById(R.id.switch_content_driver_activity);
        switcherTextView = (TextView) view.findViewById(R.id.switcher_text_content_driver_activity);

        orderListFragment.contentDriverActivity = this;
        // Seeds the list with the last known position if the service already exists, so distances
        // can show before the first broadcast arrives.
        if (LocationService.getInstance() != null) {
            orderListFragment.mLastLocationLatLng = LocationService.getInstance().mLastLocationLatLng;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.frame_layout_content_driver_activity, orderListFragment);
        transaction.commit();

        IntentFilter filter = new IntentFilter();
        filter.addAction("location_changed");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reads the lat and lng extras; a missing key reads as 0.0.
                orderListFragment.mLastLocationLatLng = new LatLng(intent.getExtras().getDouble("lat"),
                        intent.getExtras().getDouble("lng"));
                orderListFragment.updateDistanceOnLocationChanged();
            }
        };
        registerReceiver(broadcastReceiver, filter);
    }

    /**
     * Replaces whatever sits in the detail container, so a second call swaps the shown order
     * instead of stacking another one.
     */
    public void getOrderFragmentInit(DriverOrder driverOrder) {
        getOrderDriverFragment = new GetOrderDriverFragment();
        getOrderDriverFragment.driverOrder = driverOrder;
        getOrderDriverFragment.contentDriverActivity = this;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_layout_get_order_content_driver_activity, getOrderDriverFragment);
        transaction.commit();
        fragmentAdded = true;
    }

    public void getOrderFragmentRemove() {
        if (getOrderDriverFragment != null && getOrderDriverFragment.isAdded()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(getOrderDriverFragment);
            // Allowing state loss lets this run even after the activity has saved its state, where
            // a plain commit would throw.
            transaction.commitAllowingStateLoss();
        }
        // Cleared even when the fragment was never added, so back navigation returns to its
        // default.
        fragmentAdded = false;
    }

    @Override
    public void onBackPressed() {
        // While detail is showing, back becomes a click on the fragment's root view and that
        // view's click handler decides the result; otherwise the default back behaviour runs.
        if (fragmentAdded && getOrderDriverFragment.getView() != null) {
            getOrderDriverFragment.getView().findViewById(R.id.root_get_order_driver_fragment).performClick();
        } else {
            super.onBackPressed();
        }
    }

    private void findLocation() {
        // Starts LocationService at once if fine location is already granted; otherwise it asks
        // for the permission, and the service is started from onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startService(new Intent(this, LocationService.class));
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_REQUEST_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial or an empty result from an interrupted request leaves the service stopped, and
        // nothing asks again.
        if (requestCode == MY_PERMISSIONS_REQUEST_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startService(new Intent(this, LocationService.class));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
    }

    private void thisIsDriver() {
        // Posts the token with role "2"; the reply is only logged and errors are ignored, so
        // nothing on screen depends on this call.
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, API.TRANSITION,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        Log.i("ISDRIVER", new String(response.data));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", sharedPreferences.getString("token", "noval"));
                params.put("role", "2");
                return params;
            }
        };
        API.setDefaultPolicy(volleyMultipartRequest);
        VolleySingleton.getInstance(this).addToRequestQueue(volleyMultipartRequest);
    }
}
