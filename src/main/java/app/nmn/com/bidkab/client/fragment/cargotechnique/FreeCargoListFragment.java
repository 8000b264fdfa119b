/*
 * Shows a paged, pull-to-refresh list of free cargo vehicles for the client's saved city, and
 * opens a tapped vehicle image in a dialog. The currentPage counter drives getOrderList. The first
 * load asks for page 0, the endless scroll listener increments the counter and fetches the next
 * page, and swipe refresh resets it to 0. Each response is parsed with Gson into NewOrder items
 * that are appended to cargoList, which the adapter shares; a page-0 response clears it first. On
 * error the counter steps back, so the failed page is requested again on the next load.
 */
package app.nmn.com.bidkab.client.fragment.cargotechnique;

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
import app.nmn.com.bidkab.client.adapter.FreeMotoListAdapter;
import app.nmn.com.bidkab.client.bean.NewOrder;
import app.nmn.com.bidkab.client.fragment.ImageDialogFragment;
import app.nmn.com.bidkab.common.constantas.API;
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

public class FreeCargoListFragment extends Fragment implements FreeMotoListAdapter.OnImageClickListener {

    private RecyclerView recyclerView;

    private LinearLayoutManager linearLayoutManager;

    private FreeMotoListAdapter freeMotoListAdapter;

    /**
     * Zero-based page number put in the request URL; the scroll listener, the refresh listener and
     * both response listeners all read or change it.
     */
    private int currentPage = 0;

    /**
     * The adapter is given this same list, so it is changed in place and followed by
     * notifyDataSetChanged.
     */
    private List<NewOrder> cargoList = new ArrayList<>();

    private SwipeRefreshLayout swipeRefreshLayout;
    private SharedPreferences sharedPreferences;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = getActivity()
                .getSharedPreferences("ARZANTAKSI", Context.MODE_PRIVATE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_moto_order_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
        viewsListeners();
        getOrderList();
    }

    private void viewsListeners() {
        // load more function
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Triggered only when new data needs to be appended to the list
                currentPage += 1;
                // The counter is already incremented at this point, because getOrderList builds
                // its URL from currentPage; the listener's page argument is not used.
                getOrderList();
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Going back to page 0 makes the response clear the list before adding rows, so a
                // refresh replaces the content.
                currentPage = 0;
                getOrderList();
            }
        });

    }

    private void getOrderList() {
        // Page number captured when the request is built; the 404 check in the error listener uses
        // this copy, while the success listener reads currentPage when the response arrives.
        final int page = currentPage;
        // With currentPage 2 and a saved city id "5", the query becomes
        // type=cargo_autos&page=2&city_id=5; "noval" is sent when no city is saved.
        String url = String.format(API.HOST + "api/v2/auto/list?type=%s&page=%s&city_id=%s", "cargo_autos", String.valueOf(currentPage), sharedPreferences.getString("client_city_id", "noval"));
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.GET, url, new Response.Listener<NetworkResponse>() {

            @Override
            public void onResponse(NetworkResponse response) {
                String resultResponse = new String(response.data);
                try {
                    JSONObject jsonObject = new JSONObject(resultResponse);
                    JSONObject resultObject = jsonObject.getJSONObject("result");
                    JSONArray orderListsArray = resultObject.getJSONArray("orders");
                    // Only page 0 clears the list, so later pages append below the rows already
                    // shown.
                    if(currentPage == 0){
                        cargoList.clear();
                    }
                    for(int i = 0; i < orderListsArray.length(); i++){
                        JSONObject orderJson = orderListsArray.getJSONObject(i);
                        // Each order object is mapped to NewOrder by Gson from its JSON fields.
                        NewOrder newOrder  = new Gson().fromJson(orderJson.toString(), NewOrder.class);
                        cargoList.add(newOrder);
                    }
                    freeMotoListAdapter.notifyDataSetChanged();
                    // Stops the refresh spinner once the new rows have been applied.
                    swipeRefreshLayout.setRefreshing(false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefreshLayout.setRefreshing(false);
                // A 404 for page 0 is treated as an empty result, so stale rows are removed; a 404
                // on a later page keeps the rows already loaded.
                if(error.networkResponse != null && error.networkResponse.statusCode == 404 && page == 0){
                    cargoList.clear();
                    freeMotoListAdapter.notifyDataSetChanged();
                }
                // Steps back after a failure so the next load asks for the same page: a failing
                // page 3 drops the counter to 2, and the next scroll asks for 3 again; the counter
                // never goes below 0.
                if(currentPage > 0) currentPage--;
            }

        });
        API.setDefaultPolicy(multipartRequest); // make volley same for all requests
        VolleySingleton.getInstance(getContext()).addToRequestQueue(multipartRequest);
    }

    private void init(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_moto_order_list);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_moto_order_list_fragment);
        // Kept as a field because the endless scroll listener in viewsListeners needs it, so init
        // must run before viewsListeners.
        linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        freeMotoListAdapter = new FreeMotoListAdapter(cargoList, this);
        recyclerView.setAdapter(freeMotoListAdapter);
    }

    @Override
    public void onImageClicked(int position, int imagePosition) {
        Bundle dataBundle = new Bundle();
        // position selects the order row and imagePosition selects an image within that order; its
        // path is passed to the dialog under "path".
        dataBundle.putString("path",cargoList.get(position).getImages().get(imagePosition).getPath());
        ImageDialogFragment imageDialogFragment = new ImageDialogFragment();
        imageDialogFragment.setArguments(dataBundle);
        imageDialogFragment.show(getActivity().getSupportFragmentManager(), ImageDialogFragment.class.getSimpleName());
    }
}
