/*
 * Loads the client's cargo order history once, when the view is created, and shows it as a
 * vertical list. onCreateView inflates the root layout, viewsInit reads the preferences and finds
 * the recycler inside that root, and getHistoryList posts the saved token. When the status is
 * "200", each element of the result array becomes an Order whose document and bargain flags are
 * turned into display strings. A new CargoOrderAdapter is then set on the list. Network errors are
 * ignored, so the list stays as it was.
 */
package app.nmn.com.bidkab.client.fragment.cargotechnique;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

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

public class CargotechniqueOrderHistoryFragment extends Fragment {

    private RecyclerView recyclerView;

    private CargoOrderAdapter cargoOrderListAdapter;

    /**
     * Root of the inflated layout; viewsInit finds the recycler through it, so it must be assigned
     * first.
     */
    private LinearLayout cargotechniqueOrderHistoryFragment;

    private SharedPreferences sharedPreferences;

    /**
     * Reused across responses and cleared before each refill, then handed to a new adapter.
     */
    private List<Order> orderList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        cargotechniqueOrderHistoryFragment = (LinearLayout) getLayoutInflater().inflate(R.layout.fragment_order_history_cargotechnique, container, false);
        // Must run before getHistoryList, because getParams reads sharedPreferences and the
        // response handler sets an adapter on recyclerView.
        viewsInit();
        getHistoryList();
        return cargotechniqueOrderHistoryFragment;
    }

    private void viewsInit() {
        sharedPreferences = getActivity()
                .getSharedPreferences("ARZANTAKSI", Context.MODE_PRIVATE);
        recyclerView = (RecyclerView) cargotechniqueOrderHistoryFragment.findViewById(R.id.recycler_view_order_history_cargotechnique);
        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Declares that the recycler's size does not depend on its contents, so adapter changes
        // don't trigger a full relayout.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void getHistoryList() {
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, API.HOST + "api/order/cargo/history", new Response.Listener<NetworkResponse>() {

            @Override
            public void onResponse(NetworkResponse response) {
                // Skips a response that arrives after the fragment is detached, since getString
                // below needs an attached fragment.
                if (!isAdded()) return;
                String resultResponse = new String(response.data);
                Log.i("HISTORY", resultResponse);
                try {
                    JSONObject result = new JSONObject(resultResponse);
                    String statusCode = result.getString("statusCode ");
                    if(statusCode.equals("200")){
                        JSONArray jsonArray = result.getJSONArray("result");
                        // Cleared before adding, so a repeated load replaces the rows instead of
                        // duplicating them.
                        orderList.clear();
                        for(int i = 0; i < jsonArray.length(); i++){
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            //get all the jsonobject elements
                            Order order = new Order();
                            order.setId(jsonObject.getString("id")); // get order id
                            order.setFromAddress(jsonObject.getString("from")); // get from address
                            order.setToAddress(jsonObject.getString("to")); // get to address
                            order.setPrice(jsonObject.getString("price")); // get price
                            // A document value of "1" shows the with-document string; any other
                            // value, including "0", shows without-document.
                            if(jsonObject.getString("document").equals("1")){
                                order.setDocument(getString(R.string.with_document)); // get document information
                            }else {
                                order.setDocument(getString(R.string.without_document));
                            }
                            // Same mapping as document: only "1" counts as bargained.
                            if(jsonObject.getString("bargain").equals("1")){
                                order.setBargain(getString(R.string.with_bargain)); // get if bargained or not
                            }else {
                                order.setBargain(getString(R.string.without_bargain));
                            }
                            orderList.add(order); // add to the list
                        }
                        // A new adapter is built on each successful load rather than notifying an
                        // existing one.
                        cargoOrderListAdapter = new CargoOrderAdapter(orderList, getActivity()); // initialize the adapter
                        recyclerView.setAdapter(cargoOrderListAdapter); // add new order list to adapter
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {

            // Errors are ignored: no message is shown and the list keeps its previous content.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The token is the only parameter; "noval" is sent when none is saved.
                params.put("token", sharedPreferences.getString("token", "noval"));
                return params;
            }
        };
        API.setDefaultPolicy(multipartRequest); // make volley same for all requests
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(multipartRequest);
    }
}
