/*
 * Lets a client create an intercity order. onCreate opens the shared preferences that hold the
 * token and starts fetching the city list; when that list arrives it fills cityList and backs both
 * autocomplete fields with the city names. Focusing the date field opens a date picker and then a
 * time picker, which together fill the date text. The button runs viewsValidated, which needs
 * every field except the note and exact city names from cityList, copies the fields into order,
 * and then createOrder posts them. While the post is in flight the progress bar shows and the
 * button is disabled; a success response clears the form.
 */
package app.nmn.com.bidkab.client.fragment.betweencity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TimePicker;
import android.widget.Toast;

import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.common.bean.City;
import app.nmn.com.bidkab.client.bean.Order;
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
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateBetweenCityOrderFragment extends Fragment {

    private CustomAutoCompleteTextView fromView, toView;
    private EditText dateView, priceView, noteView;
    private Button makeOrderBtn;
    private ProgressBar progressBar;

    /**
     * One Order is reused for every submit; item clicks and pickers write into it, and orderInit
     * overwrites from, to, price, date and note just before each send.
     */
    private Order order = new Order();
    private SharedPreferences sharedPreferences;
    private ArrayAdapter toAdapter, fromAdapter;

    /**
     * Stays empty until the city request succeeds; until then viewsValidated rejects every city
     * name.
     */
    private List<City> cityList = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = getActivity().getSharedPreferences("ARZANTAKSI", Context.MODE_PRIVATE);
        // Starts in onCreate, before the views exist; the response handler needs fromView and
        // toView, which onViewCreated assigns.
        getCities();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_create_order_between_city, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewInit(view);
        viewsListeners();
    }

    private void viewsListeners(){
        makeOrderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(viewsValidated()){
                    createOrder();
                }
            }
        });

        fromView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The picked name goes into order now, but orderInit later replaces it with the
                // field's text anyway.
                order.setFromAddress(fromAdapter.getItem(i).toString());
                if (fromView != null) {

                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(fromView.getWindowToken(), 0);
                }
            }
        });

        toView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                order.setToAddress(toAdapter.getItem(i).toString());
                if (fromView != null) {

                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(fromView.getWindowToken(), 0);
                }
            }
        });

        dateView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Opens only when the field gains focus (b is true); the user must leave and
                // re-enter the field to pick again.
                if(b) datePickerInit();
            }
        });
    }

    private void orderInit(){
        order.setFromAddress(fromView.getText().toString());
        order.setToAddress(toView.getText().toString());
        order.setPrice(priceView.getText().toString());
        order.setDate(dateView.getText().toString());
        // Either branch leaves the note equal to the field's text, empty when blank.
        if(!noteView.getText().toString().equals(""))
            order.setNote(noteView.getText().toString());
        else order.setNote("");
    }

    private void viewInit(View view){
        fromView = (CustomAutoCompleteTextView) view.findViewById(R.id.from_create_order_between_city_fragment);
        toView = (CustomAutoCompleteTextView) view.findViewById(R.id.to_create_order_between_city_fragment);
        priceView = (EditText) view.findViewById(R.id.price_create_order_between_city_fragment);
        dateView = (EditText) view.findViewById(R.id.date_create_order_between_city_fragment);
        noteView = (EditText) view.findViewById(R.id.note_create_order_between_city_fragment);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        makeOrderBtn = (Button) view.findViewById(R.id.make_order_btn_create_order_between_city_fragment);
    }

    private boolean viewsValidated(){
        // The note is the only optional field; a blank required field shows a toast and returns
        // false without touching order.
        if(fromView.getText().toString().equals("") || toView.getText().toString().equals("") ||
                priceView.getText().toString().equals("")
                || dateView.getText().toString().equals("") )
        {
            Toast.makeText(getContext(), getString(R.string.fill_all_fields),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        else {
            // both cities must be names from the loaded city list
            boolean validFrom = false, validTo = false;
            // Exact, case-sensitive matching with String.equals; the loop scans the whole list, so
            // duplicate names do no harm.
            for(int i=0; i<cityList.size(); i++) {
                if(cityList.get(i).getName().equals(fromView.getText().toString())){
                    validFrom = true;
                }

                if(cityList.get(i).getName().equals(toView.getText().toString())){
                    validTo = true;
                }
            }

            // From is checked first, so when both names are wrong only the from-city message
            // appears.
            if(!validFrom){
                Toast.makeText(getContext(), getString(R.string.fill_correct_from_city_name),
                        Toast.LENGTH_LONG).show();
                return false;
            }
            else if(!validTo){
                Toast.makeText(getContext(), getString(R.string.fill_correct_to_city_name),
                        Toast.LENGTH_LONG).show();
                return false;
            }

        }
        // Runs only after every check passes, so order holds exactly the values that will be sent.
        orderInit();
        return true;
    }

    private void createOrder(){
        progressBar.setVisibility(View.VISIBLE);
        // Disabling the button blocks a second submit; every response and error path turns it back
        // on.
        makeOrderBtn.setEnabled(false);
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST,
                API.HOST + "api/v2/order/create",
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        // If the fragment is no longer attached, it returns before touching any
                        // view.
                        if (!isAdded()) return;
                        String resultResponse = new String(response.data);
                        Log.i("RESSS", resultResponse);
                        try {
                            JSONObject jsonObject = new JSONObject(resultResponse);
                            // Only the value "200" clears the form and shows the toast; any other
                            // status just restores the spinner and button.
                            if(jsonObject.getString("statusCode ").equals("200")){
                                fromView.setText("");
                                toView.setText("");
                                priceView.setText("");
                                dateView.setText("");
                                noteView.setText("");
                                Toast.makeText(getContext(), getString(R.string.new_order_created), Toast.LENGTH_SHORT).show();
                            }
                            progressBar.setVisibility(View.GONE);
                            makeOrderBtn.setEnabled(true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                            makeOrderBtn.setEnabled(true);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures re-enable the button silently and keep the entered values.
                progressBar.setVisibility(View.GONE);
                makeOrderBtn.setEnabled(true);
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Falls back to "noval" when no token has been stored.
                params.put("token", sharedPreferences.getString("token", "noval"));
                params.put("from", order.getFromAddress());
                params.put("to", order.getToAddress());
                params.put("price", order.getPrice());
                params.put("description", order.getNote());
                // Sends the date field's text as built by the pickers, or whatever was typed
                // there.
                params.put("out_date", order.getDate());
                params.put("type", "intercity_orders");
                return params;
            }
        };

        API.setDefaultPolicy(volleyMultipartRequest);
        VolleySingleton.getInstance(getContext()).addToRequestQueue(volleyMultipartRequest);
    }

    DatePickerDialog.OnDateSetListener onDateSetListener = new  DatePickerDialog.OnDateSetListener(){
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day){
            // The picker's month is 0-based, hence +1; nothing is zero-padded, so day 5 gives "5-"
            // at the start. The time picker opens right after.
            order.setDate(day + "-" + (month+1) + "-" + year);
            timePickerInit();
        }
    };

    TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int hour, int minute) {
            // Minutes are not padded either: 14 and 7 append " 14:7". The field is filled only
            // once a time is set, so cancelling the time dialog leaves it unchanged.
            order.setDate(order.getDate() + " " + hour + ":" + minute);
            dateView.setText(order.getDate());
        }
    };

    private   void getCities(){

        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.GET,
                API.HOST + "api/cities",
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        if (!isAdded()) return;
                        String resultResponse = new String(response.data);
                        try {
                            JSONObject jsonObject = new JSONObject(resultResponse);
                            JSONArray jsonArray = jsonObject.getJSONArray("result");
                            Type type = new TypeToken<ArrayList<City>>(){}.getType();
                            // Replaces the whole city list with the parsed "result" array; the
                            // same name list then backs two separate adapters.
                            cityList = new Gson().fromJson(jsonArray.toString(), type);
                            List<String> autocompleteList = new ArrayList<>();
                            for(City city : cityList){
                                autocompleteList.add(city.getName());
                            }

                            fromAdapter = new ArrayAdapter(getActivity(), R.layout.autocomplete_item, autocompleteList);
                            fromView.setAdapter(fromAdapter);

                            toAdapter = new ArrayAdapter(getActivity(), R.layout.autocomplete_item, autocompleteList);
                            toView.setAdapter(toAdapter);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        API.setDefaultPolicy(volleyMultipartRequest);
        VolleySingleton.getInstance(getContext()).addToRequestQueue(volleyMultipartRequest);
    }

    private void datePickerInit(){
        Calendar calendar = Calendar.getInstance();
        // Starts at today's date; the time picker below starts at the current time in 24-hour
        // mode.
        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), onDateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    private void timePickerInit(){
        Calendar calendar = Calendar.getInstance();
        TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), onTimeSetListener, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
        timePickerDialog.show();
    }
}
