/*
 * Shows the client's notifications: onCreate sets the toolbar title and list, registers item taps,
 * then fetches the notifications from the server. The network callback parses each entry of the
 * result array into a NotificationBean appended to notificationBeanList. Only then does it create
 * the adapter over that same list, so a tap position indexes straight into it. A tap closes this
 * screen and opens the details screen with the chosen item's id.
 */
package app.nmn.com.bidkab.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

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

public class NotificationClientActivity extends MainClientActivity {
	private RecyclerView recyclerView;
	/**
	 * Shared by the tap handler and the adapter. It is only appended to and never cleared, so it
	 * holds one copy of each entry only because getNotifications runs once per onCreate.
	 */
	private List<NotificationBean> notificationBeanList = new ArrayList<>();
	private NotificationAdapter notificationAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		toolbarTitleDataInit();
		viewsInit();
		viewsOnClick();
		getNotifications();
	}

	private void viewsOnClick() {
		recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, recyclerView, new RecyclerTouchListener.ClickListener() {
			@Override
			public void onClick(View view, int position) {
				// finish() ends this list before the details screen starts, so the details screen
				// takes its place rather than opening above it.
				finish();
				Intent intent = new Intent(NotificationClientActivity.this, NotificationDetailsActivity.class);
				intent.putExtra("id", notificationBeanList.get(position).getId());
				startActivity(intent);
			}

			@Override
			public void onLongClick(View view, int position) {
			}
		}));
	}

	private void viewsInit() {
		final ImageView img = findViewById(R.id.image_toolbar_app_bar_main);
		final TextView textView = findViewById(R.id.toolbar_title_app_bar_main);
		img.setVisibility(View.GONE);
		textView.setVisibility(View.VISIBLE);
		textView.setText(getString(R.string.notification));
		FrameLayout frameLayout = findViewById(R.id.frame_layout_app_bar_main);
		FrameLayout contentLayout = (FrameLayout) getLayoutInflater().inflate(R.layout.activity_notification, frameLayout);

		recyclerView = contentLayout.findViewById(R.id.recycler_view_notification_activity);
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(layoutManager);
	}

	private void getNotifications(){
		VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.GET, API.HOST + "api/notifications",
				new Response.Listener<NetworkResponse>() {
					@Override
					public void onResponse(NetworkResponse response) {
						// Volley delivers this callback on the main thread, so the recycler can be
						// updated here directly. The body bytes are decoded with the platform
						// default charset.
						String resultResponse = new String(response.data);
						try {
							JSONObject jsonObject = new JSONObject(resultResponse);
							JSONArray jsonArray = jsonObject.getJSONArray("result");
							for (int index = 0; index < jsonArray.length(); index++) {
								JSONObject object = jsonArray.getJSONObject(index);
								NotificationBean notificationBean = new NotificationBean();
								notificationBean.setId(object.getString("id"));
								// strip the trailing time part of the timestamp
								notificationBean.setDate(object.getString("created_at").substring(0, object.getString("created_at").length() - 9));
								notificationBean.setText(object.getString("text"));
								notificationBean.setTitle(object.getString("title"));
								// The image value is prefixed with API.HOST to form the address
								// that the adapter receives.
								notificationBean.setImage(API.HOST + object.getString("image"));
								notificationBeanList.add(notificationBean);
							}
							// The adapter is built only after the loop finishes. A JSONException
							// on any entry therefore leaves the recycler with no adapter, even
							// though earlier entries were already added to the list.
							notificationAdapter = new NotificationAdapter(notificationBeanList, NotificationClientActivity.this);
							recyclerView.setAdapter(notificationAdapter);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Failures are only printed, so the list stays empty and no adapter is
						// set.
						error.printStackTrace();
					}
				});
		API.setDefaultPolicy(volleyMultipartRequest);
		VolleySingleton.getInstance(this).addToRequestQueue(volleyMultipartRequest);
	}
}
