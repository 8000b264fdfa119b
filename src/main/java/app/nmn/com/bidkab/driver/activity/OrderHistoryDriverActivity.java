/*
 * Lists the driver's past orders. After the parent screen sets up, it inflates its own layout into
 * the parent's frame, posts the stored token to the order history endpoint and fills a
 * RecyclerView from the reply. Each JSON element becomes an Order flagged as coming from the
 * driver. A status other than "200" shows the empty-orders view instead.
 */
package app.nmn.com.bidkab.driver.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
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

public class OrderHistoryDriverActivity extends MainDriverActivity {

    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private TextView noOrderView;
    private List<Order> orderList=new ArrayList<>();
    private OrderHistoryAdapter orderHistoryAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is a field of the parent, set to this screen before the parent's toolbar setup
        // runs.
        context=this;
        viewsInit();
        toolbarTitleDataInit();
        getOrderHistory();
    }

    private void viewsInit() {
        FrameLayout frameLayout=findViewById(R.id.frame_layout_app_bar_main_driver);
        // With a non-null root, inflate attaches the layout to that root and returns the root
        // itself, so childLayout is the parent's frame and the lookups below search it.
        FrameLayout childLayout= (FrameLayout) getLayoutInflater().inflate(R.layout.activity_order_history_driver,frameLayout);

        progressBar=childLayout.findViewById(R.id.progress_bar_order_history_driver);
        noOrderView=childLayout.findViewById(R.id.no_order_order_history_driver);
        recyclerView=childLayout.findViewById(R.id.recycler_view_order_history_driver_activity);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
        // Fixed size tells the RecyclerView that item changes never change its own size, so it
        // skips re-measuring itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    private void getOrderHistory(){
        progressBar.setVisibility(View.VISIBLE);
        // A POST whose form parameters come from getParams; only the token is sent.
        VolleyMultipartRequest volleyMultipartRequest=new VolleyMultipartRequest(Request.Method.POST, API.HOST + "api/order_history", new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                String resultResponse = new String(response.data);
                try {
                    JSONObject result = new JSONObject(resultResponse);
                    // The status is a string stored under the key "statusCode ", including the
                    // trailing space. A "200" with an empty result array sets an empty adapter and
                    // leaves the empty view hidden.
                    if (result.getString("statusCode ").equals("200")) {
                        // Cleared first so that a repeated load replaces the list instead of
                        // appending to it.
                        orderList.clear();
                        JSONArray array=result.getJSONArray("result");
                        // A missing or mistyped field in any element throws and ends the loop; the
                        // list then holds only the earlier elements, and no adapter is set.
                        for (int i=0;i<array.length();i++){
                            JSONObject json=array.getJSONObject(i);
                            Order order=new Order();
                            order.setFromAddress(json.getString("from"));
                            order.setFromLatLng(new LatLng(json.getDouble("from_lat"),json.getDouble("from_lon")));
                            order.setToAddress(json.getString("to"));
                            order.setToLatLng(new LatLng(json.getDouble("to_lat"),json.getDouble("to_lon")));
                            order.setDate(json.getString("created_at"));
                            order.setPrice(json.getString("price"));
                            order.setWithBonus(json.getString("bonus"));
                            order.setGetPassenger(json.getString("get_passenger"));
                            order.setFromDriver(true);
                            orderList.add(order);
                        }

                        // A new adapter is built for each successful reply instead of notifying an
                        // existing one.
                        orderHistoryAdapter=new OrderHistoryAdapter(orderList,OrderHistoryDriverActivity.this);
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
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only hides the spinner; the empty view stays hidden, so the
                // screen shows nothing.
                progressBar.setVisibility(View.GONE);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // "noval" is sent when no token is stored.
                params.put("token", sharedPreferences.getString("token","noval"));
                return params;
            }
        };
        // API.setDefaultPolicy configures the request before it joins the shared Volley queue.
        API.setDefaultPolicy(volleyMultipartRequest);
        VolleySingleton.getInstance(this).addToRequestQueue(volleyMultipartRequest);
    }
}
