/*
 * Shows a paged, pull-to-refresh list of cargo orders for the driver's stored city, and opens a
 * full image when a row's picture is tapped. getOrderList builds a GET request from currentPage
 * and the stored city id and queues it through VolleySingleton. A successful response appends the
 * parsed orders to cargoOrderList, which the adapter shares by reference, and a page-0 response
 * clears the list first. Scrolling to the end raises currentPage and fetches again, and a refresh
 * resets the page to 0. A 404 error sets lastPage, which stops further paging until the next
 * refresh.
 */
package app.nmn.com.bidkab.driver.fragment.cargo;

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

import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.client.bean.NewOrder;
import app.nmn.com.bidkab.client.fragment.ImageDialogFragment;
import app.nmn.com.bidkab.common.constantas.API;
import app.nmn.com.bidkab.driver.adapter.SpecTechOrderListAdapter;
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

public class CargoOrderListFragment extends Fragment implements SpecTechOrderListAdapter.OnImageClickListener {

    private LinearLayoutManager linearLayoutManager;
    private SpecTechOrderListAdapter cargoOrderListAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private SharedPreferences sharedPreferences;

    /**
     * The adapter is built with this same list in init and the field is never reassigned, so
     * in-place changes followed by notifyDataSetChanged are what update the screen.
     */
    private List<NewOrder>  cargoOrderList = new ArrayList<>();
    /**
     * Zero-based page index sent as the page parameter; 0 also tells the response handler to
     * replace the list instead of appending to it.
     */
    private int currentPage = 0;
    /**
     * Set to true only by a 404 error response; while true, onLoadMore requests nothing until a
     * pull-to-refresh clears it.
     */
    private boolean lastPage = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be loaded here because getOrderList reads driver_city_id from it, and the first
        // request is sent from onViewCreated.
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
        // init has to run before getOrderList, because the response callbacks use the adapter and
        // swipeRefreshLayout that init assigns.
        init(view);
        getOrderList();

        viewsListeners();
    }

    private void viewsListeners() {

        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Paging starts only once at least 20 items are loaded; for example, a first page
                // of 12 orders never triggers a page-1 request.
                if (!lastPage && totalItemsCount >= 20) {
                    currentPage++;
                    getOrderList();
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Both are reset so the page-0 response clears the list and paging can resume even
                // after a 404.
                lastPage = false;
                currentPage = 0;
                getOrderList();
            }
        });
    }

    private void getOrderList() {
        // For example, page 2 and city id 5 give "...type=cargo_orders&page=2&city_id=5"; with no
        // stored city, the literal "noval" is sent.
        String url = String.format(API.HOST + "api/v2/order/list?type=%s&page=%s&city_id=%s", "cargo_orders", String.valueOf(currentPage),sharedPreferences.getString("driver_city_id","noval"));

        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.GET, url,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        String rawResponse = new String(response.data);
                        Log.i("CARGO",rawResponse);
                        try {
                            JSONObject jsonObject = new JSONObject(rawResponse);
                            if (jsonObject.getString("statusCode ").equals("200")) {
                                JSONArray jsonArray = jsonObject.getJSONObject("result").getJSONArray("orders");
                                // Only page 0 clears, so a refresh replaces the contents and later
                                // pages append to them.
                                if (currentPage == 0) {
                                    cargoOrderList.clear();
                                }
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    // Each order is turned back into a JSON string and mapped onto
                                    // NewOrder by Gson.
                                    cargoOrderList.add(new Gson().fromJson(object.toString(), NewOrder.class));
                                }
                                cargoOrderListAdapter.notifyDataSetChanged();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // This runs after a matching status, a non-matching status and a caught
                        // JSONException alike, so the spinner always stops.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefreshLayout.setRefreshing(false);
                // networkResponse is null when no HTTP reply arrived, so it is checked first; only
                // a 404 marks the end, and other errors leave the paging state as it is.
                if (error.networkResponse != null && error.networkResponse.statusCode == 404) {
                    lastPage = true;
                }
            }
        });
        // The shared retry and timeout policy from API is applied before the request is queued.
        API.setDefaultPolicy(multipartRequest);
        VolleySingleton.getInstance(getContext()).addToRequestQueue(multipartRequest);
    }

    private void init(View view) {
        recyclerView = view.findViewById(R.id.recycler_moto_order_list);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_moto_order_list_fragment);
        linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        cargoOrderListAdapter = new SpecTechOrderListAdapter(cargoOrderList, this);
        recyclerView.setAdapter(cargoOrderListAdapter);
    }

    @Override
    public void onImageClicked(int position, int currentImage) {
        Bundle bundle = new Bundle();
        // position indexes cargoOrderList and currentImage indexes that order's image list; the
        // chosen path is passed to the dialog under the "path" key.
        bundle.putString("path", cargoOrderList.get(position).getImages().get(currentImage).getPath());
        ImageDialogFragment imageDialogFragment = new ImageDialogFragment();
        imageDialogFragment.setArguments(bundle);
        imageDialogFragment.show(getActivity().getSupportFragmentManager(), ImageDialogFragment.class.getSimpleName());
    }
}
