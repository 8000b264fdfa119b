/*
 * Posts an activate or a deactivate call for one vehicle id to the server and, on a success reply,
 * asks the calling fragment to refresh. Both public methods go through sendRequest. It builds a
 * VolleyMultipartRequest that carries the token and auto_id as form fields, applies API's default
 * policy and queues the request on the shared VolleySingleton queue. The fragment serves as the
 * source of the context and, if it implements OnRefreshListener, as the refresh target.
 */
package app.nmn.com.bidkab.helper;

import android.support.v4.app.Fragment;

import app.nmn.com.bidkab.common.constantas.API;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivateDeactivateHelper {

    public ActivateDeactivateHelper() {
    }

    public void activateTech(Fragment fragment, String token, String autoId) {
        sendRequest(fragment, API.ACTIVATE, token, autoId);
    }

    public void deactivateTech(Fragment fragment, String token, String autoId) {
        sendRequest(fragment, API.DEACTIVATE, token, autoId);
    }

    private void sendRequest(final Fragment fragment, String url, final String token, final String autoId) {
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, url, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(response.data));
                    // A refresh runs only when the reply's status field holds the string 200 and
                    // the fragment implements OnRefreshListener. Any other status, or a fragment
                    // without the interface, leaves the screen as it was.
                    if (jsonObject.getString("statusCode ").equals("200") && fragment instanceof OnRefreshListener) {
                        ((OnRefreshListener) fragment).onRefresh();
                    }
                } catch (JSONException e) {
                    // A body that is not JSON, or that lacks the field, is only logged, and no
                    // refresh happens.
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
                // The fields are sent as multipart text parts, which
                // VolleyMultipartRequest.getBody builds from this map.
                Map<String, String> params = new HashMap<>();
                params.put("token", token);
                params.put("auto_id", autoId);
                return params;
            }
        };
        API.setDefaultPolicy(volleyMultipartRequest);
        // The fragment's context matters only on the first getInstance call, when the shared queue
        // is created.
        VolleySingleton.getInstance(fragment.getContext()).addToRequestQueue(volleyMultipartRequest);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
