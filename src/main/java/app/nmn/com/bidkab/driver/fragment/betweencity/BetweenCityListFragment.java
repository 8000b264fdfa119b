/*
 * Lists open intercity orders and lets the driver send an offer on one of them. onCreateView
 * inflates the SwipeRefreshLayout root, finds the list views, attaches a swipe listener and an
 * item-tap listener, then fetches. getOrderList requests the intercity list endpoint, rebuilds
 * orderList and sets a new adapter; a tap opens a yes/no dialog, and yes calls makeOffer, which
 * posts the token and the tapped order's id and shows a toast for the result. orderList is the
 * state linking these paths, since tap positions index into it.
 */
package app.nmn.com.bidkab.driver.fragment.betweencity;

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
import app.nmn.com.bidkab.driver.adapter.BetweenCityListAdapter;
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

public class BetweenCityListFragment extends Fragment {

   private SwipeRefreshLayout betweenCityOrderListFragment;
   private RecyclerView recyclerView;
   private SwipeRefreshLayout swipeRefreshLayout;
   /**
    * Tap positions passed to showMessage and makeOffer index this list, so it must hold the same
    * orders, in the same order, as the adapter currently displays.
    */
   private List<Order> orderList = new ArrayList<>();
   private BetweenCityListAdapter betweenCityOrderListAdapter;
   public Driver driver;

   @Nullable
   @Override
   public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {

      betweenCityOrderListFragment = (SwipeRefreshLayout) getLayoutInflater()
              .inflate(R.layout.fragment_between_city_list, container, false);

      viewsInit();

      viewsListeners();

      // First load; later loads come only from the swipe gesture.
      getOrderList();

      return betweenCityOrderListFragment;

   }

   private void viewsListeners() {
       swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
           @Override
           public void onRefresh() {
               // setRefreshing(true) is not called here; the layout shows its own spinner for a
               // user swipe, and getOrderList's callbacks turn it off.
               getOrderList();
           }
       });

       // RecyclerTouchListener reports the touched item's position; only single taps act, long
       // presses do nothing.
       recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new RecyclerTouchListener.ClickListener() {
           @Override
           public void onClick(View view, int position) {
               showMessage(position);
           }

           @Override
           public void onLongClick(View view, int position) {
           }
       }));
   }

    /**
     * Asks for confirmation before any request is sent; the position is final so the dialog's
     * button callback can still read it later.
     */
    private void showMessage(final int positon) {
        new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.make_offer))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // makeOffer reads the order id inside getParams rather than here, so
                        // orderList must still contain this position when Volley builds the
                        // request body.
                        makeOffer(positon);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    private void makeOffer(final int positon) {
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST,
                API.HOST + "api/offer/create",
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        // The fragment may be detached by the time the response arrives, and
                        // getString or getActivity would then fail, so the response is dropped.
                        if (!isAdded()) return;
                        String resultResponse = new String(response.data);

                        Log.i("ACCEPT",resultResponse);
                        try {
                            JSONObject result = new JSONObject(resultResponse);

                            // "200" means the offer was created and "401" is shown as already
                            // sent; any other code, or unparseable JSON, gives the driver no
                            // message.
                            if (result.getString("statusCode ").equals("200")) {
                                Toast.makeText(getActivity(),getString(R.string.offer_sent),Toast.LENGTH_SHORT).show();
                            }else if(result.getString("statusCode ").equals("401")){
                                Toast.makeText(getActivity(),getString(R.string.already_sent),Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            // Network errors produce no message and no retry.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                SharedPreferences userData = getActivity().getSharedPreferences("ARZANTAKSI", Context.MODE_PRIVATE);
                // Token comes from the "ARZANTAKSI" preferences, falling back to "noval" when
                // nothing is stored.
                params.put("token", userData.getString("token", userData.getString("token", "noval")));
                // parent_type and parent_id identify the intercity order the offer targets;
                // orderList.get throws IndexOutOfBoundsException if the list has shrunk below the
                // tapped position.
                params.put("parent_type", "intercity_orders");
                params.put("parent_id", orderList.get(positon).getId());


                return params;
            }


        };
        API.setDefaultPolicy(volleyMultipartRequest);
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(volleyMultipartRequest);
    }

    private void viewsInit() {

        swipeRefreshLayout = (SwipeRefreshLayout) betweenCityOrderListFragment.findViewById(R.id.refresh_between_city_order_list_fragment);
        recyclerView = (RecyclerView) betweenCityOrderListFragment.findViewById(R.id.recycler_view_between_city_order_list_fragment);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
    }

   private void getOrderList() {

       // Sent as GET and, unlike makeOffer, overrides no getParams, so no token or other
       // parameters are added by this class.
       VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.GET,
               API.HOST + "api/order/intercity/list",
               new Response.Listener<NetworkResponse>() {
                   @Override
                   public void onResponse(NetworkResponse response) {
                       String resultResponse = new String(response.data);
                       Log.i("BETT",resultResponse);
                       try {
                           JSONObject result = new JSONObject(resultResponse);

                            // Only "200" replaces the list; other codes leave the list and adapter
                            // unchanged, and the spinner is still stopped below.
                            if (result.getString("statusCode").equals("200")) {
                                JSONArray ar=result.getJSONArray("result");
                                orderList.clear();
                                for (int i=0;i<ar.length();i++) {
                                    JSONObject ord=ar.getJSONObject(i);

                                    Order order=new Order();

                                    // Every element must carry id, from, to, price, text, date and
                                    // step; a missing key throws, ending the loop with orderList
                                    // cleared and only partly refilled and no new adapter set.
                                    order.setId(ord.getString("id"));
                                    order.setFromAddress(ord.getString("from"));
                                    order.setToAddress(ord.getString("to"));
                                    order.setPrice(ord.getString("price"));
                                    order.setNote(ord.getString("text"));
                                    order.setDate(ord.getString("date"));
                                    // setShowPhone and setClientPhone are not called for open
                                    // orders, so the Order keeps whatever phone values it starts
                                    // with.
                                    order.setStep(ord.getInt("step"));

                                    orderList.add(order);
                                }

                                // Rebuilding the adapter over the same list keeps displayed rows
                                // and tap positions aligned with orderList.
                                betweenCityOrderListAdapter = new BetweenCityListAdapter(orderList, getActivity());
                                recyclerView.setAdapter(betweenCityOrderListAdapter);

                            }
                       } catch (JSONException e) {
                           e.printStackTrace();
                       }
                       // Runs after success and after a JSONException alike, ending the swipe
                       // spinner.
                       swipeRefreshLayout.setRefreshing(false);
                   }
               }, new Response.ErrorListener() {
           @Override
           public void onErrorResponse(VolleyError error) {
               // On a network failure the previous list stays visible; only the spinner is
               // stopped.
               swipeRefreshLayout.setRefreshing(false);
           }
       });
       API.setDefaultPolicy(volleyMultipartRequest);
       VolleySingleton.getInstance(getActivity()).addToRequestQueue(volleyMultipartRequest);
   }
}
