/*
 * Builds a form that posts a new "special_autos" listing with a required price and an optional
 * description. The shared preferences are opened in onCreate. onViewCreated binds the views and
 * attaches the click handler. A click disables the button, checks the price and, if it is filled,
 * sends a multipart POST to api/v2/auto/create. The response callbacks clear the form when the
 * reply's statusCode is "200" and put the button back into use on every outcome.
 */
package app.nmn.com.bidkab.driver.fragment.spec_tech;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class CreateSpecTechFragment extends Fragment {

    /**
     * Opened in onCreate and read later by getParams to supply the token sent with each create
     * request.
     */
    private SharedPreferences sharedPreferences;
    private EditText priceView;
    private EditText noteView;
    private Button makeOrderBtn;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreate runs before onViewCreated, so the preferences are ready before any click can
        // build a request.
        sharedPreferences = getActivity().getSharedPreferences("ARZANTAKSI", Context.MODE_PRIVATE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_moto_create, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        init(view);

        viewsListeners();

    }

    private void viewsListeners() {
        makeOrderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Disabling first keeps repeated taps from sending duplicate posts while one is in
                // flight; each path re-enables it: the empty-price branch below, and the success,
                // parse-failure and error callbacks in makeOrder.
                makeOrderBtn.setEnabled(false);

                // Only the price is required; there is no trim, so a price of only spaces counts
                // as filled and is sent as typed.
                if (!priceView.getText().toString().equals(""))
                    makeOrder();
                else {
                    Toast.makeText(getContext(), getString(R.string.fill_field) + " " +
                            getString(R.string.price), Toast.LENGTH_SHORT).show();
                    makeOrderBtn.setEnabled(true);
                }
            }
        });
    }

    private void makeOrder() {
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST,
                API.HOST + "api/v2/auto/create",
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        // If the fragment is no longer attached when the reply arrives, this
                        // returns before touching views or calling getString.
                        if (!isAdded()) return;
                        String result = new String(response.data);
                        String statusCode;
                        try {
                            JSONObject object = new JSONObject(result);
                            // Any statusCode other than "200" leaves the fields as typed and shows
                            // no message; a missing key throws JSONException, which the catch
                            // below handles.
                            statusCode = object.getString("statusCode ");
                            if (statusCode.equals("200")){
                                priceView.setText("");
                                noteView.setText("");
                                Toast.makeText(getContext(), getString(R.string.new_auto_created),
                                        Toast.LENGTH_SHORT).show();
                            }
                            makeOrderBtn.setEnabled(true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            makeOrderBtn.setEnabled(true);
                        }
                        makeOrderBtn.setEnabled(true);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures only re-enable the button; no message is shown and the
                // typed values stay, so the user can tap again to retry.
                makeOrderBtn.setEnabled(true);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // "noval" is sent as the token when none is stored under "token".
                params.put("token", sharedPreferences.getString("token", "noval"));
                params.put("type", "special_autos");
                params.put("price", priceView.getText().toString());
                // A blank note leaves the "description" key out entirely rather than sending an
                // empty value.
                if (!noteView.getText().toString().equals(""))
                    params.put("description", noteView.getText().toString());

                return params;
            }
        };

        API.setDefaultPolicy(volleyMultipartRequest);
        VolleySingleton.getInstance(getContext()).addToRequestQueue(volleyMultipartRequest);
    }

    /**
     * Must run before viewsListeners, which dereferences makeOrderBtn.
     */
    private void init(View view) {
        priceView = view.findViewById(R.id.price_moto_create_fragment);
        noteView = view.findViewById(R.id.note_moto_create_fragment);
        makeOrderBtn = view.findViewById(R.id.make_order_btn_moto_create_fragment);
    }
}
