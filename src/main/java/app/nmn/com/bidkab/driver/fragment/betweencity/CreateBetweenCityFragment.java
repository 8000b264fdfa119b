/*
 * A form where the driver publishes an intercity ride with a departure city, destination, price
 * and optional note. onViewCreated binds the views, requests the city list for both autocomplete
 * fields and attaches the listeners. Tapping the button disables it, validates the fields against
 * the loaded cities and, if they pass, POSTs the form through makeOrder. Every path that follows
 * re-enables the button. cityList is written by getCities and read by viewsValidated, so city
 * validation fails until that response has arrived.
 */
package app.nmn.com.bidkab.driver.fragment.betweencity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.common.bean.City;
import app.nmn.com.bidkab.common.constantas.API;
import app.nmn.com.bidkab.helper.CustomAutoCompleteTextView;
import app.nmn.com.bidkab.helper.VolleyMultipartRequest;
import app.nmn.com.bidkab.helper.VolleySingleton;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateBetweenCityFragment extends Fragment {
    private CustomAutoCompleteTextView fromView;
    private CustomAutoCompleteTextView toView;
    private EditText priceView;
    private EditText noteView;
    private Button makeOrderBtn;

    private SharedPreferences sharedPreferences;
    private ArrayAdapter fromAdapter;
    private ArrayAdapter toAdapter;

    /**
     * This list is replaced wholesale when the cities load. While it is empty, every departure
     * name is rejected as invalid.
     */
    private List<City> cityList = new ArrayList<>();

    public CreateBetweenCityFragment() {

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences provide the auth token that makeOrder sends.
        sharedPreferences = getActivity().getSharedPreferences("ARZANTAKSI", Context.MODE_PRIVATE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_betweencity_create, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        init(view);
        getCities();
        viewsListeners();

    }


    private void viewsListeners(){
        makeOrderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling the button before anything else blocks double submission while a
                // request is in flight. It is re-enabled when validation fails, or in the response
                // or error handler.
                makeOrderBtn.setEnabled(false);
                if (viewsValidated()) {
                    makeOrder();
                } else {
                    makeOrderBtn.setEnabled(true);
                }
            }
        });

        fromView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                fromView.setText(fromAdapter.getItem(position).toString());
                if (fromView != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(fromView.getWindowToken(), 0);
                }
            }
        });

        toView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toView.setText(toAdapter.getItem(position).toString());
                if (fromView != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(fromView.getWindowToken(), 0);
                }
            }
        });
    }

    /**
     * The checks run in order: the three required fields must be non-empty, then both city names
     * must exactly match a loaded city. The first failure shows a toast and returns false. The
     * match is case-sensitive, so a lower-case spelling of a listed name is rejected. Price is
     * only checked for being non-empty.
     */
    private boolean viewsValidated(){
        if (fromView.getText().toString().equals("")) {
            Toast.makeText(getContext(), getString(R.string.fill_field) + " " + getString(R.string.from), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (toView.getText().toString().equals("")) {
            Toast.makeText(getContext(), getString(R.string.fill_field) + " " + getString(R.string.to), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (priceView.getText().toString().equals("")) {
            Toast.makeText(getContext(), getString(R.string.fill_field) + " " + getString(R.string.price), Toast.LENGTH_SHORT).show();
            return false;
        }
        boolean isValidFrom = false;
        boolean isValidTo = false;
        // A single pass sets both flags, and the same city may satisfy both the departure and the
        // destination check.
        for (int counter = 0; counter < cityList.size(); counter++) {
            if (cityList.get(counter).getName().equals(fromView.getText().toString())) {
                isValidFrom = true;
            }
            if (cityList.get(counter).getName().equals(toView.getText().toString())) {
                isValidTo = true;
            }
        }
        if (!isValidFrom) {
            Toast.makeText(getContext(), getString(R.string.fill_correct_from_city_name), Toast.LENGTH_LONG).show();
            return false;
        }
        if (!isValidTo) {
            Toast.makeText(getContext(), getString(R.string.fill_correct_to_city_name), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    private void getCities(){
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.GET,
                API.HOST + "api/cities",
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        // Skips the update if the fragment has already detached by the time the
                        // reply arrives.
                        if (!isAdded()) return;
                        String resultResponse = new String(response.data);
                        try {
                            JSONObject jsonObject = new JSONObject(resultResponse);
                            JSONArray cities = jsonObject.getJSONArray("result");
                            // Because generic types are erased, a TypeToken gives Gson the element
                            // type needed to map each array entry to a City.
                            Type type = new TypeToken<ArrayList<City>>(){}.getType();
                            cityList = new Gson().fromJson(cities.toString(), type);
                            // The City objects are kept in cityList for validation, while their
                            // names feed the autocomplete adapters.
                            List<String> cityNameList = new ArrayList<String>();
                            for (City city : cityList) {
                                cityNameList.add(city.getName());
                            }

                            fromAdapter = new ArrayAdapter<String>(getActivity(), R.layout.autocomplete_item, cityNameList);
                            fromView.setAdapter(fromAdapter);

                            toAdapter = new ArrayAdapter<String>(getActivity(), R.layout.autocomplete_item, cityNameList);
                            toView.setAdapter(toAdapter);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        API.setDefaultPolicy(volleyMultipartRequest);
        VolleySingleton.getInstance(getContext()).addToRequestQueue(volleyMultipartRequest);
    }

    private void makeOrder(){
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST,
                API.HOST + "api/v2/auto/create",
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        if (!isAdded()) return;
                        String resultResponse = new String(response.data);
                        Log.i("BEETW", resultResponse);
                        try {
                            JSONObject jsonObject = new JSONObject(resultResponse);
                            // The fields are cleared, and the success toast shown, only when the
                            // body reports 200. Otherwise the input stays so the driver can try
                            // again.
                            if (jsonObject.getString("statusCode ").equals("200")){
                                fromView.setText("");
                                toView.setText("");
                                priceView.setText("");
                                noteView.setText("");
                                Toast.makeText(getContext(), getString(R.string.new_auto_created), Toast.LENGTH_SHORT).show();
                            }
                            // The button is re-enabled whatever status the body carried.
                            makeOrderBtn.setEnabled(true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            makeOrderBtn.setEnabled(true);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors only restore the button and show no message.
                        makeOrderBtn.setEnabled(true);
                    }
                }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The values are read from the views when this method runs. The token falls back
                // to the literal default, the type is fixed, and description is sent only when a
                // note was typed.
                Map<String, String> mParams = new HashMap<>();
                mParams.put("token", sharedPreferences.getString("token", "noval"));
                mParams.put("type", "intercity_autos");
                mParams.put("from", fromView.getText().toString());
                mParams.put("to", toView.getText().toString());
                mParams.put("price", priceView.getText().toString());
                if (!noteView.getText().toString().equals(""))
                    mParams.put("description", noteView.getText().toString());
                return mParams;
            }
        };
        API.setDefaultPolicy(volleyMultipartRequest);
        VolleySingleton.getInstance(getContext()).addToRequestQueue(volleyMultipartRequest);
    }



    private void init(View view){
        fromView = view.findViewById(R.id.from_between_create_fragment);
        toView = view.findViewById(R.id.to_between_create_fragment);
        priceView = view.findViewById(R.id.price_between_create_fragment);
        noteView = view.findViewById(R.id.note_between_create_fragment);
        makeOrderBtn = view.findViewById(R.id.make_order_btn_between_create_fragment);
    }
}
