/*
 * Shows a paged list of motorcycle orders for the driver's city. Pages load as the user scrolls,
 * and pull-to-refresh restarts from page 0. currentPage and lastPage are the shared paging state:
 * getOrderList builds the URL from them, the scroll listener advances them, the refresh listener
 * resets them, and the error listener sets lastPage on a 404. Page 0 replaces the list contents,
 * while later pages append to the same list the adapter was created with. type and adapter() are
 * protected, so a subclass can reuse the paging with another order type and row adapter.
 */
package app.nmn.com.bidkab.driver.fragment.moto;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.client.bean.NewOrder;
import app.nmn.com.bidkab.common.constantas.API;
import app.nmn.com.bidkab.common.constantas.CONST;
import app.nmn.com.bidkab.driver.adapter.BetweenCityOrderListAdapter;
import app.nmn.com.bidkab.helper.EndlessRecyclerViewScrollListener;
import app.nmn.com.bidkab.helper.VolleyMultipartRequest;
import app.nmn.com.bidkab.helper.VolleySingleton;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MotoOrderListFragment extends Fragment {

    private SharedPreferences sharedPreferences;

    private RecyclerView recyclerView;
    private RecyclerView.Adapter<?> motoOrderListAdapter;
    /**
     * Order type placed in the request URL.
     */
    protected String type = CONST.MOTO;
    /**
     * Backing list shared with the adapter. It is only cleared and appended to, so the adapter
     * always sees the current contents.
     */
    private List<NewOrder> motoOrderList = new ArrayList<>();
    private LinearLayoutManager linearLayoutManager;
    /**
     * Zero-based page index sent to the server. The scroll listener's own page argument is not
     * used.
     */
    private int currentPage = 0;
    /**
     * Set when the server answers 404, read as "no more pages". It blocks further scroll loads
     * until a refresh resets it.
     */
    private boolean lastPage = false;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sharedPreferences = getActivity().getSharedPreferences("ARZANTAKSI", Context.MODE_PRIVATE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_moto_order_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        init(view);

        // The first load runs with currentPage 0, so any old items are cleared.
        getOrderList();

        viewsListeners();
    }

    private void viewsListeners() {
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // No page is requested while fewer than 20 items are loaded. For example, reaching
                // the end with 20 items moves currentPage from 0 to 1 and fetches page 1, which is
                // appended.
                if (!lastPage && totalItemsCount >= 20) {
                    currentPage += 1;
                    getOrderList();
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh clears the end marker and goes back to page 0, so the response replaces
                // the list instead of extending it.
                currentPage = 0;
                lastPage = false;
                getOrderList();
            }
        });
    }

    private void getOrderList() {
        // The city id comes from preferences and falls back to "noval" when none was stored.
        String url = String.format(API.ORDER_LIST, type, String.valueOf(currentPage),
                sharedPreferences.getString("driver_city_id", "noval"));

        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.GET, url,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        try {
                            JSONObject object = new JSONObject(new String(response.data));
                            if (object.getString("statusCode ").equals("200")) {
                                JSONArray array = object.getJSONObject("result").getJSONArray("orders");
                                // Page 0 replaces the existing items; any later page is added
                                // after them.
                                if (currentPage == 0)
                                    motoOrderList.clear();
                                for (int i = 0; i < array.length(); i++) {
                                    // Gson maps each order object onto NewOrder by field name.
                                    motoOrderList.add(new Gson().fromJson(array.getJSONObject(i).toString(), NewOrder.class));
                                }
                                motoOrderListAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Stops the refresh spinner whether or not the body parsed.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefreshLayout.setRefreshing(false);
                // Only a 404 marks the end of the data. Other failures leave lastPage false, so a
                // later scroll can request again.
                if (error.networkResponse != null && error.networkResponse.statusCode == 404)
                    lastPage = true;
            }
        });

        API.setDefaultPolicy(volleyMultipartRequest);
        VolleySingleton.getInstance(getContext()).addToRequestQueue(volleyMultipartRequest);
    }

    private void init(View view) {
        recyclerView = view.findViewById(R.id.recycler_moto_order_list);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_moto_order_list_fragment);
        linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        motoOrderListAdapter = adapter(motoOrderList);
        recyclerView.setAdapter(motoOrderListAdapter);
    }

    /**
     * Factory for the list adapter; override it to show the same data with different rows.
     */
    protected RecyclerView.Adapter<?> adapter(List<NewOrder> list) {
        return new BetweenCityOrderListAdapter(list);
    }
}
