/*
 * Lists open cargo orders and lets the driver send an offer on one by tapping it. getOrderList
 * loads the orders with a GET when the view is created and on every swipe, rebuilding orderList
 * and the adapter. A tap first checks the host activity's driver, then asks for confirmation, then
 * checks the fragment's own driver again before makeOffer posts the order's id. Both
 * cargoDriverActivity and driver are public fields that the host must assign before the first tap.
 * Offer results appear only as toasts and do not change the list.
 */
package app.nmn.com.bidkab.driver.fragment.cargo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.client.bean.Driver;
import app.nmn.com.bidkab.client.bean.Order;
import app.nmn.com.bidkab.common.constantas.API;
import app.nmn.com.bidkab.driver.activity.CargoDriverActivity;
import app.nmn.com.bidkab.driver.adapter.CargoOrderAdapter;
import app.nmn.com.bidkab.helper.RecyclerTouchListener;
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

public class CargoOrderFragment extends Fragment {

    private CargoOrderAdapter cargoOrderListAdapter;
    private SwipeRefreshLayout cargoOrderListFragment;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    /**
     * Must be set from outside before the first tap, because onClick reads its driver and uses it
     * as the toast context.
     */
    public CargoDriverActivity cargoDriverActivity;
    /**
     * Separate from cargoDriverActivity.driver; the confirmation dialog checks this one, so both
     * must be set.
     */
    public Driver driver;
    /**
     * Rows are indexed by the positions that touch events report, and makeOffer reads the order id
     * from here by that index.
     */
    private List<Order> orderList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        cargoOrderListFragment = (SwipeRefreshLayout) getLayoutInflater().inflate(R.layout.fragment_cargo_order_list, container, false);
        viewsInit();
        viewsListeners();

        // Runs after viewsInit and viewsListeners because its callbacks use recyclerView and
        // swipeRefreshLayout.
        getOrderList();

        return cargoOrderListFragment;
    }

    private void viewsListeners() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getOrderList();
            }
        });

        // RecyclerTouchListener turns touches into item positions; short clicks act, and long
        // clicks do nothing.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // A driver without cargo only sees a toast, and no dialog opens.
                if (cargoDriverActivity.driver.isHasCargo()) {
                    showMessage(position);
                } else {
                    Toast.makeText(cargoDriverActivity, getString(R.string.no_cargo), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    /**
     * Confirmation step between a tap and makeOffer; positon is the tapped row index captured by
     * the touch listener.
     */
    private void showMessage(final int positon) {
        new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.make_offer))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Checked again against the fragment's driver field when the driver
                        // confirms; without cargo, only a toast is shown and no request is sent.
                        if (driver.isHasCargo()) {
                            makeOffer(positon);
                            dialog.dismiss();
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.first_add_cargo), Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Sends one offer for the order at positon. A "200" answer toasts that the offer was sent,
     * "401" toasts that one was already sent, and any other status or a network error shows
     * nothing.
     */
    private void makeOffer(final int positon) {
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, API.HOST + "api/offer/create", new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                // Skips the toasts once the fragment is detached, since getString and getActivity
                // need an attached fragment.
                if (!isAdded()) return;
                String jsonText = new String(response.data);
                Log.i("ACCEPT", jsonText);
                try {
                    JSONObject jsonObject = new JSONObject(jsonText);
                    if (jsonObject.getString("statusCode ").equals("200")) {
                        Toast.makeText(getActivity(), getString(R.string.offer_sent), Toast.LENGTH_SHORT).show();
                    } else if (jsonObject.getString("statusCode ").equals("401")) {
                        Toast.makeText(getActivity(), getString(R.string.already_sent), Toast.LENGTH_SHORT).show();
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
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("ARZANTAKSI", Context.MODE_PRIVATE);
                // The outer lookup's default is itself a lookup of the same key, so the result is
                // the stored token or, when none is stored, "noval".
                String token = sharedPreferences.getString("token", sharedPreferences.getString("token", "noval"));
                params.put("token", token);
                // Marks the offer as targeting a cargo order; parent_id below carries that order's
                // id.
                params.put("parent_type", "cargo_orders");
                // The index is resolved against orderList as it stands when the parameters are
                // built.
                params.put("parent_id", orderList.get(positon).getId());
                return params;
            }
        };
        API.setDefaultPolicy(volleyMultipartRequest);
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(volleyMultipartRequest);
    }

    private void viewsInit() {
        swipeRefreshLayout = cargoOrderListFragment.findViewById(R.id.refresh_cargo_order_list_fragment);
        recyclerView = cargoOrderListFragment.findViewById(R.id.recycler_view_cargo_order_list_fragment);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
    }

    private void getOrderList() {
        // A GET with no parameters, so no token is sent for the open list, unlike the accepted
        // list, which posts one.
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.GET, API.HOST + "api/order/cargo/list", new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                if (!isAdded()) return;
                String jsonText = new String(response.data);
                try {
                    JSONObject jsonObject = new JSONObject(jsonText);
                    Log.i("CARGO", jsonText);
                    // The list is cleared before the status check, so a non-200 answer leaves an
                    // empty list on screen.
                    orderList.clear();
                    if (jsonObject.getString("statusCode").equals("200")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            Order order = new Order();
                            order.setId(object.getString("id"));
                            order.setFromAddress(object.getString("from"));
                            order.setToAddress(object.getString("to"));
                            order.setPrice(object.getString("price"));
                            order.setNote(object.getString("text"));
                            order.setStep(object.getInt("step"));
                            // Same "1"-versus-anything-else mapping as the bargain flag below. The
                            // labels are string resources, so this needs an attached fragment,
                            // which the isAdded check above ensures.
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

                            orderList.add(order);
                        }
                    }
                    // This sits outside the status check, so a new adapter is set for every parsed
                    // response, including an empty one; a JSONException skips this and keeps the
                    // old adapter.
                    cargoOrderListAdapter = new CargoOrderAdapter(orderList, getActivity());
                    recyclerView.setAdapter(cargoOrderListAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after success and after a JSON error; only the early return for a
                // detached fragment skips it.
                swipeRefreshLayout.setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request only stops the spinner and keeps the current rows.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        API.setDefaultPolicy(volleyMultipartRequest);
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(volleyMultipartRequest);
    }
}
