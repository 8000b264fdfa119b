/*
 * Lets a driver post a listing of the toy type with from and to places, a price and an optional
 * note, reusing the between-city creation layout. Each tap goes through viewsValidated first. Only
 * a fully filled form disables the button and starts makeOrder, whose listeners re-enable it once
 * the server answers or the request fails. A "200" status in the response body clears the form and
 * shows a confirmation.
 */
package app.nmn.com.bidkab.driver.fragment.toy;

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
import app.nmn.com.bidkab.common.constantas.CONST;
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

public class CreateToyFragment extends Fragment {
    private EditText fromView;
    private EditText toView;
    private EditText priceView;
    private EditText noteView;
    private Button makeOrderBtn;

    private SharedPreferences sharedPreferences;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = getActivity().getSharedPreferences("ARZANTAKSI", Context.MODE_PRIVATE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Layout and view ids are the between-city ones; this screen differs in the type it sends.
        return inflater.inflate(R.layout.fragment_betweencity_create, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        fromView = view.findViewById(R.id.from_between_create_fragment);
        toView = view.findViewById(R.id.to_between_create_fragment);
        priceView = view.findViewById(R.id.price_between_create_fragment);
        noteView = view.findViewById(R.id.note_between_create_fragment);
        makeOrderBtn = view.findViewById(R.id.make_order_btn_between_create_fragment);

        makeOrderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewsValidated()) {
                    // Disabled only after validation passes, so a failed check leaves the button
                    // usable.
                    makeOrderBtn.setEnabled(false);
                    makeOrder();
                }
            }
        });
    }

    /**
     * Checks the required fields in order and stops at the first empty one, naming it in the
     * toast. For example, with from filled and to empty, the message is the fill-field text plus
     * the "to" label, and price is never checked.
     */
    private boolean viewsValidated() {
        // views and names are parallel arrays: names[i] labels views[i].
        EditText[] views = {fromView, toView, priceView};
        int[] names = {R.string.from, R.string.to, R.string.price};
        for (int i = 0; i < views.length; i++) {
            if (views[i].getText().toString().equals("")) {
                Toast.makeText(getContext(), getString(R.string.fill_field) + " " + getString(names[i]), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    private void makeOrder() {
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, API.CREATE_AUTO,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        // Guards against responses that arrive after the fragment has left; in
                        // that case the button stays disabled.
                        if (!isAdded()) return;
                        try {
                            JSONObject jsonObject = new JSONObject(new String(response.data));
                            // Any other status, or a body that fails to parse, keeps the entered
                            // text for another try.
                            if (jsonObject.getString("statusCode ").equals("200")) {
                                fromView.setText("");
                                toView.setText("");
                                priceView.setText("");
                                noteView.setText("");
                                Toast.makeText(getContext(), getString(R.string.new_auto_created), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Re-enabled after success and failed-status responses alike.
                        makeOrderBtn.setEnabled(true);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        makeOrderBtn.setEnabled(true);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> mParams = new HashMap<>();
                mParams.put("token", sharedPreferences.getString("token", "noval"));
                mParams.put("type", CONST.TOY_AUTO);
                mParams.put("from", fromView.getText().toString());
                mParams.put("to", toView.getText().toString());
                mParams.put("price", priceView.getText().toString());
                // The note is sent only when non-empty, so no blank description reaches the
                // server.
                if (!noteView.getText().toString().equals(""))
                    mParams.put("description", noteView.getText().toString());
                return mParams;
            }
        };
        // Applies the shared request policy, then queues the request on the app-wide Volley queue.
        API.setDefaultPolicy(volleyMultipartRequest);
        VolleySingleton.getInstance(getContext()).addToRequestQueue(volleyMultipartRequest);
    }
}
