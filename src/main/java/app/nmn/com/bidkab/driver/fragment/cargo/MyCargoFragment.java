/*
 * Lists the driver's own cargo vehicle entries and handles the delete, activate and deactivate
 * actions from each row's popup menu. getCargo fetches the list and, on success, replaces both
 * cargoList and the adapter. Pull-to-refresh and the helper's onRefresh callback both call
 * getCargo again. Delete posts a removal and, on success, drops the row from the local list.
 * Activate and deactivate pass this fragment, the stored token and the row's id to
 * ActivateDeactivateHelper.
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

public class MyCargoFragment extends Fragment implements MyMotoAdapter.OnPopupMenuClickedListener, ActivateDeactivateHelper.OnRefreshListener {

    private SharedPreferences sharedPreferences;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private MyMotoAdapter myCargoAdapter;
    /**
     * Stays null until the first successful getCargo, which assigns a new list each time; every
     * popup callback uses its position as an index into whichever list is current.
     */
    private List<NewOrder> cargoList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = getActivity().getSharedPreferences("ARZANTAKSI", Context.MODE_PRIVATE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_moto,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
        getCargo();
        viewsListeners();
    }

    private void getCargo() {
        // The type and token go in the query string, for example
        // "...auto/my?type=cargo_autos&token=" followed by the stored token, or "noval" when none
        // is stored.
        String url = String.format(API.HOST + "api/v2/auto/my?type=%s&token=%s","cargo_autos",sharedPreferences.getString("token","noval"));
        VolleyMultipartRequest request = new VolleyMultipartRequest(Request.Method.POST, url, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                String rawResponse = new String(response.data);
                try {
                    JSONObject jsonObject = new JSONObject(rawResponse);
                    if (jsonObject.getString("statusCode ").equals("200")) {
                        // Here "result" is read directly as an array of entries.
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        // The TypeToken keeps the generic ArrayList<NewOrder> type, so Gson maps
                        // the whole array in one call.
                        Type listType = new TypeToken<ArrayList<NewOrder>>(){}.getType();
                        cargoList = new Gson().fromJson(jsonArray.toString(), listType);
                        // A fresh adapter is created for each load instead of notifying the old
                        // one, so row positions always refer to the newest cargoList.
                        myCargoAdapter = new MyMotoAdapter(cargoList, MyCargoFragment.this);
                        recyclerView.setAdapter(myCargoAdapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after both a matching and a non-matching status and after a caught
                // JSONException; the error listener stops the spinner too.
                swipeRefreshLayout.setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        API.setDefaultPolicy(request);
        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
    }

    private void init(View view) {
        recyclerView = view.findViewById(R.id.recycler_my_moto);
        swipeRefreshLayout = view.findViewById(R.id.swipe_my_moto);

        // No adapter is set here, so the list stays empty until the first successful getCargo.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    private void viewsListeners() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getCargo();
            }
        });
    }

    @Override
    public void onDelete(int position) {
        // position is read again both in getParams and in the success callback, each time against
        // whatever cargoList holds at that moment.
        VolleyMultipartRequest request = new VolleyMultipartRequest(Request.Method.POST, API.HOST + "api/v2/auto/remove", new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                String rawResponse = new String(response.data);
                try {
                    JSONObject jsonObject = new JSONObject(rawResponse);
                    if (jsonObject.getString("statusCode ").equals("200")) {
                        // The row is removed locally on success instead of reloading, and the
                        // adapter is then told to redraw.
                        cargoList.remove(position);
                        myCargoAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // A failed removal leaves the row in place and shows nothing to the user.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", sharedPreferences.getString("token", "noval"));
                // The server identifies the entry to remove by the row's id, sent together with
                // the stored token.
                params.put("auto_id", cargoList.get(position).getId());
                return params;
            }
        };
        API.setDefaultPolicy(request);
        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
    }

    @Override
    public void onActivate(int position) {
        // The helper receives this fragment as its refresh listener, along with the token and the
        // row's id.
        new ActivateDeactivateHelper().activateTech(MyCargoFragment.this,sharedPreferences.getString("token","noval"),cargoList.get(position).getId());
    }

    @Override
    public void onDeactivate(int position) {
        new ActivateDeactivateHelper().deactivateTech(MyCargoFragment.this,sharedPreferences.getString("token","noval"),cargoList.get(position).getId());
    }

    @Override
    public void onRefresh() {
        getCargo();
    }
}
