/*
 * Shows the driver's friends both as map markers and as a list, fetched from API.MYFRIENDS every
 * time the screen resumes. A single method, sendRequest, handles both fetching and deleting: a
 * null friendId means fetch, and a non-null one is sent as user_id to API.DELETE_FRIEND, followed
 * by a refetch on success. The map arrives asynchronously, so showMarkers is called from
 * onMapReady and after each fetch, and it does nothing until the map exists. Tapping a row zooms
 * to that friend, and the menu opens AddFriendActivity.
 */
package app.nmn.com.bidkab.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.client.activity.friend.AddFriendActivity;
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

public class FriendLocationDriverActivity extends MainDriverActivity implements FriendLocationAdapter.OnItemClickListener, OnMapReadyCallback {

    private GoogleMap mGoogleMap;
    private FriendLocationAdapter friendLocationAdapter;
    /**
     * Shared by the adapter and the map; it is cleared and refilled in place, so the adapter keeps
     * the same list object.
     */
    private List<Friend> friendList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        toolbarTitleDataInit();

        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frame_layout_app_bar_main_driver);
        FrameLayout view = (FrameLayout) getLayoutInflater().inflate(R.layout.activity_friend_location_driver, frameLayout);
        MapView mapView = (MapView) view.findViewById(R.id.map_view_friend_location_driver_activity);
        // MapView needs its lifecycle calls forwarded; onCreate and onResume are called once here,
        // before the map is requested.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        mapView.getMapAsync(this);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_friend_location_driver_activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        friendLocationAdapter = new FriendLocationAdapter(friendList, this);
        recyclerView.setAdapter(friendLocationAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on each resume picks up friends added in AddFriendActivity once the user
        // comes back.
        getFriends();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_friend_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.add_friend) {
            startActivity(new Intent(this, AddFriendActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        showMarkers();
    }

    private void showMarkers() {
        if (mGoogleMap == null) return;
        // Clearing first stops markers piling up across refetches; with an empty list the map ends
        // up blank.
        mGoogleMap.clear();
        for (Friend friend : friendList) {
            mGoogleMap.addMarker(new MarkerOptions().position(friend.getLocation()).title(friend.getName()));
        }
    }

    @Override
    public void onItemClicked(int pos) {
        if (mGoogleMap != null) {
            // Zooms to level 15; pos must be a valid index into friendList.
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(friendList.get(pos).getLocation(), 15));
        }
    }

    @Override
    public void onItemRemove(final int pos) {
        // The row stays until the server confirms; on success the list is refetched rather than
        // edited locally.
        sendRequest(API.DELETE_FRIEND, friendList.get(pos).getId());
    }

    private void getFriends() {
        sendRequest(API.MYFRIENDS, null);
    }

    private void sendRequest(final String url, final String friendId) {
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, url,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        try {
                            JSONObject jsonObject = new JSONObject(new String(response.data));
                            // Any non-200 status leaves the current list and markers as they are.
                            if (!jsonObject.getString("statusCode ").equals("200")) return;
                            if (friendId != null) {
                                getFriends();
                                return;
                            }
                            // Cleared only once a fetch has succeeded, so a failed fetch keeps the
                            // previous entries on screen.
                            friendList.clear();
                            JSONArray array = jsonObject.getJSONArray("result");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject json = array.getJSONObject(i);
                                Friend friend = new Friend();
                                // The display name puts surname first, so surname "A" and name "B"
                                // become "A B"; the phone gets a leading "+".
                                friend.setName(json.getString("surname") + " " + json.getString("name"));
                                friend.setPhone("+" + json.getString("phone"));
                                // An avatar equal to API.NOIMAGE is kept as it is; any other value
                                // is prefixed with API.HOST.
                                friend.setImage(json.getString("avatar").equals(API.NOIMAGE) ? json.getString("avatar") : API.HOST + json.getString("avatar"));
                                friend.setId(json.getString("id"));
                                // The server's longitude key is lon; any missing key throws, and
                                // the remaining entries are not parsed.
                                friend.setLocation(new LatLng(json.getDouble("lat"), json.getDouble("lon")));
                                friendList.add(friend);
                            }
                            friendLocationAdapter.notifyDataSetChanged();
                            showMarkers();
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
                // The token falls back to a fixed default string if none is stored, and user_id is
                // added only for deletion.
                params.put("token", sharedPreferences.getString("token", "noval"));
                if (friendId != null) {
                    params.put("user_id", friendId);
                }
                return params;
            }
        };

        API.setDefaultPolicy(multipartRequest);
        VolleySingleton.getInstance(this).addToRequestQueue(multipartRequest);
    }
}
