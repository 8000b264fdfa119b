/*
 * Shows the driver's active intercity orders in a pull-to-refresh list. onCreateView inflates a
 * SwipeRefreshLayout root, looks up the list and refresh views, wires the swipe gesture and sends
 * the first fetch; each later swipe sends the same fetch again. getOrderList posts the stored
 * token to the intercity active-orders endpoint, rebuilds orderList from the JSON "result" array
 * and installs a fresh adapter over it. The refresh spinner is turned off once any response or
 * network error comes back.
 */
package app.nmn.com.bidkab.driver.fragment.betweencity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.client.bean.Order;
import app.nmn.com.bidkab.common.constantas.API;
import app.nmn.com.bidkab.driver.adapter.BetweenCityListAdapter;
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

public class BetweenCityAcceptedOrderListFragment extends Fragment {

    /**
     * Inflated root view; viewsInit looks up its children inside it, so this must be assigned
     * before viewsInit runs.
     */
    private SwipeRefreshLayout betweenCityAcceptedOrderListFragment;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Shared with the adapter: each successful fetch clears and refills this same list object,
     * then hands it to a newly built adapter.
     */
    private List<Order> orderList = new ArrayList<>();
    private BetweenCityListAdapter betweenCityOrderListAdapter;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {

        // Inflating with attachToRoot false returns the layout's own root, which is cast to
        // SwipeRefreshLayout, so that layout's root element must be of that type.
        betweenCityAcceptedOrderListFragment = (SwipeRefreshLayout) getLayoutInflater()
                .inflate(R.layout.fragment_between_city_accepted_order_list, container, false);
        // Order matters: viewsInit assigns recyclerView and swipeRefreshLayout, which
        // viewsListeners and the fetch callbacks then dereference.
        viewsInit();

        viewsListeners();

        getOrderList();


        return betweenCityAcceptedOrderListFragment;

    }

    private void viewsListeners() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Keeps the spinner shown until one of the getOrderList callbacks turns it off.
                swipeRefreshLayout.setRefreshing(true);
                getOrderList();
            }
        });
    }

    private void viewsInit() {
        recyclerView = (RecyclerView) betweenCityAcceptedOrderListFragment.findViewById(R.id.recycler_view_between_city_accepted_order_list_fragment);
        swipeRefreshLayout = (SwipeRefreshLayout) betweenCityAcceptedOrderListFragment.findViewById(R.id.refresh_between_city_accepted_order_list_fragment);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

    }

    private void getOrderList() {

        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST,
                API.HOST + "api/order/intercity/active",
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        // Decodes the raw response bytes with the platform default charset before
                        // JSON parsing.
                        String resultResponse = new String(response.data);
                        try {
                            JSONObject result = new JSONObject(resultResponse);

                            // Only a status of "200" replaces the list; any other value leaves the
                            // current list and adapter untouched, and a missing key or malformed
                            // body raises JSONException, which is only printed.
                            if (result.getString("statusCode ").equals("200")) {
                                JSONArray ar=result.getJSONArray("result");
                                orderList.clear();
                                // Each element needs id, from, to, price, text, date, step and
                                // passenger.phone; if one is missing the getter throws, the loop
                                // stops with orderList already cleared and partly refilled, and no
                                // new adapter is set.
                                for (int i=0;i<ar.length();i++) {
                                    JSONObject ord=ar.getJSONObject(i);

                                    Order order=new Order();

                                    order.setId(ord.getString("id"));
                                    order.setFromAddress(ord.getString("from"));
                                    order.setToAddress(ord.getString("to"));
                                    order.setPrice(ord.getString("price"));
                                    order.setNote(ord.getString("text"));
                                    order.setDate(ord.getString("date"));
                                    order.setStep(ord.getInt("step"));
                                    // Accepted orders expose the passenger's phone, read from the
                                    // nested "passenger" object.
                                    order.setShowPhone(true);
                                    order.setClientPhone(ord.getJSONObject("passenger").getString("phone"));

                                    orderList.add(order);
                                }

                                // A new adapter is created on every successful fetch instead of
                                // notifying the existing one of changes.
                                betweenCityOrderListAdapter = new BetweenCityListAdapter(orderList, getActivity());
                                recyclerView.setAdapter(betweenCityOrderListAdapter);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reached after both a parsed response and a JSONException, so the spinner
                        // stops whenever the server answers.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only stops the spinner; the list keeps its previous contents.
                swipeRefreshLayout.setRefreshing(false);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                SharedPreferences userData = getActivity().getSharedPreferences("ARZANTAKSI", Context.MODE_PRIVATE);
                params.put("token", userData.getString("token", "noval"));
                return params;
            }


        };
        // The request gets the API default policy before it is queued on the shared
        // VolleySingleton queue.
        API.setDefaultPolicy(volleyMultipartRequest);
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(volleyMultipartRequest);
    }

}
