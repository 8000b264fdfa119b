/*
 * Shows a paged list of intercity orders that the driver can filter by departure and destination
 * city. onViewCreated binds the views, loads the city names into both autocomplete fields, fetches
 * page 0 and then attaches the listeners. getOrderList builds its request from shared state:
 * currentPage, the two city filters and the driver's stored city id. The scroll listener moves to
 * the next page, while pull-to-refresh and picking a city both return to page 0, whose response
 * replaces the list instead of appending to it. A 404 reply sets lastPage, which stops further
 * paging.
 */
package app.nmn.com.bidkab.driver.fragment.betweencity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.client.bean.NewOrder;
import app.nmn.com.bidkab.common.constantas.API;
import app.nmn.com.bidkab.driver.adapter.BetweenCityOrderListAdapter;
import app.nmn.com.bidkab.helper.CustomAutoCompleteTextView;
import app.nmn.com.bidkab.helper.EndlessRecyclerViewScrollListener;
import app.nmn.com.bidkab.helper.VolleyMultipartRequest;
import app.nmn.com.bidkab.helper.VolleySingleton;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BetweenCityOrderListFragment extends Fragment {
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private BetweenCityOrderListAdapter betweenCityOrderListAdapter;

    private EndlessRecyclerViewScrollListener endlessRecyclerViewScrollListener;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SharedPreferences sharedPreferences;

    /**
     * The adapter is built around this same list, so the list is cleared and appended in place and
     * never reassigned, followed by notifyDataSetChanged.
     */
    private List<NewOrder> betweenCityOrderList = new ArrayList<>();
    /**
     * Zero-based page index sent as the page parameter. When it is 0, the next successful response
     * replaces the list rather than extending it.
     */
    private int currentPage = 0;
    /**
     * Set only by a 404 reply. It blocks onLoadMore and is cleared again on refresh, on a city
     * pick and on every successful response.
     */
    private boolean lastPage = false;

    private CustomAutoCompleteTextView fromView;
    private CustomAutoCompleteTextView toView;
    private ArrayAdapter fromAdapter;
    private ArrayAdapter toAdapter;

    private List<String> cityList = new ArrayList<>();
    /**
     * An empty string means no filter, and getOrderList then leaves out the from or to parameter.
     */
    private String currentFromCity = "";
    private String currentToCity = "";

    public BetweenCityOrderListFragment() {

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences supply driver_city_id for every order request.
        sharedPreferences = getActivity().getSharedPreferences("ARZANTAKSI", Context.MODE_PRIVATE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_moto_order_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // init must run first because the later calls use the recycler, the adapter and the
        // refresh layout. The order response comes back asynchronously, after viewsListeners has
        // assigned the scroll listener that it resets on page 0.
        init(view);
        getCityList();
        getOrderList();
        viewsListeners();

    }


    private void viewsListeners(){
        endlessRecyclerViewScrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Paging only continues while no 404 has been seen and at least 20 items are
                // loaded. For example, a first page of 12 orders never requests page 1.
                if(!lastPage && totalItemsCount >= 20) {
                    currentPage = currentPage + 1;
                    getOrderList();
                }
            }
        };
        recyclerView.addOnScrollListener(endlessRecyclerViewScrollListener);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh drops both city filters and goes back to page 0, so the response
                // replaces whatever list was showing.
                currentPage = 0;
                lastPage = false;
                fromView.setText("");
                toView.setText("");
                currentFromCity = "";
                currentToCity = "";
                getOrderList();
            }
        });

        fromView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a departure city restarts paging from page 0 and keeps any destination
                // filter already chosen.
                currentPage = 0;
                lastPage = false;
                currentFromCity = fromAdapter.getItem(position).toString();
                getOrderList();
                fromView.setText(fromAdapter.getItem(position).toString());
                if (fromView != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(fromView.getWindowToken(), 0);
                }
            }
        });

        toView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                currentPage = 0;
                lastPage = false;
                // Only the destination filter changes here; the departure filter stays as it is.
                currentToCity = toAdapter.getItem(position).toString();
                getOrderList();
                toView.setText(toAdapter.getItem(position).toString());
                if (fromView != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(fromView.getWindowToken(), 0);
                }
            }
        });
    }

    private void getOrderList(){
        // The type is fixed and city_id falls back to the literal default when no id is stored.
        // For example, page 1 gives "...type=intercity_orders&page=1&city_id=<id>".
        String myUrl = String.format(API.HOST + "api/v2/order/list?type=%s&page=%s&city_id=%s",
                "intercity_orders",
                String.valueOf(currentPage),
                sharedPreferences.getString("driver_city_id", "noval"));
        // City names are URL-encoded as UTF-8 so that spaces and non-ASCII letters survive in the
        // query. If encoding throws, the filter is only logged and skipped.
        if (!currentFromCity.equals("")) {
            try {
                myUrl += "&from=" + URLEncoder.encode(currentFromCity, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (!currentToCity.equals("")){
            try {
                myUrl += "&to=" + URLEncoder.encode(currentToCity, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        Log.i("REQ", myUrl);
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.GET,
                myUrl,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        String resultResponse = new String(response.data);
                        // Any successful reply re-opens paging, even one whose body status is not
                        // 200.
                        lastPage = false;
                        try {
                            JSONObject jsonObject = new JSONObject(resultResponse);
                            // The list changes only when the body reports 200. Otherwise it stays
                            // as it was, but the refresh spinner is still stopped below.
                            if (jsonObject.getString("statusCode ").equals("200")){
                                JSONArray jsonArray = jsonObject.getJSONObject("result").getJSONArray("orders");
                                // Page 0 replaces the list and also resets the scroll listener's
                                // own counters so that endless loading starts over.
                                if (currentPage == 0) {
                                    betweenCityOrderList.clear();
                                    endlessRecyclerViewScrollListener.resetState();
                                }
                                for (int counter = 0; counter < jsonArray.length(); counter++) {
                                    JSONObject orderDetail = jsonArray.getJSONObject(counter);
                                    // Each order object is re-serialized and mapped by Gson onto
                                    // NewOrder.
                                    betweenCityOrderList.add(new Gson().fromJson(orderDetail.toString(), NewOrder.class));
                                }
                                betweenCityOrderListAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        swipeRefreshLayout.setRefreshing(false);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        swipeRefreshLayout.setRefreshing(false);
                        // No response at all (e.g. no connection or timeout)
                        if (error.networkResponse == null) {
                            // With no HTTP response there is nothing to inspect, and lastPage is
                            // left unchanged.
                            return;
                        }
                        // A 404 is taken as "no more orders". With a city filter active the list
                        // is emptied, so picking a city that has no orders shows an empty list.
                        // Without filters, the rows already loaded stay on screen.
                        if (error.networkResponse.statusCode == 404) {
                            lastPage = true;
                            if (!currentFromCity.equals("") || !currentToCity.equals("")) {
                                betweenCityOrderList.clear();
                                betweenCityOrderListAdapter.notifyDataSetChanged();
                            }
                        }
                        Log.i("ERR_ST_CD", new String(error.networkResponse.data));
                    }
                }){
            @Override
            public String getBodyContentType() {
                return String.format("application/x-www-form-urlencoded; charset=UTF-8");
            }
        };
        // Applies the shared request policy from API before the request is queued.
        API.setDefaultPolicy(volleyMultipartRequest);
        VolleySingleton.getInstance(getContext()).addToRequestQueue(volleyMultipartRequest);
    }

    private void init(View view){
        recyclerView = view.findViewById(R.id.recycler_moto_order_list);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_moto_order_list_fragment);
        fromView = view.findViewById(R.id.from_moto_order_list_fragment);
        toView = view.findViewById(R.id.to_moto_order_list_fragment);

        LinearLayout linearLayout = view.findViewById(R.id.linear_moto_order_list);
        // The row holding the city filters is made visible here, since the inflated layout may
        // hide it.
        linearLayout.setVisibility(View.VISIBLE);

        linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        // The adapter receives the fragment's own list, which getOrderList later mutates.
        betweenCityOrderListAdapter = new BetweenCityOrderListAdapter(betweenCityOrderList);
        recyclerView.setAdapter(betweenCityOrderListAdapter);
    }

    private void getCityList(){
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.GET,
                API.HOST + "api/cities",
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        // The reply can arrive after the fragment has detached, when getActivity
                        // would no longer give a usable context.
                        if (!isAdded()) return;
                        String resultResponse = new String(response.data);
                        try {
                            JSONObject jsonObject = new JSONObject(resultResponse);
                            JSONArray cities = jsonObject.getJSONArray("result");
                            // The list is cleared before refilling so that a repeated call does
                            // not duplicate names.
                            cityList.clear();
                            for (int counter = 0; counter < cities.length(); counter++) {
                                JSONObject cityDetail = cities.getJSONObject(counter);
                                cityList.add(cityDetail.getString("name"));
                            }

                            // Both adapters share cityList, but each field gets its own adapter so
                            // that the two fields filter independently.
                            fromAdapter = new ArrayAdapter<String>(getActivity(), R.layout.autocomplete_item, cityList);
                            fromView.setAdapter(fromAdapter);

                            toAdapter = new ArrayAdapter<String>(getActivity(), R.layout.autocomplete_item, cityList);
                            toView.setAdapter(toAdapter);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Failures are ignored, and the fields simply offer no suggestions.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        API.setDefaultPolicy(volleyMultipartRequest);
        VolleySingleton.getInstance(getContext()).addToRequestQueue(volleyMultipartRequest);
    }
}
