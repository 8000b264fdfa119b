/*
 * Shows a paged, pull-to-refresh list of intercity orders that can be filtered by origin and
 * destination cities picked from two autocomplete fields. Once the view exists, the fields are
 * bound, the listeners are attached, and the first page and the city names are requested. The
 * scroll, refresh and pick listeners change the shared fields currentPage, currentFromCity and
 * currentToCity and then call getOrderList. getOrderList builds its query from those fields. Each
 * response clears betweencityList on page 0 or appends to it otherwise, and the adapter holds that
 * same list, so a notifyDataSetChanged redraws it.
 */
package app.nmn.com.bidkab.client.fragment.betweencity;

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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.driver.adapter.BetweenCityOrderListAdapter;
import app.nmn.com.bidkab.client.bean.NewOrder;
import app.nmn.com.bidkab.common.constantas.API;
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

public class FreeBetweencityListFragment extends Fragment{

    private LinearLayoutManager linearLayoutManager;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private BetweenCityOrderListAdapter freeBetweencityListAdapter;
    private ArrayAdapter fromAdapter,toAdapter;
    private CustomAutoCompleteTextView fromView,toView;
    /**
     * Zero-based page sent as the page parameter. Scrolling to the end raises it, a refresh or a
     * city pick resets it to 0, and a failed request lowers it again.
     */
    private int currentPage = 0;
    /**
     * Owned here and handed to the adapter by reference, so it is changed in place and never
     * reassigned.
     */
    private List<NewOrder> betweencityList = new ArrayList<>();
    /**
     * One backing list shared by both city adapters.
     */
    private List<String> cityList = new ArrayList<>();
    /**
     * An empty string means no filter, and getOrderList then leaves the from or to parameter out.
     */
    private String currentFromCity = "";
    private String currentToCity = "";
    private SharedPreferences sharedPreferences;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences are loaded in onCreate so that client_city_id can be read by the first
        // getOrderList call, which runs from onViewCreated.
        sharedPreferences = getActivity().getSharedPreferences("ARZANTAKSI",Context.MODE_PRIVATE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_moto_order_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // init must run first because the listeners and both response handlers use the view fields
        // it assigns.
        init(view);
        viewsListeners();
        getOrderList();
        getCityList();
    }

    private void viewsListeners() {
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // For example, with page 0 shown, reaching the end sets currentPage to 1 and
                // requests page=1, whose orders are appended.
                currentPage++;
                getOrderList();
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh drops both filters and returns to page 0, so the response replaces the
                // whole list.
                fromView.setText("");
                toView.setText("");
                currentFromCity = "";
                currentToCity = "";
                currentPage = 0;
                getOrderList();
            }
        });

        fromView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // If the other field was emptied by typing, its stale filter is dropped. Otherwise
                // both filters combine in the request.
                if (toView.getText().toString().equals("")){
                    currentToCity = "";
                }
                currentPage = 0;
                // The position indexes the adapter's filtered items, so the name comes from the
                // adapter and not from cityList.
                currentFromCity = fromAdapter.getItem(position).toString();
                getOrderList();
                fromView.setText(fromAdapter.getItem(position).toString());

                if (fromView != null) {
                    // Hides the soft keyboard once a city has been chosen.
                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(fromView.getWindowToken(), 0);
                }
            }
        });

        toView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (fromView.getText().toString().equals("")){
                    currentFromCity = "";
                }
                currentPage = 0;
                currentToCity = toAdapter.getItem(position).toString();
                getOrderList();
                toView.setText(toAdapter.getItem(position).toString());

                if (fromView != null) {
                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(fromView.getWindowToken(), 0);
                }
            }
        });
    }

    private void getOrderList() {
        // Keeps the page this request asked for, because currentPage can change before the
        // response or error arrives.
        final int page = currentPage;
        // Example: currentPage 2 and a stored city id of 5 give
        // ...list?type=intercity_autos&page=2&city_id=5. If no id is stored, the literal fallback
        // "noval" is sent.
        String url = String.format(API.HOST + "api/v2/auto/list?type=%s&page=%s&city_id=%s","intercity_autos",String.valueOf(currentPage),sharedPreferences.getString("client_city_id","noval"));

        if (!currentFromCity.equals("")){
            try {
                // Encoding keeps names with spaces or non-ASCII letters valid in the query, so
                // "New York" becomes New+York. If encoding throws, the error is only logged and
                // the filter is left out.
                url += "&from=" + URLEncoder.encode(currentFromCity,"utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        if (!currentToCity.equals("")){
            try {
                url += "&to=" + URLEncoder.encode(currentToCity,"utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        VolleyMultipartRequest getOrderListRequest = new VolleyMultipartRequest(Request.Method.GET, url, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                // Decodes the body with the platform's default charset.
                String resultResponse = new String(response.data);
                try {
                    JSONObject responseObject = new JSONObject(resultResponse);
                    JSONObject resultObject = responseObject.getJSONObject("result");
                    JSONArray orderListArray = resultObject.getJSONArray("orders");
                    // Page 0 replaces the list and later pages append to it, judged by currentPage
                    // at the moment the response arrives.
                    if (currentPage == 0) {
                        betweencityList.clear();
                    }
                    for (int i = 0; i < orderListArray.length(); i++) {
                        JSONObject currentOrder = orderListArray.getJSONObject(i);
                        // Each order object is mapped onto NewOrder by Gson, one at a time.
                        NewOrder newOrder = new Gson().fromJson(currentOrder.toString(), NewOrder.class);
                        betweencityList.add(newOrder);
                    }
                    // The adapter shares betweencityList, so this is enough to redraw the rows.
                    freeBetweencityListAdapter.notifyDataSetChanged();

                    swipeRefreshLayout.setRefreshing(false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefreshLayout.setRefreshing(false);
                // A 401 or 404 is read as meaning there are no orders for that page.
                if (error.networkResponse != null && (error.networkResponse.statusCode == 401 || error.networkResponse.statusCode == 404)) {
                    // This request's page: a late "no more pages" must not empty a list loaded since.
                    if (page == 0) {
                        betweencityList.clear();
                        freeBetweencityListAdapter.notifyDataSetChanged();
                    }
                }
                // Undoes the increment from onLoadMore so that the next scroll asks for the same
                // page again. For example, a failed page 3 leaves currentPage at 2. The check
                // stops it from going below 0.
                if (currentPage > 0) currentPage--;
            }
        });
        // Applies the shared request policy from API before the request is queued.
        API.setDefaultPolicy(getOrderListRequest);
        // Sends the request through the app-wide Volley queue. Volley delivers both callbacks on
        // the main thread, so they may touch the views.
        VolleySingleton.getInstance(getContext()).addToRequestQueue(getOrderListRequest);
    }

    private void init(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_moto_order_list);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_moto_order_list_fragment);
        linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        fromView = (CustomAutoCompleteTextView) view.findViewById(R.id.from_moto_order_list_fragment);
        toView = (CustomAutoCompleteTextView) view.findViewById(R.id.to_moto_order_list_fragment);

        LinearLayout toFromLayout = (LinearLayout) view.findViewById(R.id.linear_moto_order_list);
        // Makes the from/to filter row visible in this screen.
        toFromLayout.setVisibility(View.VISIBLE);

        // Passes the list by reference, which is why the response handlers only call
        // notifyDataSetChanged.
        freeBetweencityListAdapter = new BetweenCityOrderListAdapter(betweencityList);
        recyclerView.setAdapter(freeBetweencityListAdapter);
    }

    private void getCityList() {
        VolleyMultipartRequest getCityListRequest = new VolleyMultipartRequest(Request.Method.GET,API.HOST + "api/cities", new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                String resultResponse = new String(response.data);
                try {
                    JSONObject responseObject = new JSONObject(resultResponse);
                    // The result is an array of city objects, and only each one's name is kept.
                    JSONArray cityArray = responseObject.getJSONArray("result");
                    // Clearing first stops a repeated load from duplicating the names.
                    cityList.clear();
                    for (int i = 0;i < cityArray.length();i++){
                        JSONObject cityObject = cityArray.getJSONObject(i);
                        cityList.add(cityObject.getString("name"));
                    }
                    // Both adapters are built over the same cityList, and each filters the
                    // suggestions by its own field's text.
                    fromAdapter = new ArrayAdapter<String>(getContext(), R.layout.autocomplete_item,cityList);
                    fromView.setAdapter(fromAdapter);

                    toAdapter = new ArrayAdapter<String>(getContext(), R.layout.autocomplete_item,cityList);
                    toView.setAdapter(toAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }catch (NullPointerException e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        API.setDefaultPolicy(getCityListRequest);
        VolleySingleton.getInstance(getContext()).addToRequestQueue(getCityListRequest);
    }


}
