/*
 * Form screen where a driver enters car info and a description, then posts both to API.CREATECARGO
 * together with the stored token. The save button is disabled while the request runs and is
 * re-enabled on every response and error path. On a "200" status the screen records "cargo" =
 * "added" in the shared preferences and closes itself.
 */
package app.nmn.com.bidkab.driver.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.common.constantas.API;
import app.nmn.com.bidkab.helper.VolleyMultipartRequest;
import app.nmn.com.bidkab.helper.VolleySingleton;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateCargoActivity extends AppCompatActivity {

    private EditText carInfoView, descView;
    private Button saveBtn;
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_cargo);

        // Same preferences file the order fragments use; the token is read from here.
        sharedPreferences = getSharedPreferences("ARZANTAKSI", Context.MODE_PRIVATE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_create_cargo_activity);
        // Clears the default title before the toolbar becomes the action bar.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        carInfoView = (EditText) findViewById(R.id.car_info_create_cargo_activity);
        descView = (EditText) findViewById(R.id.desc_create_cargo_activity);
        saveBtn = (Button) findViewById(R.id.save_btn_create_cargo_activity);

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are required, and whitespace-only text passes; the button is
                // disabled only when the request is actually about to be sent.
                if (carInfoView.getText().toString().equals("") || descView.getText().toString().equals("")) {
                    Toast.makeText(CreateCargoActivity.this, getString(R.string.fill_all_fields), Toast.LENGTH_SHORT).show();
                } else {
                    saveBtn.setEnabled(false);
                    createCargo();
                }
            }
        });
    }

    private void createCargo() {
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, API.CREATECARGO,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        try {
                            // A non-200 status or an unparsable body keeps the screen open with
                            // the input intact.
                            if (new JSONObject(new String(response.data)).getString("statusCode ").equals("200")) {
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString("cargo", "added");
                                editor.apply();
                                // finish() only schedules closing, so the line that re-enables the
                                // button still runs afterwards.
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Re-enabled after any response, parsed or not, so the user can retry.
                        saveBtn.setEnabled(true);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                saveBtn.setEnabled(true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("info", carInfoView.getText().toString());
                params.put("text", descView.getText().toString());
                params.put("token", sharedPreferences.getString("token", "noval"));
                return params;
            }
        };

        API.setDefaultPolicy(multipartRequest);
        VolleySingleton.getInstance(this).addToRequestQueue(multipartRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen without saving, and the superclass still receives the
        // event.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
