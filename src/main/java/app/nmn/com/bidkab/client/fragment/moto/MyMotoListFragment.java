/*
 * Loads the signed-in user's own orders of one type from the server and lists them, and deletes an
 * order when the adapter's popup menu reports it. getHistoryList runs once the view exists and
 * POSTs to a URL built from the type and the stored token. On a "200" status it replaces orderList
 * with the parsed result and installs a new adapter from adapter(). Subclasses change the type in
 * their constructor and override adapter() to supply their own list adapter over the same
 * orderList.
 */
package app.nmn.com.bidkab.client.fragment.moto;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.client.adapter.MyMotoListAdapter;
import app.nmn.com.bidkab.client.bean.NewOrder;
import app.nmn.com.bidkab.common.constantas.API;
import app.nmn.com.bidkab.common.constantas.CONST;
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

public class MyMotoListFragment extends Fragment implements MyMotoListAdapter.OnPopupMenuClickedListener {
    private RecyclerView recyclerView;
    private RecyclerView.Adapter listAdapter;
    /**
     * A successful fetch replaces this list outright, which is why a new adapter is built after
     * each fetch instead of the old one being notified.
     */
    protected List<NewOrder> orderList = new ArrayList<>();
    /**
     * Filled into the list URL. Subclass constructors set it before onViewCreated builds that URL.
     */
    protected String type = CONST.MOTO;
    private SharedPreferences sharedPreferences;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return getLayoutInflater().inflate(R.layout.fragment_order_history_between_city, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loaded here, before getHistoryList reads the token to build the URL. onDelete's request
        // also depends on it having been set.
        sharedPreferences = getActivity().getSharedPreferences("ARZANTAKSI", Context.MODE_PRIVATE);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_order_history_between_city);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        getHistoryList();
    }

    private void getHistoryList() {
        // API.MY_LIST is filled with the type first and the token second. A missing token becomes
        // "noval".
        String url = String.format(API.MY_LIST, type, sharedPreferences.getString("token", "noval"));
        VolleyMultipartRequest getHistoryList = new VolleyMultipartRequest(Request.Method.POST, url, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(response.data));
                    if (jsonObject.getString("statusCode ").equals("200")) {
                        // Assigning a new list leaves any earlier adapter holding the old list, so
                        // the next line builds a fresh adapter around the new one.
                        orderList = new Gson().fromJson(jsonObject.getJSONArray("result").toString(), new TypeToken<ArrayList<NewOrder>>() {
                        }.getType());
                        // listAdapter stays null until the first successful fetch. Rows, and
                        // therefore onDelete calls, only exist after that point.
                        listAdapter = adapter();
                        recyclerView.setAdapter(listAdapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // A failed fetch leaves the list as it was and shows no message.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        API.setDefaultPolicy(getHistoryList);
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(getHistoryList);
    }

    @Override
    public void onDelete(final int position) {
        // position is the row index at the time of the menu tap. It is used both to read the order
        // id for the request and to remove the row once the server answers.
        VolleyMultipartRequest deleteRequest = new VolleyMultipartRequest(Request.Method.POST, API.DELETE_ORDER, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                try {
                    if (new JSONObject(new String(response.data)).getString("statusCode ").equals("200")) {
                        // The row is removed only on a "200" answer, so a failed delete leaves it
                        // on screen.
                        orderList.remove(position);
                        listAdapter.notifyDataSetChanged();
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
                // Reads the order at position when the parameters are built, so position must
                // still be valid at that moment.
                params.put("order_id", orderList.get(position).getId());
                return params;
            }
        };
        API.setDefaultPolicy(deleteRequest);
        VolleySingleton.getInstance(getContext()).addToRequestQueue(deleteRequest);
    }

    /**
     * Hook for subclasses. It is called only after orderList has been replaced by a fetch, so the
     * adapter it returns wraps the current list.
     */
    protected RecyclerView.Adapter adapter() {
        return new MyMotoListAdapter(orderList, this);
    }
}
