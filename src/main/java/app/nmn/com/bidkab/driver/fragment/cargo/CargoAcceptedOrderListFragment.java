/*
 * Lists the cargo orders the driver has accepted, with swipe-to-refresh. onCreateView inflates the
 * layout, looks up the views, attaches the swipe listener and starts the first load, in that order
 * because the later steps use the views found earlier. getOrderList posts the stored token, parses
 * each returned order by hand into an Order with the client's phone shown, and sets a new
 * CargoOrderAdapter over orderList.
 */
package app.nmn.com.bidkab.driver.fragment.cargo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.client.bean.Order;
import app.nmn.com.bidkab.common.constantas.API;
import app.nmn.com.bidkab.driver.adapter.CargoOrderAdapter;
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

public class CargoAcceptedOrderListFragment extends Fragment {

    private CargoOrderAdapter cargoOrderListAdapter;
    /**
     * Root of the inflated layout; the other views are looked up inside it.
     */
    private SwipeRefreshLayout cargoAcceptedOrderListFragment;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private List<Order> orderList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout root is cast to SwipeRefreshLayout, so the layout's top element must be one
        // or this line throws ClassCastException.
        cargoAcceptedOrderListFragment = (SwipeRefreshLayout) getLayoutInflater().inflate(R.layout.fragment_cargo_accepted_order_list, container, false);
        viewsInit();
        viewsListeners();

        getOrderList();

        return cargoAcceptedOrderListFragment;
    }

    private void viewsListeners() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Keeps the spinner visible while the request is in flight; the response paths
                // turn it off again.
                swipeRefreshLayout.setRefreshing(true);
                getOrderList();
            }
        });
    }

    private void viewsInit() {
        recyclerView = cargoAcceptedOrderListFragment.findViewById(R.id.recycler_view_cargo_accepted_order_list_fragment);
        swipeRefreshLayout = cargoAcceptedOrderListFragment.findViewById(R.id.refresh_cargo_accepted_order_list_fragment);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Tells the RecyclerView its size does not depend on the adapter's contents, so reloading
        // the rows does not re-measure it.
        recyclerView.setHasFixedSize(true);
    }

    private void getOrderList() {
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, API.HOST + "api/order/cargo/active", new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                // The response can arrive after the fragment is detached, and getString and
                // getActivity below need an attached fragment, so the callback stops early in that
                // case.
                if (!isAdded()) return;
                String jsonText = new String(response.data);
                Log.i("ACCEPTED", jsonText);
                try {
                    JSONObject jsonObject = new JSONObject(jsonText);
                    // Only a "200" status rebuilds the list; otherwise orderList and the adapter
                    // are left as they were.
                    if (jsonObject.getString("statusCode ").equals("200")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        // The list is cleared and refilled rather than replaced, so orderList
                        // stays the same object across reloads.
                        orderList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            Order order = new Order();
                            order.setId(object.getString("id"));
                            order.setFromAddress(object.getString("from"));
                            order.setToAddress(object.getString("to"));
                            order.setPrice(object.getString("price"));
                            order.setNote(object.getString("text"));
                            // getInt throws JSONException if "step" is not numeric; like any
                            // missing key, that aborts the whole loop and the adapter is not set.
                            order.setStep(object.getInt("step"));
                            // Accepted orders always show the client's phone; the open cargo list
                            // never sets this flag.
                            order.setShowPhone(true);
                            // Flags arrive as strings: exactly "1" selects the with-document
                            // label, and any other value, such as "0", selects the
                            // without-document label.
                            if (object.getString("document").equals("1")) {
                                order.setDocument(getString(R.string.with_document));
                            } else {
                                order.setDocument(getString(R.string.without_document));
                            }
                            if (object.getString("bargain").equals("1")) {
                                order.setBargain(getString(R.string.with_bargain));
                            } else {
                                order.setBargain(getString(R.string.without_bargain));
                            }
                            // The phone is nested under the "passenger" object; if that object is
                            // missing, the call throws and parsing stops.
                            order.setClientPhone(object.getJSONObject("passenger").getString("phone"));

                            orderList.add(order);
                        }
                        cargoOrderListAdapter = new CargoOrderAdapter(orderList, getActivity());
                        recyclerView.setAdapter(cargoOrderListAdapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                swipeRefreshLayout.setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The token is read when the request parameters are built, and getActivity must
                // still return an activity at that point.
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("ARZANTAKSI", Context.MODE_PRIVATE);
                String token = sharedPreferences.getString("token", "noval");
                params.put("token", token);
                return params;
            }
        };
        API.setDefaultPolicy(volleyMultipartRequest);
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(volleyMultipartRequest);
    }
}
