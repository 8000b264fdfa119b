/*
 * Lets the user pick a point by panning a map. Each time the camera stops, the center is
 * reverse-geocoded off the UI thread, and the result is written into one shared AddressBean and
 * shown in the text view. The Ready button passes that bean, with the request code given to
 * getInstance, to the registered listener and pops the back stack. The MapView gets its lifecycle
 * calls from init, onResume, onPause and onDestroyView.
 */
package app.nmn.com.bidkab.client.fragment.state;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.client.bean.AddressBean;
import app.nmn.com.bidkab.helper.LocationResolver;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class PointOnMapFragment extends Fragment implements OnMapReadyCallback {

    private int requestCode;
    private TextView addressView;
    private Button btnReadyView;
    private MapView mapView;

    /**
     * One bean is reused for every lookup and handed to the listener as is, so it holds the last
     * geocoded point. If Ready is pressed before any lookup has finished, it is still a fresh
     * AddressBean.
     */
    private AddressBean addressBean = new AddressBean();
    private Geocoder geocoder;
    private OnPointOnMapCloseListener onPointOnMapCloseListener;

    /**
     * Stores the request code in the arguments that onCreate reads; without them onCreate fails on
     * null arguments.
     */
    public static final PointOnMapFragment getInstance(int request){
        PointOnMapFragment pointOnMapFragment = new PointOnMapFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("request_code", request);
        pointOnMapFragment.setArguments(bundle);
        return pointOnMapFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestCode = getArguments().getInt("request_code");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_point_on_map, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        geocoder = new Geocoder(getActivity(), Locale.getDefault());
        init(view, savedInstanceState);
        viewListener();
    }

    private void viewListener(){
        btnReadyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the button does nothing, and the screen stays open.
                if(onPointOnMapCloseListener != null){
                    onPointOnMapCloseListener.onPointOnMapClosed(requestCode, addressBean);
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });
    }

    /**
     * A fragment that does not implement OnPointOnMapCloseListener only prints a stack trace, and
     * the listener keeps its previous value. Returns this for chaining.
     */
    public PointOnMapFragment setOnPointOnMapCloseListener(Fragment fragment){
        try {
            onPointOnMapCloseListener = (OnPointOnMapCloseListener) fragment;
        } catch (ClassCastException e){
            e.printStackTrace();
        }
        return this;
    }

    private void init(View view, Bundle savedInstanceState){
        addressView = (TextView) view.findViewById(R.id.address_point_on_map_fragment);
        btnReadyView = (Button) view.findViewById(R.id.ready_point_on_map_fragment);
        mapView = (MapView) view.findViewById(R.id.map_point_on_map_fragment);
        // MapView needs onCreate with the saved state before getMapAsync; onMapReady is called
        // once the map is available.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The MapView belongs to the fragment's view, so it is destroyed together with the view.
        mapView.onDestroy();
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {


        // Fixed starting camera at zoom 12; it is replaced by the last known location at zoom 15
        // when LocationResolver has one.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(6.517938, 3.363338), 12));

        if(LocationResolver.getInstance() != null) {
            if(LocationResolver.getInstance().mLastLocationLatLng != null){
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom
                        (LocationResolver.getInstance().mLastLocationLatLng, 15));
            }
        }

        final GoogleMap.OnCameraIdleListener onCameraIdleListener = new GoogleMap.OnCameraIdleListener() {

            @Override
            public void onCameraIdle() {

                // The camera target is read here on the UI thread, where the map is accessed, and
                // only the LatLng is passed on to the background lookup.
                final LatLng target = googleMap.getCameraPosition().target;
                // the geocoder may ask the network: look up off the UI thread, one idle after another
                AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        getAddresses(target);
                    }
                });

            }

        };
        googleMap.setOnCameraIdleListener(onCameraIdleListener);

    }

    /**
     * Reverse-geocodes at most one result and builds the text from the thoroughfare and
     * sub-thoroughfare. "Main Street" and "12" give "Main Street 12", only "12" gives " 12", and
     * neither, or a failed or empty lookup, gives "". The coordinates are stored in every case.
     */
    private void getAddresses(final LatLng latLng) {
        String errorMsg = "";
        String address = "";

        List<Address> addresses = null;
        Log.i("GEOCODER", "HERE " + latLng.latitude + ", " + latLng.longitude);
        try {

            addresses = geocoder.getFromLocation(
                    latLng.latitude,
                    latLng.longitude,
                    1
            );

        } catch (IOException ioException) {

            errorMsg = "IO PROBLEM";
        } catch (IllegalArgumentException illegalArgumentException) {

            errorMsg = "ILLEGAL IO PROBLEM";
        }

        if (addresses == null || addresses.size() == 0) {
            if (errorMsg.isEmpty()) {

                errorMsg = "NO ADDRESS";
            }

        } else {
            Address addressObj = addresses.get(0);


            if (addressObj.getThoroughfare() != null) {
                address += addressObj.getThoroughfare();
            }

            if (addressObj.getSubThoroughfare() != null) {
                address += " " + addressObj.getSubThoroughfare();
            }
        }
        // Bean and view updates are posted to the UI thread. A detached fragment has no activity,
        // so its result is dropped.
        final String found = address;
        Activity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addressBean.setAddress(found);
                addressBean.setLat(latLng.latitude);
                addressBean.setLng(latLng.longitude);
                addressView.setText(found);
            }
        });
        // errorMsg is only logged; it is empty when an address was found, and otherwise it says
        // why the lookup failed.
        Log.i("GEOCODER1", address);
        Log.i("GEOCODER1", errorMsg);


    }

    /**
     * Implemented by the fragment that opens the picker; it gets the request code and the bean as
     * filled by the last lookup.
     */
    interface OnPointOnMapCloseListener {
        void onPointOnMapClosed(int requestCode, AddressBean addressBean);
    }
}
