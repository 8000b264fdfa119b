/*
 * Loads the signed-in user's intercity orders and lets the user remove one through the adapter's
 * popup-menu callback. After the view is created, the list is set up and a token-bearing request
 * fetches the history. A "200" reply replaces betweencityOrderList and creates a new adapter with
 * this fragment as its listener. onDelete posts the token and the order id, and only after a "200"
 * reply does it drop that order and refresh the rows. onDelete reads both the list and the
 * adapter, so it relies on a history load having completed, which is also the point at which the
 * adapter, and therefore any row menu, first exists.
 */
package app.nmn.com.bidkab.client.fragment.betweencity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.client.adapter.MyBetweencityListAdapter;
import app.nmn.com.bidkab.client.bean.NewOrder;
import app.nmn.com.bidkab.common.constantas.API;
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

/**
 * Implementing the adapter's listener routes each row's delete action to onDelete.
 */
public class MyBetweenCityListFragment extends Fragment implements MyBetweencityListAdapter.OnPopupMenuClickedListener {
    private RecyclerView recyclerView;
    private MyBetweencityListAdapter betweencityListAdapter;
    /**
     * A successful history load replaces this list object entirely, and a successful delete
     * removes one entry from it.
     */
    private List<NewOrder> betweencityOrderList = new ArrayList<>();
    private SharedPreferences sharedPreferences;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return getLayoutInflater().inflate(R.layout.fragment_order_history_between_city, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewsInit(view);
        getHistoryList();
    }

    private void viewsInit(View view) {
        // Preferences are read here because both requests need the stored token.
        sharedPreferences = getActivity().getSharedPreferences("ARZANTAKSI",Context.MODE_PRIVATE);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_order_history_between_city);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Tells RecyclerView that changes to the items do not change its own size.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void getHistoryList() {
        // The token travels in the query string, with "noval" sent when none is stored. No body
        // fields are supplied, because getParams is not overridden here.
        String url = String.format(API.HOST + "api/v2/order/my?type=%s&token=%s", "intercity_orders", sharedPreferences.getString("token", "noval"));
        VolleyMultipartRequest getHistoryList = new VolleyMultipartRequest(Request.Method.POST, url, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                String resultResponse = new String(response.data);
                try {
                    JSONObject jsonObject = new JSONObject(resultResponse);
                    String statusCode = jsonObject.getString("statusCode ");
                    // The status is read from the body as a string. Only "200" fills the list, and
                    // any other value leaves the screen as it was.
                    if (statusCode.equals("200")) {
                        JSONArray resultArray = jsonObject.getJSONArray("result");
                        // The anonymous TypeToken subclass keeps the generic element type, so Gson
                        // builds NewOrder items rather than maps.
                        Type listType = new TypeToken<ArrayList<NewOrder>>() {
                        }.getType();
                        betweencityOrderList = new Gson().fromJson(resultArray.toString(), listType);
                        // A new adapter is created for each load and receives this fragment as its
                        // listener.
                        betweencityListAdapter = new MyBetweencityListAdapter(betweencityOrderList, MyBetweenCityListFragment.this);
                        recyclerView.setAdapter(betweencityListAdapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        API.setDefaultPolicy(getHistoryList);
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(getHistoryList);
    }

    @Override
    public void onDelete(final int position) {
        // The order object is captured here because the response removes that object, not a
        // position that may have shifted in the meantime.
        final NewOrder order = betweencityOrderList.get(position);
        VolleyMultipartRequest deleteFromHistoryRequest = new VolleyMultipartRequest(Request.Method.POST, API.HOST + "api/v2/order/remove", new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                String resultResponse = new String(response.data);
                try {
                    JSONObject jsonObject = new JSONObject(resultResponse);
                    String statusCode = jsonObject.getString("statusCode ");
                    if (statusCode.equals("200")) {
                        // The list is changed only after the server confirms the removal, so a
                        // failed or rejected call leaves the row in place.
                        betweencityOrderList.remove(order);
                        betweencityListAdapter.notifyDataSetChanged();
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
                params.put("token", sharedPreferences.getString("token", "noval"));
                // The id of the order captured when onDelete was called.
                params.put("order_id", order.getId());
                return params;
            }
        };

        API.setDefaultPolicy(deleteFromHistoryRequest);
        VolleySingleton.getInstance(getContext()).addToRequestQueue(deleteFromHistoryRequest);
    }
}
