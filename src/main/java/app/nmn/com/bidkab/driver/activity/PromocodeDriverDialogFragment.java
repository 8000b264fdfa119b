/*
 * Shows a dialog where a driver types a seven-character promo code to activate and can share their
 * own code. onCreate reads the driver from the arguments and opens the preferences, and
 * onViewCreated binds the widgets before it installs the click handlers. The add button posts the
 * entered code and the stored token to the promo endpoint. A 200 status stores a flag in
 * preferences, notifies the host activity through the close listener and dismisses the dialog,
 * while 403 and 404 only show a toast.
 */
package app.nmn.com.bidkab.driver.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.client.bean.Driver;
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

public class PromocodeDriverDialogFragment extends AppCompatDialogFragment {

    /**
     * Opened in onCreate; it supplies the token sent with each request and receives the promo flag
     * after a successful activation.
     */
    private SharedPreferences sharedPreferences;
    private ProgressBar progressBar;
    private EditText promocodeView;
    private TextView myPromocodeView;
    private Button addBtn;
    private Button shareBtn;
    /**
     * Set only through setOnPromocodeDriverDialogCloseListener and called without a null check on
     * a 200 status, so the host must register an activity that implements the interface before a
     * code is submitted.
     */
    private OnPromocodeDriverDialogCloseListener onPromocodeDriverDialogCloseListener;
    /**
     * Its promocode is what setPromocode displays and what the share button later sends.
     */
    private Driver driver;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before any view exists. The arguments bundle must hold a Serializable Driver under
        // the key "driver"; with no bundle, getArguments() returns null and the read throws.
        super.onCreate(savedInstanceState);

        // Getting arguments
        driver = (Driver) getArguments().getSerializable("driver");

        sharedPreferences = getActivity().getSharedPreferences("ARZANTAKSI", Context.MODE_PRIVATE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, because the dialog adds the view itself; widgets are looked
        // up later in onViewCreated.
        View view = inflater.inflate(R.layout.activity_promocode, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound first, since viewsOnClick dereferences addBtn and shareBtn.
        viewInit(view);
        viewsOnClick();


    }

    private void viewsOnClick() {

        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only input of exactly seven characters reaches the server; a six-letter entry,
                // for example, shows the wrong-code toast and sends no request.
                if (promocodeView.getText().toString().length() != 7 || promocodeView.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), getString(R.string.wrong_promocode), Toast.LENGTH_SHORT).show();
                } else {
                    usePromocode();
                }
            }
        });

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bonus text and app link are joined by a newline into one format string, and
                // the text currently in myPromocodeView is passed as its format argument, so
                // setPromocode should have run first.
                String shareBody = String.format(getString(R.string.bonus_text)
                                + "\n"
                                + getString(R.string.app_link),
                        myPromocodeView.getText().toString());

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sendIntent.setType("text/plain");
                // The chooser lets the user pick any app that accepts plain text.
                startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.share)));
            }
        });
    }

    private void viewInit(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        promocodeView = (EditText) view.findViewById(R.id.promocode_edit_promocode_activity);
        myPromocodeView = (TextView) view.findViewById(R.id.my_promocode_promocode_activity);
        addBtn = (Button) view.findViewById(R.id.add_btn_promocode_activity);
        shareBtn = (Button) view.findViewById(R.id.share_promocode_activity);
    }

    /**
     * Reads a view assigned in viewInit and the driver from onCreate, so call it only after
     * onViewCreated.
     */
    public void setPromocode() {
        myPromocodeView.setText(driver.getPromocode());
    }

    private void usePromocode() {
        // Hidden again on every completion path: after a parsed response, after a JSON error and
        // on a network error.
        progressBar.setVisibility(View.VISIBLE);
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, API.HOST + "api/promo"
                , new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                // The response bytes are decoded with the platform default charset before JSON
                // parsing.
                String resultResponse = new String(response.data);
                Log.i("PROMO", resultResponse);
                try {
                    JSONObject jsonObject = new JSONObject(resultResponse);
                    // Status codes are compared as strings; any value other than 200, 403 or 404
                    // shows no toast and only hides the progress bar.
                    String statusCode = jsonObject.getString("statusCode ");
                    if (statusCode.equals("200")) {
                        Toast.makeText(getActivity(), getString(R.string.promocode_activated), Toast.LENGTH_SHORT).show();
                        // apply() updates the in-memory preferences at once and writes to disk in
                        // the background.
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("promo", "true"); // Marking promo code as used
                        editor.apply();
                        onPromocodeDriverDialogCloseListener.onPromocodeDriverClosed();
                        dismiss();
                    } else if (statusCode.equals("403")) {
                        Toast.makeText(getActivity(), getString(R.string.promocode_already_activated), Toast.LENGTH_SHORT).show();
                    } else if (statusCode.equals("404")) {
                        Toast.makeText(getActivity(), getString(R.string.promocode_not_found), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                }
                progressBar.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                params.put("token", sharedPreferences.getString("token", "noval"));
                params.put("promo_code", promocodeView.getText().toString());

                return params;
            }
        };
        // Applies API's default policy to the request before it is queued on the shared Volley
        // queue.
        API.setDefaultPolicy(volleyMultipartRequest);
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(volleyMultipartRequest);
    }

    /**
     * Takes an Activity rather than the interface; if the activity does not implement
     * OnPromocodeDriverDialogCloseListener, the ClassCastException is only printed and the
     * listener stays null.
     */
    public void setOnPromocodeDriverDialogCloseListener(Activity activity) {
        try {
            onPromocodeDriverDialogCloseListener = (OnPromocodeDriverDialogCloseListener) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    /**
     * Implemented by the host activity to learn that a code was activated and the dialog is
     * closing.
     */
    public interface OnPromocodeDriverDialogCloseListener {
        void onPromocodeDriverClosed();
    }
}
