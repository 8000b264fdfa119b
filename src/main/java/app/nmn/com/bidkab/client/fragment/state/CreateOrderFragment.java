/*
 * Builds a ride order from a form and sends it over a shared Socket.IO connection as an
 * "order_create" event. When a reply with status 200 arrives, it opens OrderClientActivity with
 * the id and step the server assigned. Addresses reach the one Order object through callbacks from
 * two child picker fragments, through reverse geocoding, or from a saved order replayed through
 * OrderShared. Validation copies the form's text views back into that Order just before sending.
 * The socket listener is registered when the view is created and removed when it is destroyed, and
 * a marker owned by the host activity is shown only while this fragment is visible.
 */
package app.nmn.com.bidkab.client.fragment.state;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.nmn.com.bidkab.MyApplication;
import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.client.activity.ContentClientActivity;
import app.nmn.com.bidkab.client.activity.OrderClientActivity;
import app.nmn.com.bidkab.client.bean.AddressBean;
import app.nmn.com.bidkab.client.bean.Order;
import app.nmn.com.bidkab.helper.OrderShared;
import app.nmn.com.bidkab.helper.VolleyMultipartRequest;
import app.nmn.com.bidkab.helper.VolleySingleton;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the close listeners of both address picker fragments, so the address and coordinates
 * they return flow back into the order and the form.
 */
public class CreateOrderFragment extends Fragment implements
        PlacesAutocomplateFragment.OnPlacesAutocomplateFragmentCloseListener,
        PointOnMapFragment.OnPointOnMapCloseListener {

    /**
     * Type codes handed to the picker fragments and echoed back in their close callbacks: 1
     * selects the pickup side and 2 the destination.
     */
    private static final int REQUEST_FROM_ADDRESS = 1;
    private static final int REQUEST_TO_ADDRESS = 2;

    public EditText                  fromViewMake;
    public EditText                  toViewMake;
    public EditText                  priceViewMake;
    private TextView                 personCountViewMake;
    private ImageView                centerMrakerView;
    private ImageView                plusViewMake;
    private ImageView                minusViewMake;
    private ProgressBar              progressBar;
    /**
     * Passenger count shown in the form; the plus and minus buttons keep it within 1 to 7.
     */
    private int                      personCount        = 1;
    /**
     * The single order being assembled. Pickers, geocoding, validation and the socket reply all
     * write into this instance, and it is the object finally put into the intent.
     */
    public Order                     order              = new Order();
    /**
     * Selects which address a geocoding result fills: 1 means pickup and 2 means destination. Any
     * other value drops the result.
     */
    public int                       focusedView        = 1;
    private Button                   makeBtnMake;
    /**
     * Last known device position, assigned from outside this class. Focusing an address field
     * opens the place picker only when it is non-null, and createOrder stores it as the order's
     * pickup point.
     */
    public  LatLng                   mLastLocationLatLng;
    private SwitchCompat             womanTaxiSwitcherMake;
    private SwitchCompat             invaildSwitcherMake;
    private SwitchCompat             additionalSwitcherMake;
    private SwitchCompat             bonusSwitcherMake;
    public  GoogleMap                mGoogleMap;
    public  EditText                 descriptionViewMake;
    private Socket                   mSocket;
    private TextView                 txtFromView;
    private TextView                 txtToView;
    public  ContentClientActivity    contentClientActivity;
    /**
     * Request code for the autocomplete activity. That activity is started on the host activity,
     * so the result is delivered there rather than here.
     */
    private static final int              PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;
    private Geocoder                      mGeocoder;
    private LinearLayout                  createOrderFragment;
    private SharedPreferences             sharedPreferences;
    /**
     * Set to true each time the autocomplete activity is launched; nothing here resets it.
     */
    public  boolean                       fromAutocomplete      = false;
    /**
     * Cleared once the server accepts the order, just before the host activity finishes.
     */
    public  boolean                       thisIsActive          = true;
    public LinearLayout                   frameRootLayout;
    public int                           state = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The geocoder uses the device locale, so local reverse-geocoded street names come back in
        // that language.
        mGeocoder           = new Geocoder(getActivity(), Locale.getDefault());
        createOrderFragment = (LinearLayout) getLayoutInflater()
                .inflate(R.layout.fragment_make_order, container, false);
        
        mSocket             = MyApplication.getInstance().mSocket;
        // The center marker lives in the host activity's layout, not in this fragment's, so it is
        // looked up through getActivity().
        centerMrakerView    = getActivity().findViewById(R.id.center_marker_client_content_activity);
        // The socket comes from MyApplication, so it outlives this fragment. The listener stays
        // attached until onDestroyView() removes it.
        mSocket.on("order_create", createOrderListener);
        // Must run before repeatOrder, which reads the repeat mode from the preferences and writes
        // into the views that are both assigned here.
        orderMakeViewsInit();
        if (mGoogleMap != null)
            mapListeners();

        // A saved earlier trip pre-fills the form, and in some modes the order is sent at once.
        if (OrderShared.isRepeatOrder(getContext())) {
            repeatOrder();
        }
        return createOrderFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The marker is shown only while this fragment is resumed, so other screens in the same
        // activity do not display it.
        centerMrakerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStop() {
        super.onStop();
        centerMrakerView.setVisibility(View.GONE);
    }
    private void repeatOrder() {
        // A missing key reads as 0, and any value outside the three cases leaves the form
        // untouched. REPEATE and REPEATE_REVERSE send the order immediately without validation.
        // REPEATE_NEW only pre-fills the form, so the user can edit it and press the button.
        switch (sharedPreferences.getInt(OrderShared.SHARED_ORDER_REPEATE, 0)) {
            case OrderShared.REPEATE: order = OrderShared.repeateOrder(getContext());
                dataInit();
                createHistoryOrder();
                break;
            case OrderShared.REPEATE_REVERSE:
                order = OrderShared.repeateReverseOrder(getContext());
                dataInit();
                createHistoryOrder();
                break;
            case OrderShared.REPEATE_NEW:
                order = OrderShared.repeateOrder(getContext());
                dataInit();
                break;
        }
    }

    /**
     * Copies the order into the form. The passenger count must be a decimal integer string or
     * parseInt throws NumberFormatException, and the passenger and bonus flags must be non-null.
     * The woman-driver and accessibility switches are not restored and keep their current state.
     */
    private void dataInit() {
        fromViewMake.setText(order.getFromAddress());
        toViewMake.setText(order.getToAddress());
        txtFromView.setText(order.getFromAddress());
        txtToView.setText(order.getToAddress());
        priceViewMake.setText(order.getPrice());
        personCountViewMake.setText(order.getPassengerCount());
        personCount = Integer.parseInt(order.getPassengerCount());
        if (order.getGetPassenger().equals("1")) {
            additionalSwitcherMake.setChecked(true);
        }else {
            additionalSwitcherMake.setChecked(false);
        }
        if (order.getWithBonus().equals("1")) {
            bonusSwitcherMake.setChecked(true);
        } else {
            bonusSwitcherMake.setChecked(false);
        }
    }

    private void orderMakeViewsInit() {
        // "token" and the repeat-mode key are read from this file.
        sharedPreferences   = getActivity().getSharedPreferences("ARZANTAKSI", Context.MODE_PRIVATE);
        fromViewMake        = createOrderFragment.findViewById(R.id.from_make_order_fragment);
        toViewMake          = createOrderFragment.findViewById(R.id.to_make_order_fragment);
        priceViewMake       = createOrderFragment.findViewById(R.id.price_make_order_fragment);
        plusViewMake        = createOrderFragment.findViewById(R.id.plus_make_order_fragment);
        minusViewMake       = createOrderFragment.findViewById(R.id.minus_make_order_fragment);
        personCountViewMake = createOrderFragment.findViewById(R.id.person_count_make_order_fragment);
        makeBtnMake         = createOrderFragment.findViewById(R.id.make_order_btn_make_order_fragment);
        progressBar         = createOrderFragment.findViewById(R.id.progress_bar);
        descriptionViewMake = createOrderFragment.findViewById(R.id.description_make_order_fragment);
        txtFromView         = createOrderFragment.findViewById(R.id.txt_from_make_order_fragment);
        txtToView           = createOrderFragment.findViewById(R.id.txt_to_make_order_fragment);
        womanTaxiSwitcherMake   = createOrderFragment.findViewById(R.id.woman_make_order_fragment);
        invaildSwitcherMake     = createOrderFragment.findViewById(R.id.invalid_make_order_fragment);
        additionalSwitcherMake  = createOrderFragment.findViewById(R.id.additional_person_make_order_fragment);
        bonusSwitcherMake       = createOrderFragment.findViewById(R.id.bonus_make_order_fragment);

        // Shows the starting count of 1 before any button is pressed.
        personCountViewMake.setText(String.valueOf(personCount));

        orderMakeViewsOnClick();
    }

    private void orderMakeViewsOnClick() {
        // Reacts only when the field gains focus and a location is known. focusedView is set right
        // after launching the picker, so it is already correct when a result is later routed by
        // it.
        fromViewMake.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b && mLastLocationLatLng != null) {
                    placePickerInit();
                    focusedView = 1;
                }
            }
        });

        toViewMake.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b && mLastLocationLatLng != null) {
                    placePickerInit();
                    focusedView = 2;

                }
            }
        });

        plusViewMake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: at 7 a press shows a toast and the count stays 7; from 3 it becomes 4
                // and the label updates.
                if (personCount < 7) {
                    personCount += 1;
                    personCountViewMake.setText(String.valueOf(personCount));
                } else {
                    Toast.makeText(getActivity(), getString(R.string.too_much_person), Toast.LENGTH_SHORT).show();
                }
            }
        });

        minusViewMake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: at 1 a press shows a toast and the count stays 1, so an order always
                // has at least one passenger.
                if (personCount > 1) {
                    personCount -= 1;
                    personCountViewMake.setText(String.valueOf(personCount));
                } else {
                    Toast.makeText(getActivity(), getString(R.string.too_few_person), Toast.LENGTH_SHORT).show();
                }
            }
        });

        makeBtnMake.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Validation copies the form into the order and must succeed before createOrder
                // serializes that order.
                if (viewsValidation())
                    createOrder();
            }
        });

        txtFromView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the in-app picker; its result comes back through
                // onPlacesAutocomplateFragmentClose with the same type code.
                placesAutocomplateFragmentInit(REQUEST_FROM_ADDRESS);
            }
        });
        txtToView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                placesAutocomplateFragmentInit(REQUEST_TO_ADDRESS);
            }
        });
    }

    /**
     * Replaces the content frame and adds the transaction to the back stack, so Back returns to
     * this form. commitAllowingStateLoss lets the commit go through even after the activity saved
     * its state, in which case the change may be lost if the activity is restored.
     */
    private void placesAutocomplateFragmentInit(int typeAddress) {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager()
                .beginTransaction();
        fragmentTransaction.replace(R.id.frame_place_content_client,
                PlacesAutocomplateFragment.getInstance(typeAddress)
                        .setOnPlacesAutocomplateFragmentCloseListener(CreateOrderFragment.this));
        fragmentTransaction.addToBackStack(PlacesAutocomplateFragment.class
                .getSimpleName());
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Same flow as the autocomplete picker, but the result returns through onPointOnMapClosed.
     */
    private void pointOnMapFragmentInit(int typeAddress){
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager()
                .beginTransaction();
        fragmentTransaction.replace(R.id.frame_place_content_client,
                PointOnMapFragment.getInstance(typeAddress)
                        .setOnPointOnMapCloseListener(CreateOrderFragment.this));
        fragmentTransaction.addToBackStack(PlacesAutocomplateFragment.class
                .getSimpleName());
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Sends a saved order directly, bypassing validation. Both coordinate pairs are read without
     * null checks, so the saved order must carry them. Woman-driver and accessibility are always
     * sent as "0". The progress bar stays visible until the socket reply hides it.
     */
    private void createHistoryOrder() {
        progressBar.setVisibility(View.VISIBLE);
        try {
            JSONObject object = new JSONObject();
            // "noval" is the fallback sent when no token is stored.
            object.put("token", sharedPreferences.getString("token", "noval"));
            object.put("from", order.getFromAddress());
            object.put("from_lat", String.valueOf(order.getFromLatLng().latitude));
            object.put("from_lon", String.valueOf(order.getFromLatLng().longitude));
            object.put("to", order.getToAddress());
            object.put("to_lat", String.valueOf(order.getToLatLng().latitude));
            object.put("to_lon", String.valueOf(order.getToLatLng().longitude));
            object.put("price", order.getPrice());
            object.put("count_passenger", order.getPassengerCount());
            object.put("get_passenger", order.getGetPassenger());
            object.put("bonus", order.getWithBonus());
            object.put("woman_driver", "0");
            object.put("invalid", "0");
            // The description key is added only for non-empty text; otherwise it is absent from
            // the payload.
            if (!descriptionViewMake.getText().toString().equals("")) {
                object.put("description", descriptionViewMake.getText().toString());
            }
            order.setFromLatLng(new LatLng(order.getFromLatLng().latitude, order.getFromLatLng().longitude));
            mSocket.emit("order_create", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverse geocodes locally with Android's Geocoder, asking for one result; the call blocks the
     * calling thread. The text joins street and house number with a space: "Main St" and "12" give
     * "Main St 12", and a number alone gives " 12". On an exception or an empty result the address
     * becomes "", but the coordinates are still stored.
     */
    private void getAddresses(LatLng latLng) {
        String errorMessage = "";
        Log.i("GEOCODER", "HERE " + latLng.latitude + ", " + latLng.longitude);
        List<Address> geocoderAddresses = null;
        try {
            geocoderAddresses = mGeocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
        } catch (IOException ioException) {
            errorMessage = "IO PROBLEM";
        } catch (IllegalArgumentException illegalArgumentException) {
            errorMessage = "ILLEGAL IO PROBLEM";
        }
        String addressFragments = "";
        // Handle case where no address was found.
        if (geocoderAddresses == null || geocoderAddresses.size()  == 0) {
            if (errorMessage.isEmpty()) {
                errorMessage = "NO ADDRESS AVAILABLE";

            }
        } else { // ADDRESS EXIST
            Address address = geocoderAddresses.get(0);
            if (address.getThoroughfare() != null) {
                addressFragments += address.getThoroughfare();
            }
            if (address.getSubThoroughfare() != null) {
                addressFragments += " " + address.getSubThoroughfare();
            }
        }
        // Routes the result to the field that last opened the picker.
        if (focusedView == 1) {
            order.setFromAddress(addressFragments);
            order.setFromLatLng(latLng);
            fromViewMake.setText(order.getFromAddress());
        } else if (focusedView == 2) {
            order.setToAddress(addressFragments);
            order.setToLatLng(latLng);
            toViewMake.setText(order.getToAddress());
        }
    }
    /**
     * Coordinates go into the payload only when set, so an address typed without a picked point
     * sends no lat/lon keys. After the JSON is built, the order's pickup point is replaced with
     * mLastLocationLatLng, which may be null. The payload already holds the earlier values as
     * strings, so it is unaffected.
     */
    private void createOrder() {
        progressBar.setVisibility(View.VISIBLE);
        try {
            JSONObject object = new JSONObject();
            object.put("token", sharedPreferences.getString("token", "noval"));
            object.put("from", order.getFromAddress());
            if (order.getFromLatLng() != null) {
                object.put("from_lat", String.valueOf(order.getFromLatLng().latitude));
                object.put("from_lon", String.valueOf(order.getFromLatLng().longitude));
            }
            object.put("to", order.getToAddress());
            if (order.getToLatLng() != null) {
                object.put("to_lat", String.valueOf(order.getToLatLng().latitude));
                object.put("to_lon", String.valueOf(order.getToLatLng().longitude));
            }
            object.put("price", order.getPrice());
            object.put("count_passenger", order.getPassengerCount());
            object.put("get_passenger", order.getGetPassenger());
            object.put("bonus", order.getWithBonus());
            object.put("woman_driver", order.getWomanDriver());
            object.put("invalid", order.getInvalid());
            if (!descriptionViewMake.getText().toString().equals("")) {
                object.put("description", descriptionViewMake.getText().toString());
            }
            order.setFromLatLng(mLastLocationLatLng);
            mSocket.emit("order_create", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false only when an address text or the price is empty. A missing current location
     * shows a toast but does not stop validation.
     */
    private boolean viewsValidation() {
        if (txtFromView.getText().toString().equals("") ||
                txtToView.getText().toString().equals("")) {
            Toast.makeText(getActivity(), getString(R.string.fill_address), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (priceViewMake.getText().toString().equals("")) {
            Toast.makeText(getActivity(), getString(R.string.fill_price), Toast.LENGTH_SHORT).show();
            return false;
        } else if (mLastLocationLatLng == null) {
            Toast.makeText(getContext(), getString(R.string.cannot_find_location), Toast.LENGTH_SHORT).show();
        }

        // The visible address texts overwrite any address strings stored earlier. Coordinates stay
        // as the pickers set them. The flags are stored as "1" or "0" from the switches.
        order.setPrice(priceViewMake.getText().toString());
        order.setFromAddress(txtFromView.getText().toString());
        order.setToAddress(txtToView.getText().toString());
        order.setPassengerCount(String.valueOf(personCount));
        if (additionalSwitcherMake.isChecked()) {
            order.setGetPassenger("1");
        } else {
            order.setGetPassenger("0");
        }

        if (bonusSwitcherMake.isChecked()) {
            order.setWithBonus("1");
        } else {
            order.setWithBonus("0");
        }

        if (womanTaxiSwitcherMake.isChecked()) {
            order.setWomanDriver("1");
        } else {
            order.setWomanDriver("0");
        }

        if (invaildSwitcherMake.isChecked()) {
            order.setInvalid("1");
        } else {
            order.setInvalid("0");
        }
        return true;
    }
    /**
     * Asks the Google Geocoding web service through Volley, requesting Russian. Volley delivers
     * the response on the main thread, so the views can be updated directly. Only the first result
     * is used. An empty "results" array makes getJSONObject(0) throw JSONException, which is
     * logged, and the order is left unchanged.
     */
    private void getAddress(final LatLng latLng) {
        String url = "http://maps.googleapis.com/maps/api/geocode/json?"
                + "latlng=" + String.valueOf(latLng.latitude + "," + latLng.longitude) + "&language=ru";
        VolleyMultipartRequest jsonObjectRequest = new VolleyMultipartRequest(
                Request.Method.GET,
                url,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        String jsonString = new String(response.data);
                        Log.i("RESPONSEadd", jsonString);
                        try {
                            JSONObject jsonObject = new JSONObject(jsonString);
                            JSONArray jsonArray = jsonObject.getJSONArray("results");
                            JSONObject addressObject = jsonArray.getJSONObject(0);
                            JSONArray addressComponenets = addressObject.getJSONArray("address_components");
                            if (focusedView == 1) {
                                order.setFromAddress(parseAddress(addressComponenets));
                                order.setFromLatLng(latLng);
                                fromViewMake.setText(order.getFromAddress());
                            } else if (focusedView == 2) {
                                order.setToAddress(parseAddress(addressComponenets));
                                order.setToLatLng(latLng);
                                toViewMake.setText(order.getToAddress());
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                });
        // 20,000 ms timeout with zero retries, so a slow reply fails after one attempt.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(20),
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Checks only the first type of each component, and later matches overwrite earlier ones.
     * Example: route "Main St" and street_number "12" give "Main St, 12". Without a number the
     * result is "Main St, ", and without a route it is "12".
     */
    private String parseAddress(JSONArray addressComponenets) throws JSONException {
        String streetName = "";
        String homeName = "";
        for (int i = 0; i < addressComponenets.length(); i++) {
            JSONObject object = addressComponenets.getJSONObject(i);
            JSONArray objectTypes = object.getJSONArray("types");
            if (objectTypes.get(0).toString().equals("route")) {
                streetName = object.getString("long_name") + ", ";
                Log.i("LOGGGG1", object.getString("long_name"));
            }
            if (objectTypes.get(0).toString().equals("street_number")) {
                homeName = object.getString("long_name");
                Log.i("LOGGGG", object.getString("long_name"));
            }
        }
        return streetName + homeName;
    }

    /**
     * Opens the full-screen Places Autocomplete limited to one country code, requesting id, name,
     * address and coordinates. The result arrives in the host activity's onActivityResult under
     * PLACE_AUTOCOMPLETE_REQUEST_CODE.
     */
    private void placePickerInit() {
        fromAutocomplete = true;
        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS,
                Place.Field.LAT_LNG);
        Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields).setCountry("NG")
                .build(getActivity());
        getActivity().startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // off(event) removes every listener for "order_create" on the application-wide socket, not
        // just this fragment's, so a later view creation must register it again.
        mSocket.off("order_create");
    }
    private void mapListeners() {
    }
    /**
     * As a field initializer it is assigned at construction, so it already exists when
     * onCreateView registers it, even though it is declared later.
     */
    private Emitter.Listener createOrderListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            // Expects the first argument's string form to be a JSON object.
            Log.i("ORDERRR", args[0].toString());
            try {
                JSONObject jsonObject = new JSONObject(args[0].toString());
                // On status 200 the server's id and step are stored in the order. Statuses other
                // than 200 and 202 are ignored and the progress bar stays visible.
                if (jsonObject.getString("statusCode ").equals("200")) {
                    JSONObject resultObject = jsonObject.getJSONObject("result");
                    order.setId(resultObject.getString("id"));
                    order.setStep(resultObject.getInt("step"));
                    // Socket callbacks can arrive off the main thread, so UI work is posted to it.
                    // The fragment must still be attached, because getActivity() is dereferenced.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            thisIsActive = false;
                            getActivity().finish();
                            Intent intent = new Intent(getActivity(), OrderClientActivity.class);
                            intent.putExtra("order", order);
                            startActivity(intent);
                        }
                    });
                } else if (jsonObject.getString("statusCode ").equals("202")) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getContext(), getString(R.string.not_enough_bonus), Toast.LENGTH_LONG).show();
                            progressBar.setVisibility(View.GONE);
                        }
                    });

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Updates the visible text views as well as the order, because validation reads the addresses
     * back from those views.
     */
    @Override
    public void onPlacesAutocomplateFragmentClose(int typeAddress, AddressBean addressBean) {
        switch (typeAddress) {
            case REQUEST_FROM_ADDRESS:
                txtFromView.setText(addressBean.getAddress());
                order.setFromAddress(addressBean.getAddress());
                order.setFromLatLng(new LatLng(addressBean.getLat(), addressBean.getLng()));
                break;
            case REQUEST_TO_ADDRESS:
                txtToView.setText(addressBean.getAddress());
                order.setToAddress(addressBean.getAddress());
                order.setToLatLng(new LatLng(addressBean.getLat(), addressBean.getLng()));

                break;
        }
    }

    /**
     * Mirrors the autocomplete callback for a point picked on the map, keeping the view and the
     * order in step.
     */
    @Override
    public void onPointOnMapClosed(int typeAddress, AddressBean addressBean) {
        switch (typeAddress) {
            case REQUEST_FROM_ADDRESS:
                txtFromView.setText(addressBean.getAddress());
                order.setFromAddress(addressBean.getAddress());
                order.setFromLatLng(new LatLng(addressBean.getLat(), addressBean.getLng()));
                break;
            case REQUEST_TO_ADDRESS:
                txtToView.setText(addressBean.getAddress());
                order.setToAddress(addressBean.getAddress());
                order.setToLatLng(new LatLng(addressBean.getLat(), addressBean.getLng()));
                break;
        }
    }

}
