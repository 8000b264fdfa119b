/*
 * Lists notifications fetched from the server and opens a detail screen for the one tapped.
 * getNotifications sends one GET request from onCreate; on a response it turns each entry of the
 * "result" array into a NotificationBean, appends it to notificationBeanList and then sets a new
 * adapter over that list. The click listener reads the same list by position, so the list order
 * must match the adapter's rows. A request or parse error is only logged, and no adapter is set.
 */
package app.nmn.com.bidkab.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.common.activity.NotificationDetailsActivity;
import app.nmn.com.bidkab.common.adapter.NotificationAdapter;
import app.nmn.com.bidkab.common.bean.NotificationBean;
import app.nmn.com.bidkab.common.constantas.API;
import app.nmn.com.bidkab.helper.RecyclerTouchListener;
import app.nmn.com.bidkab.helper.VolleyMultipartRequest;
import app.nmn.com.bidkab.helper.VolleySingleton;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationDriverActivity extends MainDriverActivity {

    private RecyclerView recyclerView;
    private NotificationAdapter notificationAdapter;

    /**
     * Filled only by the response handler; a list index equals the row position the click listener
     * receives.
     */
    private List<NotificationBean> notificationBeanList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        toolbarTitleDataInit();
        viewsInit();
        viewsOnClick();

        // Runs after viewsInit because the response handler sets the adapter on recyclerView.
        getNotifications();
    }

    private void viewsOnClick() {
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                Intent intent = new Intent(NotificationDriverActivity.this, NotificationDetailsActivity.class);
                // Only the notification's id is passed to the detail screen.
                intent.putExtra("id", notificationBeanList.get(position).getId());
                startActivity(intent);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    private void viewsInit() {
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frame_layout_app_bar_main_driver);

        LayoutInflater layoutInflater = getLayoutInflater();
        FrameLayout view = (FrameLayout) layoutInflater.inflate(R.layout.activity_notification, frameLayout);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_notification_activity);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Fixed size lets RecyclerView skip re-measuring itself when the adapter content changes.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void getNotifications() {
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.GET, API.HOST + "api/notifications",
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        String resultResponse = new String(response.data);
                        try {
                            JSONObject jsonObject = new JSONObject(resultResponse);
                            JSONArray jsonArray = jsonObject.getJSONArray("result");
                            // jsonObject is reused for each array element, since the outer
                            // response object is no longer needed once "result" has been read.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject = jsonArray.getJSONObject(i);
                                NotificationBean notificationBean = new NotificationBean();
                                notificationBean.setId(jsonObject.getString("id"));
                                // Drops the last 9 characters of created_at: a 19-character value
                                // keeps its first 10 characters.
                                notificationBean.setDate(jsonObject.getString("created_at").substring(0, jsonObject.getString("created_at").length() - 9));
                                notificationBean.setText(jsonObject.getString("text"));
                                notificationBean.setTitle(jsonObject.getString("title"));
                                // The image field is treated as a path relative to API.HOST.
                                notificationBean.setImage(API.HOST + jsonObject.getString("image"));
                                notificationBeanList.add(notificationBean);
                            }
                            // The adapter is created only after the whole array has parsed; a
                            // JSONException inside the loop skips this, so no rows are shown.
                            notificationAdapter = new NotificationAdapter(notificationBeanList, NotificationDriverActivity.this);
                            recyclerView.setAdapter(notificationAdapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                });

        API.setDefaultPolicy(multipartRequest);
        VolleySingleton.getInstance(this).addToRequestQueue(multipartRequest);
    }
}
