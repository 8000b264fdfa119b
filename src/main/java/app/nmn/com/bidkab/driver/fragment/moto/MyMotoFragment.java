/*
 * Lists the driver's own motorcycle listings and lets the driver delete, activate or deactivate
 * one from the adapter's popup menu. getMoto fetches the whole list in one request and swaps in a
 * fresh list and adapter. onDelete posts the removal and drops the row locally on success.
 * Activate and deactivate go through ActivateDeactivateHelper, which gets this fragment as its
 * refresh listener, so onRefresh can reload through getMoto. Row positions from the adapter index
 * into motoList, so they only match the list currently shown.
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
import app.nmn.com.bidkab.driver.adapter.MyMotoAdapter;
import app.nmn.com.bidkab.helper.ActivateDeactivateHelper;
import app.nmn.com.bidkab.helper.VolleyMultipartRequest;
import app.nmn.com.bidkab.helper.VolleySingleton;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMotoFragment extends Fragment implements MyMotoAdapter.OnPopupMenuClickedListener, ActivateDeactivateHelper.OnRefreshListener {

    private SharedPreferences sharedPreferences;
    private RecyclerView recyclerView;
    /**
     * Replaced as a whole on each load rather than changed in place, so the adapter is recreated
     * with it.
     */
    private List<NewOrder> motoList = new ArrayList<>();
    /**
     * Stays null until the first successful load.
     */
    private RecyclerView.Adapter<?> myMotoAdapter;
    /**
     * Listing type put into the URL; protected so a subclass can list another kind.
     */
    protected String type = CONST.MOTO_AUTO;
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
        return inflater.inflate(R.layout.fragment_my_moto, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.recycler_my_moto);
        swipeRefreshLayout = view.findViewById(R.id.swipe_my_moto);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Initial load; pull-to-refresh repeats the same full fetch.
        getMoto();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getMoto();
            }
        });
    }

    private void getMoto() {
        // Both the type and the token are formatted into the URL.
        String url = String.format(API.MY_AUTO, type, sharedPreferences.getString("token", "noval"));

        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST,
                url, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                try {
                    JSONObject object = new JSONObject(new String(response.data));
                    if (object.getString("statusCode ").equals("200")) {
                        // The TypeToken lets Gson build a list of NewOrder instead of a list of
                        // untyped maps.
                        motoList = new Gson().fromJson(object.getJSONArray("result").toString(),
                                new TypeToken<ArrayList<NewOrder>>() {}.getType());
                        // A new adapter is needed because motoList now points to a different list
                        // than the old adapter holds.
                        myMotoAdapter = adapter(motoList);
                        recyclerView.setAdapter(myMotoAdapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Clears the spinner after both parsed and unparsed responses.
                swipeRefreshLayout.setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        API.setDefaultPolicy(volleyMultipartRequest);
        VolleySingleton.getInstance(getContext()).addToRequestQueue(volleyMultipartRequest);
    }

    /**
     * This fragment is the popup menu listener, which is how menu actions reach onDelete,
     * onActivate and onDeactivate.
     */
    protected RecyclerView.Adapter<?> adapter(List<NewOrder> list) {
        return new MyMotoAdapter(list, this);
    }

    @Override
    public void onDelete(final int position) {
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST,
                API.DELETE_AUTO, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                try {
                    JSONObject object = new JSONObject(new String(response.data));
                    if (object.getString("statusCode ").equals("200")) {
                        // Removing the row locally avoids a full reload. It relies on position
                        // still pointing at the row the user chose.
                        motoList.remove(position);
                        myMotoAdapter.notifyDataSetChanged();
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
                params.put("token", sharedPreferences.getString("token", "noval"));
                // The server identifies the listing by its id, taken from the row at position.
                params.put("auto_id", motoList.get(position).getId());
                return params;
            }
        };

        API.setDefaultPolicy(volleyMultipartRequest);
        VolleySingleton.getInstance(getContext()).addToRequestQueue(volleyMultipartRequest);
    }

    @Override
    public void onActivate(int position) {
        // Passes this fragment as the refresh listener, together with the token and the listing
        // id.
        new ActivateDeactivateHelper().activateTech(MyMotoFragment.this,
                sharedPreferences.getString("token", "noval"), motoList.get(position).getId());
    }

    @Override
    public void onDeactivate(int position) {
        new ActivateDeactivateHelper().deactivateTech(MyMotoFragment.this,
                sharedPreferences.getString("token", "noval"), motoList.get(position).getId());
    }

    @Override
    public void onRefresh() {
        getMoto();
    }
}
