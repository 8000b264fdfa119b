/*
 * Shows a place search screen: a Places autocomplete child fragment limited to one country code, a
 * list of past pickup addresses fetched from the server with saved home and work addresses placed
 * on top, and entries that open a map picker. Choosing a search result or a list row sends an
 * AddressBean, with the request code given to getInstance, to the registered close listener and
 * pops the back stack. Loading is chained: onViewCreated calls init, init calls
 * getRecentlyAddresses, and that response builds the adapter and only then calls getProfileInfo,
 * which inserts into the adapter. Home or work points picked on the map come back through
 * onPointOnMapClosed, which saves them on the server and puts them at the top of the list.
 */
package app.nmn.com.bidkab.client.fragment.state;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.client.adapter.AddressHistoryAdapter;
import app.nmn.com.bidkab.client.bean.AddressBean;
import app.nmn.com.bidkab.client.bean.User;
import app.nmn.com.bidkab.common.constantas.API;
import app.nmn.com.bidkab.helper.RecyclerTouchListener;
import app.nmn.com.bidkab.helper.VolleyMultipartRequest;
import app.nmn.com.bidkab.helper.VolleySingleton;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnPointOnMapCloseListener so that the home and work map pickers it opens report back
 * to this fragment.
 */
public class PlacesAutocomplateFragment extends Fragment implements PointOnMapFragment.OnPointOnMapCloseListener {

    /**
     * Fragment passed to the listener setter, kept so that the map picker opened by the
     * point-on-map button reports to that same fragment rather than to this one.
     */
    private Fragment fragment;
    private AutocompleteSupportFragment autocompleteFragment;
    private Button btnPointOnMap;
    private OnPlacesAutocomplateFragmentCloseListener onPlacesAutocomplateFragmentCloseListener;
    /**
     * Request codes given to PointOnMapFragment for the home and work pickers; onPointOnMapClosed
     * matches on them and ignores any other code.
     */
    private static final int HOME_ADDRESS_REQUEST = 3;
    private static final int WORK_ADDRESS_REQUEST = 4;
    /**
     * Created only when the history response arrives; getProfileInfo and setUserAddress call
     * notifyDataSetChanged on it, so they rely on that response having been handled first.
     */
    private AddressHistoryAdapter addressHistoryAdapter;
    /**
     * Type tags set on AddressBeans built from the saved profile home or work address; history
     * rows get no type here.
     */
    public static final int TYPE_HOME_ADDRESS = 2;
    public static final int TYPE_WORK_ADDRESS = 3;

    /**
     * Stores the request code in the arguments, which onCreate reads back; a fragment created
     * without this factory has null arguments, and onCreate then fails.
     */
    public static PlacesAutocomplateFragment getInstance(int request){
        PlacesAutocomplateFragment placesAutocomplateFragment = new PlacesAutocomplateFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("request_code", request);
        placesAutocomplateFragment.setArguments(bundle);
        return placesAutocomplateFragment;
    }

    private RecyclerView recyclerAddressHistory;
    /**
     * Backs the history list; row clicks index into it by adapter position, and home and work
     * entries are inserted at index 0.
     */
    private List<AddressBean> recentlyAddressesList = new ArrayList<>();
    private int requestCode;
    private RelativeLayout homeAddressView;
    private RelativeLayout workAddressView;
    private User user = new User();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This code goes back to the close listener with every chosen address, so the caller can
        // tell which field it asked for.
        requestCode = getArguments().getInt("request_code");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_places_autocomplate, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
        viewListeners();

    }

    private void init(View view){
        btnPointOnMap = view.findViewById(R.id.point_on_map_places_ac_fragment);
        homeAddressView = view.findViewById(R.id.home_address_place_autocomplete_fragment);
        workAddressView = view.findViewById(R.id.work_address_place_autocomplete_fragment);

        recyclerAddressHistory = view.findViewById(R.id.recycler_places_ac_fragment);
        recyclerAddressHistory.setLayoutManager(new LinearLayoutManager(getContext()));

        // Starts the asynchronous history load before the autocomplete is set up; its response
        // arrives later, after this method has returned.
        getRecentlyAddresses();

        // The autocomplete is a child fragment declared in the layout, so it is looked up by id in
        // the child fragment manager rather than created here.
        autocompleteFragment = (AutocompleteSupportFragment) getChildFragmentManager().findFragmentById(R.id.custom_places_autocomplete_fragment);

        // A selected place carries only these fields; the listener below reads the address and the
        // coordinates.
        autocompleteFragment.setPlaceFields(Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS));
        autocompleteFragment.setCountry("NG");
        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                if(place.getAttributions() != null){
                    for(String s : place.getAttributions()){
                        Log.i("AUUsss", s);
                    }
                }
                // A selected place without coordinates yields no result, and the screen stays
                // open. When a listener is registered, the address goes to it and this fragment is
                // popped; without a listener nothing happens.
                if(place.getLatLng() != null){
                    AddressBean addressBean = new AddressBean();
                    addressBean.setAddress(place.getAddress());
                    addressBean.setLat(place.getLatLng().latitude);
                    addressBean.setLng(place.getLatLng().longitude);
                    if(onPlacesAutocomplateFragmentCloseListener != null) {
                        onPlacesAutocomplateFragmentCloseListener.onPlacesAutocomplateFragmentClose(requestCode, addressBean);
                        getActivity().getSupportFragmentManager().popBackStack();
                    }

                }

            }

            @Override
            public void onError(Status status) {
                Log.i("AUUsss", "An error occurred: " + status);
            }
        });
    }

    private void viewListeners(){
        // This fragment is popped first, and then the map picker replaces the content frame. The
        // picker keeps the same request code and reports to the stored fragment, so the picked
        // point goes straight to the original caller.
        btnPointOnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
                FragmentTransaction fragmentTransaction =
                        getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frame_place_content_client, PointOnMapFragment.getInstance(requestCode).setOnPointOnMapCloseListener(fragment));
                fragmentTransaction.addToBackStack(PointOnMapFragment.class.getSimpleName());
                fragmentTransaction.commitAllowingStateLoss();
            }
        });

        // The home and work pickers are added on top instead of replacing this fragment, so it
        // stays underneath and gets the result through onPointOnMapClosed with the home or work
        // request code.
        homeAddressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction fragmentTransaction =
                        getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(R.id.frame_place_content_client, PointOnMapFragment.getInstance(HOME_ADDRESS_REQUEST).setOnPointOnMapCloseListener(PlacesAutocomplateFragment.this));
                fragmentTransaction.addToBackStack(PointOnMapFragment.class.getSimpleName());
                fragmentTransaction.commitAllowingStateLoss();
            }
        });

        workAddressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction fragmentTransaction =
                        getActivity().getSupportFragmentManager().beginTransaction();
                 fragmentTransaction.add(R.id.frame_place_content_client, PointOnMapFragment.getInstance(WORK_ADDRESS_REQUEST).setOnPointOnMapCloseListener(PlacesAutocomplateFragment.this));
                fragmentTransaction.addToBackStack(PointOnMapFragment.class.getSimpleName());
                fragmentTransaction.commitAllowingStateLoss();
            }
        });

        // Tapping a history row hands that entry, including any home or work type set on it, to
        // the listener with this fragment's request code, then pops the screen.
        recyclerAddressHistory.addOnItemTouchListener(new RecyclerTouchListener(getContext(), recyclerAddressHistory, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                if(onPlacesAutocomplateFragmentCloseListener != null){
                    onPlacesAutocomplateFragmentCloseListener.onPlacesAutocomplateFragmentClose(requestCode, recentlyAddressesList.get(position));
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    /**
     * Stores the fragment and casts it to the close interface. If the cast fails, the stack trace
     * is printed and the listener keeps its earlier value, which is null on a new instance, so
     * selections then do nothing. Returns this, so it can be chained after getInstance.
     */
    public PlacesAutocomplateFragment setOnPlacesAutocomplateFragmentCloseListener(Fragment fragment){
        try {
            this.fragment = fragment;
            onPlacesAutocomplateFragmentCloseListener = (OnPlacesAutocomplateFragmentCloseListener) fragment;
        } catch (ClassCastException e){
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Asks the auth endpoint for the profile and merges the saved home and work addresses into the
     * history list. The profile is identified by the phone number in the ARZANTAKSI preferences,
     * or by "noval" if none is stored.
     */
    public void getProfileInfo(){
        final SharedPreferences preferences = getActivity().getSharedPreferences("ARZANTAKSI", Context.MODE_PRIVATE);
        VolleyMultipartRequest request = new VolleyMultipartRequest(Request.Method.POST, API.HOST + "api/auth", new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                String res = new String(response.data);
                Log.i("RESPO", res);
                try {
                    JSONObject object = new JSONObject(res);
                    JSONObject profileObject = object.getJSONObject("result");
                    //Profile info

                    if(profileObject.getString("home_address") != null && !profileObject.getString("home_address").equals("null")){
                        user.setHomeAddress(profileObject.getString("home_address"));
                        user.setHomeAddressLat(profileObject.getDouble("home_lat"));
                        user.setHomeAddressLng(profileObject.getDouble("home_lng"));
                        AddressBean addressBean = new AddressBean();
                        addressBean.setLat(user.getHomeAddressLat());
                        addressBean.setLng(user.getHomeAddressLng());
                        addressBean.setAddress(user.getHomeAddress());
                        addressBean.setType(TYPE_HOME_ADDRESS);
                        // Work is handled after home and both go to index 0, so with history [A,
                        // B] and both addresses saved, the list ends as [work, home, A, B].
                        recentlyAddressesList.add(0, addressBean);
                        addressHistoryAdapter.notifyDataSetChanged();
                    } else {
                        homeAddressView.setVisibility(View.VISIBLE);
                    }

                    if(profileObject.getString("work_address") != null && !profileObject.getString("work_address").equals("null")){
                        user.setWorkAddress(profileObject.getString("work_address"));
                        user.setWorkAddressLat(profileObject.getDouble("work_lat"));
                        user.setWorkAddressLng(profileObject.getDouble("work_lng"));
                        AddressBean addressBean = new AddressBean();
                        addressBean.setLat(user.getWorkAddressLat());
                        addressBean.setLng(user.getWorkAddressLng());
                        addressBean.setAddress(user.getWorkAddress());
                        addressBean.setType(TYPE_WORK_ADDRESS);
                        recentlyAddressesList.add(0, addressBean);
                        addressHistoryAdapter.notifyDataSetChanged();
                    } else {
                        workAddressView.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Failures are ignored, which leaves the list and the prompts as they were.
            @Override
            public void onErrorResponse(VolleyError error) {
                //Failed
            }
        })

        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("phone", preferences.getString("phone", "noval"));
                return params;
            }

        };

        API.setDefaultPolicy(request);
        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
    }

    /**
     * Fetches past order addresses for the stored token and rebuilds the list from each entry's
     * from, from_lat and from_lon fields. It then attaches a new adapter and loads the profile.
     */
    public void getRecentlyAddresses(){
        final SharedPreferences preferences = getActivity().getSharedPreferences("ARZANTAKSI", Context.MODE_PRIVATE);
        VolleyMultipartRequest request = new VolleyMultipartRequest(Request.Method.POST, API.HOST + "api/order_address_history", new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                String res = new String(response.data);
                Log.i("RESPO", res);
                // The response can arrive after the fragment has been detached; with no activity
                // there is nothing to update, and getProfileInfo would fail on getActivity.
                if (getActivity() == null) return;
                try {
                    JSONObject object = new JSONObject(res);
                    JSONArray jsonArray = object.getJSONArray("result");
                    // Clearing first makes a repeat call replace the list rather than append to
                    // it. If an entry fails to parse, the list keeps only the rows read so far, no
                    // adapter is attached and the profile is not requested.
                    recentlyAddressesList.clear();
                    for (int i = 0; i < jsonArray.length(); i++){
                        JSONObject addressObject = jsonArray.getJSONObject(i);
                        AddressBean addressBean = new AddressBean();
                        addressBean.setAddress(addressObject.getString("from"));
                        addressBean.setLat(addressObject.getDouble("from_lat"));
                        addressBean.setLng(addressObject.getDouble("from_lon"));
                        recentlyAddressesList.add(addressBean);
                    }

                    addressHistoryAdapter = new AddressHistoryAdapter(recentlyAddressesList);
                    recyclerAddressHistory.setAdapter(addressHistoryAdapter);

                    // Called only here, after the adapter exists, because the profile handler
                    // inserts rows and notifies that adapter.
                    getProfileInfo();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //Failed
            }
        })

        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", preferences.getString("token", "noval"));
                return params;
            }

        };

        API.setDefaultPolicy(request);
        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
    }

    /**
     * Only the home and work codes lead to a save; results with any other request code are
     * ignored.
     */
    @Override
    public void onPointOnMapClosed(int requestCode, AddressBean addressBean) {
        if(requestCode == HOME_ADDRESS_REQUEST){
            setUserAddress(true, addressBean);
        } else if(requestCode == WORK_ADDRESS_REQUEST){
            setUserAddress(false, addressBean);
        }
    }

    /**
     * Posts the token and either the home or the work address fields to the profile edit endpoint.
     * On a success response the body is only logged: the matching prompt is hidden, the bean is
     * tagged home or work and is put first in the list. This relies on addressHistoryAdapter
     * already existing.
     */
    public void setUserAddress(final Boolean homeAddress, final AddressBean addressBean){
        final SharedPreferences preferences = getActivity().getSharedPreferences("ARZANTAKSI", Context.MODE_PRIVATE);
        VolleyMultipartRequest request = new VolleyMultipartRequest(Request.Method.POST,
                API.HOST + "api/profile/address_edit", new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                String resultResponse = new String(response.data);
                Log.i("RESPO", resultResponse);
                if(homeAddress){
                    homeAddressView.setVisibility(View.GONE);
                    addressBean.setType(TYPE_HOME_ADDRESS);
                } else {
                    workAddressView.setVisibility(View.GONE);
                    addressBean.setType(TYPE_WORK_ADDRESS);
                }
                recentlyAddressesList.add(0, addressBean);
                addressHistoryAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //Failed
            }
        })

        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", preferences.getString("token", "noval"));
                if(homeAddress){
                    params.put("home_address", addressBean.getAddress());
                    params.put("home_lat", String.valueOf(addressBean.getLat()));
                    params.put("home_lng", String.valueOf(addressBean.getLng()));
                } else {
                    params.put("work_address", addressBean.getAddress());
                    params.put("work_lat", String.valueOf(addressBean.getLat()));
                    params.put("work_lng", String.valueOf(addressBean.getLng()));
                }
                return params;
            }

        };

        API.setDefaultPolicy(request);
        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
    }

    /**
     * Implemented by the fragment that opens this one; it receives the caller's request code and
     * the chosen address.
     */
    interface OnPlacesAutocomplateFragmentCloseListener {
        void onPlacesAutocomplateFragmentClose(int requestCode, AddressBean addressBean);
    }
}
