/*
 * Shows the signed-in client's past orders inside the screen frame inherited from
 * MainClientActivity. onCreate fills in the toolbar, inflates this screen's layout into the parent
 * frame, and then sends the saved token by POST to api/order_history. The callbacks of that
 * request use the progress bar, the empty-state text and the RecyclerView, so viewsInit must run
 * before getOrderHistory. A reply with status "200" becomes a list of Order objects shown through
 * OrderHistoryAdapter.
 */
package app.nmn.com.bidkab.client.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.client.adapter.OrderHistoryAdapter;
import app.nmn.com.bidkab.client.bean.Order;
import app.nmn.com.bidkab.common.constantas.API;
import app.nmn.com.bidkab.helper.VolleyMultipartRequest;
import app.nmn.com.bidkab.helper.VolleySingleton;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderHistoryActivity extends MainClientActivity{

    private ProgressBar progressBar;
    private TextView noOrderView;

    // Recycler View
    private RecyclerView recyclerView;
    private OrderHistoryAdapter orderHistoryAdapter;
    private List<Order> orderList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the inherited context field before toolbarTitleDataInit runs.
        context = this;

        toolbarTitleDataInit();
        viewsInit();
        getOrderHistory();
    }

    private void viewsInit(){
        ImageView logoImgView = findViewById(R.id.image_toolbar_app_bar_main);
        TextView toolbarTitleView = findViewById(R.id.toolbar_title_app_bar_main);

        // Swaps the toolbar logo for a text title that reads the history label.
        logoImgView.setVisibility(View.GONE);
        toolbarTitleView.setVisibility(View.VISIBLE);
        toolbarTitleView.setText(getString(R.string.history));

        FrameLayout contentRootLayout = findViewById(R.id.frame_layout_app_bar_main);
        // With a root given, inflate attaches the layout to contentRootLayout and returns that
        // root, so the cast and the lookups below search the parent frame that now holds this
        // screen's views.
        FrameLayout frameLayout = (FrameLayout)
                getLayoutInflater().inflate(R.layout.activity_order_history,contentRootLayout);

        // Init views
        progressBar = frameLayout.findViewById(R.id.progress_bar_order_history);
        noOrderView = frameLayout.findViewById(R.id.no_order_order_history);

        recyclerView = frameLayout.findViewById(R.id.recycler_view_order_history_activity);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Tells the RecyclerView that its size does not depend on the adapter's contents, so
        // changes to the items do not force a new layout of the view.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);
    }


    private void getOrderHistory(){
        // Every outcome hides this again: success, a non-"200" status, a JSON error and a network
        // error.
        progressBar.setVisibility(View.VISIBLE);

        final String url = API.HOST + "api/order_history";

        VolleyMultipartRequest stringRequest = new VolleyMultipartRequest(Request.Method.POST, url,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        // The raw body bytes are decoded with the platform's default charset.
                        String resultResponse = new String(response.data);
                        try {
                            JSONObject jsonObject = new JSONObject(resultResponse);
                            // Any status other than "200" shows the "no orders" text. A "200"
                            // reply with an empty result array sets an empty adapter, and the text
                            // stays hidden.
                            if (jsonObject.getString("statusCode ").equals("200")){
                                // Cleared before refilling so that a repeated request does not add
                                // the same orders twice.
                                orderList.clear();
                                JSONArray jsonArray = jsonObject.getJSONArray("result");
                                // If any key is missing in an entry, getX throws and the loop
                                // ends. The exception is then caught, the adapter is not set and
                                // only the progress bar is hidden.
                                for (int i = 0; i < jsonArray.length(); i++){
                                    JSONObject jsonObjectOrder = jsonArray.getJSONObject(i);
                                    Order order = new Order();
                                    order.setFromAddress(jsonObjectOrder.getString("from"));
                                    order.setFromLatLng(new LatLng(
                                            jsonObjectOrder.getDouble("from_lat"),
                                            jsonObjectOrder.getDouble("from_lon")));
                                    order.setToAddress(jsonObjectOrder.getString("to"));
                                    order.setToLatLng(new LatLng(
                                            jsonObjectOrder.getDouble("to_lat"),
                                            jsonObjectOrder.getDouble("to_lon")));
                                    order.setDate(jsonObjectOrder.getString("created_at"));
                                    order.setPrice(jsonObjectOrder.getString("price"));
                                    order.setWithBonus(jsonObjectOrder.getString("bonus"));
                                    order.setGetPassenger(jsonObjectOrder.getString("get_passenger"));
                                    order.setPassengerCount(jsonObjectOrder.getString("count_passenger"));
                                    orderList.add(order);
                                }
                                // A new adapter is built over the refilled list on each successful
                                // reply.
                                orderHistoryAdapter = new OrderHistoryAdapter(orderList, OrderHistoryActivity.this);
                                recyclerView.setAdapter(orderHistoryAdapter);
                            } else {
                                noOrderView.setVisibility(View.VISIBLE);
                            }
                            progressBar.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<>();
                // The token goes as a form field; when none is saved, the value "noval" is sent.
                params.put("token",sharedPreferences.getString("token","noval"));
                return params;
            }
        };


        // Applies the shared request policy defined in API before the request is queued.
        API.setDefaultPolicy(stringRequest);


        // Add the request to the RequestQueue.
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }
}
