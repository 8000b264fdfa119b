/*
 * Shows the user's friends both as a list and as markers on a map, inside the layout inherited
 * from MainClientActivity. onCreate builds the map and the list, then getFriends posts the token
 * and refills the shared friendList from the JSON reply; the adapter and the map markers are both
 * rebuilt from that one list. The map loads asynchronously and the network reply can arrive before
 * or after it, so friendMarkersInit is called from both onMapReady and the response handler, and
 * it does nothing until the map exists. Tapping a row zooms to that friend; removing one posts a
 * delete request and drops the row only after a 200 reply.
 */
package app.nmn.com.bidkab.client.activity.friend;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.client.activity.MainClientActivity;
import app.nmn.com.bidkab.client.adapter.FriendLocationAdapter;
import app.nmn.com.bidkab.client.bean.Friend;
import app.nmn.com.bidkab.common.constantas.API;
import app.nmn.com.bidkab.helper.VolleyMultipartRequest;
import app.nmn.com.bidkab.helper.VolleySingleton;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the adapter's item listener and as its own map callback. The context and
 * sharedPreferences used here are fields of MainClientActivity.
 */
public class FriendLocationActivity extends MainClientActivity implements FriendLocationAdapter.OnItemClickListener, OnMapReadyCallback {
    private RecyclerView recyclerView;
    private MapView mapView;
    private GoogleMap mGoogleMap;
    /**
     * This single list is shared by reference with the adapter, the marker loop and the delete
     * request, so it must be changed in place with clear, add and remove, never replaced.
     */
    private List<Friend> friendList = new ArrayList<>();
    private FriendLocationAdapter friendLocationAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        toolbarTitleDataInit();
        viewsInit(savedInstanceState);
        getFriends();
    }

    private void viewsInit(Bundle savedInstanceState) {
        FrameLayout frameLayout = findViewById(R.id.frame_layout_app_bar_main);
        // Inflating with frameLayout as the root attaches the content to the parent's frame and
        // returns that root, which is why the child views are looked up through contentLayout.
        FrameLayout contentLayout = (FrameLayout) getLayoutInflater().inflate(R.layout.activity_friend_location, frameLayout);
        mapView = contentLayout.findViewById(R.id.map_view_friend_location_activity);
        // MapView needs its lifecycle calls passed on: onCreate gets the saved state, and onResume
        // is called at once so the map can render before getMapAsync delivers it.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        mapView.getMapAsync(this);

        recyclerView = contentLayout.findViewById(R.id.recycler_view_friend_location_activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        friendLocationAdapter = new FriendLocationAdapter(friendList, this);
        recyclerView.setAdapter(friendLocationAdapter);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        friendMarkersInit();
    }

    private void friendMarkersInit() {
        // mGoogleMap is null until onMapReady runs, and onMapReady calls this method again, so
        // markers are not lost when the friends load first.
        if (mGoogleMap == null) return;
        // Clearing first keeps exactly one marker per friend after each reload or removal.
        mGoogleMap.clear();
        for (Friend friend : friendList) {
            mGoogleMap.addMarker(new MarkerOptions().position(friend.getLocation()).title(friend.getName()));
        }
    }

    private void getFriends() {
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, API.MYFRIENDS, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(response.data));
                    if (jsonObject.getString("statusCode ").equals("200")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        // The list is cleared only after a 200 status, so a failed or non-200
                        // reply leaves the previous list and markers in place.
                        friendList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            Friend friend = new Friend();
                            friend.setId(object.getString("id"));
                            // The display name is the surname, a space, then the name; surname "A"
                            // and name "B" give "A B".
                            friend.setName(object.getString("surname") + " " + object.getString("name"));
                            friend.setPhone("+" + object.getString("phone"));
                            // An avatar value other than API.NOIMAGE gets API.HOST put in front of
                            // it; the NOIMAGE value is stored unchanged.
                            if (!object.getString("avatar").equals(API.NOIMAGE))
                                friend.setImage(API.HOST + object.getString("avatar"));
                            else friend.setImage(object.getString("avatar"));
                            // A missing or non-numeric lat or lon throws JSONException, which
                            // abandons the remaining entries and skips the refresh below.
                            friend.setLocation(new LatLng(object.getDouble("lat"), object.getDouble("lon")));
                            friendList.add(friend);
                        }
                        friendLocationAdapter.notifyDataSetChanged();
                        friendMarkersInit();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Network errors do nothing, so the list stays as it was.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", sharedPreferences.getString("token", "noval"));
                return params;
            }
        };
        API.setDefaultPolicy(multipartRequest);
        VolleySingleton.getInstance(this).addToRequestQueue(multipartRequest);
    }

    @Override
    public void onItemClicked(int pos) {
        if (mGoogleMap != null) {
            // Zoom level 15 centres the camera on the tapped friend's stored coordinates.
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(friendList.get(pos).getLocation(), 15));
        }
    }

    @Override
    public void onItemRemove(final int pos) {
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, API.DELETE_FRIEND, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                try {
                    if (new JSONObject(new String(response.data)).getString("statusCode ").equals("200")) {
                        // The row is removed locally only after the server returns 200; any other
                        // reply keeps it.
                        friendList.remove(pos);
                        friendLocationAdapter.notifyDataSetChanged();
                        friendMarkersInit();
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
                // getParams runs when Volley builds the request body and reads the friend's id
                // from the list at that moment.
                params.put("user_id", friendList.get(pos).getId());
                return params;
            }
        };
        API.setDefaultPolicy(multipartRequest);
        VolleySingleton.getInstance(this).addToRequestQueue(multipartRequest);
    }
}
