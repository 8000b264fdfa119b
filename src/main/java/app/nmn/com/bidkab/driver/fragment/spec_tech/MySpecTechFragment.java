/*
 * Lists the driver's own "special_autos" entries and lets each be deleted, activated or
 * deactivated from the adapter's popup menu. getSpecTech posts to api/v2/auto/my with type and
 * token in the query string. On a "200" reply it turns the result array into a fresh list and a
 * fresh adapter. Swipe-to-refresh and the ActivateDeactivateHelper refresh callback both call
 * getSpecTech again. Delete posts the item's auto_id and, once the server confirms, removes it
 * from the local list.
 */
package app.nmn.com.bidkab.driver.fragment.spec_tech;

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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySpecTechFragment extends Fragment implements MyMotoAdapter.OnPopupMenuClickedListener, ActivateDeactivateHelper.OnRefreshListener {

    private SharedPreferences sharedPreferences;
    private RecyclerView recyclerView;
    /**
     * Replaced as a whole on each successful fetch and null until the first one; the menu
     * callbacks that index it come from the adapter, which is only created after the list is
     * assigned.
     */
    private List<NewOrder> specTechList;
    /**
     * Recreated on every fetch and bound to the current specTechList, so onDelete's notify reaches
     * the adapter showing that list.
     */
    private MyMotoAdapter mySpecTechAdapter;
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

        init(view);

        // init must come first because both fetch callbacks call swipeRefreshLayout.setRefreshing.
        getSpecTech();

        viewsListeners();

    }

    private void getSpecTech() {
        // Type and token travel in the query string; the request below overrides no getParams, so
        // its body carries no fields.
        String url = String.format(API.HOST + "api/v2/auto/my?type=%s&token=%s", "special_autos",
                sharedPreferences.getString("token", "noval"));

        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST,
                url, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                String result = new String(response.data);
                try {
                    JSONObject object = new JSONObject(result);
                    String statusCode = object.getString("statusCode ");
                    if (statusCode.equals("200")) {
                        JSONArray array = object.getJSONArray("result");
                        Type type = new TypeToken<ArrayList<NewOrder>>() {
                        }.getType();
                        // The TypeToken keeps the ArrayList<NewOrder> element type at runtime,
                        // which a plain class literal would lose to erasure, so Gson builds
                        // NewOrder objects.
                        specTechList = new Gson().fromJson(array.toString(), type);
                        // A new adapter replaces the old one instead of notifying it; this
                        // fragment receives its popup menu clicks.
                        mySpecTechAdapter = new MyMotoAdapter(specTechList, MySpecTechFragment.this);
                        recyclerView.setAdapter(mySpecTechAdapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Stops the spinner after a "200" reply, any other status, or a parse failure
                // alike; the error listener does the same for network failures.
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

    private void viewsListeners() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getSpecTech();
            }
        });
    }

    private void init(View view) {
        recyclerView = view.findViewById(R.id.recycler_my_moto);
        swipeRefreshLayout = view.findViewById(R.id.swipe_my_moto);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void onDelete(final int position) {
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST,
                API.HOST + "api/v2/auto/remove", new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                String result = new String(response.data);
                String statusCode;
                try {
                    JSONObject object = new JSONObject(result);
                    statusCode = object.getString("statusCode ");
                    if (statusCode.equals("200")){
                        // The item is removed locally only after the server confirms. The same
                        // position chose the auto_id sent, so the removed row is the one deleted
                        // on the server.
                        specTechList.remove(position);
                        mySpecTechAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", sharedPreferences.getString("token", "noval"));
                // The id is looked up when the request builds its params.
                params.put("auto_id", specTechList.get(position).getId());
                return params;
            }
        };

        API.setDefaultPolicy(volleyMultipartRequest);
        VolleySingleton.getInstance(getContext()).addToRequestQueue(volleyMultipartRequest);

    }

    @Override
    public void onActivate(int position) {
        // Passes this fragment as the helper's OnRefreshListener, whose onRefresh below reloads
        // the list; the token falls back to "noval" as in the other requests.
        new ActivateDeactivateHelper().activateTech(MySpecTechFragment.this,
                sharedPreferences.getString("token", "noval"), specTechList.get(position).getId());
    }

    @Override
    public void onDeactivate(int position) {
        new ActivateDeactivateHelper().deactivateTech(MySpecTechFragment.this,
                sharedPreferences.getString("token", "noval"), specTechList.get(position).getId());
    }

    @Override
    public void onRefresh() {
        // A full reload that replaces both the list and the adapter.
        getSpecTech();
    }
}
