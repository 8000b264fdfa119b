/*
 * Lists the driver's vehicles of one kind fetched from the server, and opens an add screen from a
 * button. listUrl, addActivity and carFromJson are hooks that a subclass overrides to reuse the
 * same fetch and list for another kind. Every onResume posts the stored token, rebuilds the list
 * from the result array and refreshes the adapter, so a vehicle added on the add screen appears on
 * return.
 */
package app.nmn.com.bidkab.driver.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.client.bean.ToySpecCar;
import app.nmn.com.bidkab.common.constantas.API;
import app.nmn.com.bidkab.driver.adapter.ToyTaksiAndSpecCarAdapter;
import app.nmn.com.bidkab.helper.VolleyMultipartRequest;
import app.nmn.com.bidkab.helper.VolleySingleton;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySpecCarListActivity extends AppCompatActivity {

    /**
     * Shared with the adapter by reference. getCars clears and refills this same list instead of
     * replacing it, so notifyDataSetChanged picks up the new rows.
     */
    private List<ToySpecCar> carList = new ArrayList<>();
    private ToyTaksiAndSpecCarAdapter carAdapter;
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_car_list);

        sharedPreferences = getSharedPreferences("ARZANTAKSI", Context.MODE_PRIVATE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_my_car_list_activity);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_my_car_list_activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        carAdapter = new ToyTaksiAndSpecCarAdapter(carList, this);
        recyclerView.setAdapter(carAdapter);

        findViewById(R.id.add_btn_my_car_list_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the hook at tap time, so a subclass opens its own add screen.
                startActivity(new Intent(MySpecCarListActivity.this, addActivity()));
            }
        });
    }

    /**
     * Endpoint hook; this class uses API.SPECTECHLIST.
     */
    protected String listUrl() {
        return API.SPECTECHLIST;
    }

    protected Class addActivity() {
        return AddSpecCarActivity.class;
    }

    /**
     * Maps one result entry to a card: "info" becomes the title and "text" the price line. getCars
     * adds the avatar afterwards.
     */
    protected ToySpecCar carFromJson(JSONObject json) throws JSONException {
        ToySpecCar car = new ToySpecCar();
        car.setMarkAndModel(json.getString("info"));
        car.setPrice(json.getString("text"));
        return car;
    }

    @Override
    protected void onResume() {
        super.onResume();
        getCars();
    }

    private void getCars() {
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, listUrl(),
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        try {
                            JSONObject jsonObject = new JSONObject(new String(response.data));
                            // The rows are replaced only when the status is "200". Any other
                            // status leaves the previous rows on screen.
                            if (jsonObject.getString("statusCode ").equals("200")) {
                                carList.clear();
                                JSONArray array = jsonObject.getJSONArray("result");
                                for (int i = 0; i < array.length(); i++) {
                                    ToySpecCar car = carFromJson(array.getJSONObject(i));
                                    String avatar = array.getJSONObject(i).getJSONObject("user").getString("avatar");
                                    // An avatar equal to API.NOIMAGE is kept as is. Any other
                                    // value is a path appended to API.HOST to build the full
                                    // address.
                                    car.setImage(avatar.equals(API.NOIMAGE) ? avatar : API.HOST + avatar);
                                    carList.add(car);
                                }
                                carAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The token is read on each send; if none is saved, "noval" is posted.
                params.put("token", sharedPreferences.getString("token", "noval"));
                return params;
            }
        };

        API.setDefaultPolicy(multipartRequest);
        VolleySingleton.getInstance(this).addToRequestQueue(multipartRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the screen, and the call still passes on to the base handler.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
