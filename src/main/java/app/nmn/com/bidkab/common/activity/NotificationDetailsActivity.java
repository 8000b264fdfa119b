/*
 * Shows one notification fetched from the server by the "id" extra of the launching intent.
 * onCreate binds the toolbar and views first. getNotification then queues a GET on the app-wide
 * Volley queue, parses the reply into the notificationBean field and only then calls dataInit,
 * which copies the bean into the views. Leaving by the toolbar up arrow or the back key finishes
 * this screen and opens the client or driver notification list, chosen by the "role" stored in
 * preferences.
 */
package app.nmn.com.bidkab.common.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.client.activity.NotificationClientActivity;
import app.nmn.com.bidkab.common.bean.NotificationBean;
import app.nmn.com.bidkab.common.constantas.API;
import app.nmn.com.bidkab.driver.activity.NotificationDriverActivity;
import app.nmn.com.bidkab.helper.VolleyMultipartRequest;
import app.nmn.com.bidkab.helper.VolleySingleton;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationDetailsActivity extends AppCompatActivity {

    private TextView titleView;
    private TextView textView;
    private ImageView imageView;

    private SharedPreferences sharedPreferences;
    /**
     * Carries the parsed fields from the network callback to dataInit; one instance lives for the
     * whole activity.
     */
    private NotificationBean notificationBean = new NotificationBean();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_details);

        // In this class the preferences are read only for the "role" key used when leaving the
        // screen.
        sharedPreferences = getSharedPreferences("ARZANTAKSI", MODE_PRIVATE);
        viewsInit();


        // With no extras no request is sent and the views keep their layout defaults; with extras
        // but no "id", getString returns null and the URL ends in the text "null".
        if (getIntent().getExtras() != null) {

            getNotification(getIntent().getExtras().getString("id"));
        }

    }

    private void getNotification(String id) {

        // The id is appended to the path as is, e.g. id "15" gives API.HOST +
        // "api/notification/15"; the reply arrives as raw bytes in a NetworkResponse.
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.GET,  API.HOST + "api/notification/" + id,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        String res = new String(response.data);

                        Log.i("RESSS", res);

                        try {

                            // Any missing key throws JSONException, which skips dataInit and
                            // leaves the views unfilled.
                            JSONObject jsonObject = new JSONObject(res).getJSONObject("result");
                            // Drops the last 9 characters of created_at, so a 19-character value
                            // keeps its first 10; a value shorter than 9 characters throws
                            // StringIndexOutOfBoundsException, which this catch does not handle.
                            notificationBean.setDate(jsonObject.getString("created_at").
                                    substring(0, jsonObject.getString("created_at").length() - 9));
                            notificationBean.setText(jsonObject.getString("text"));
                            notificationBean.setTitle(jsonObject.getString("title"));
                            // The server gives a path, so API.HOST is prefixed to hand Glide a
                            // full URL.
                            notificationBean.setImage(API.HOST + jsonObject.getString("image"));

                            dataInit();
                        }  catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request is only logged; the screen stays with its empty views.
                        error.printStackTrace();

                    }
                }
        );

        // The request gets API's default policy before it is queued on the shared VolleySingleton
        // queue.
        API.setDefaultPolicy(volleyMultipartRequest);
        VolleySingleton.getInstance(NotificationDetailsActivity.this).addToRequestQueue(volleyMultipartRequest);

    }

    /**
     * Called from the Volley response listener, so the bean is already filled when the views are
     * set.
     */
    private void dataInit() {

        this.titleView.setText(notificationBean.getTitle());
        this.textView.setText(notificationBean.getText());
        Glide.with(this)
                .load(notificationBean.getImage())
                .into(this.imageView);


    }

    private void viewsInit() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_notification_details_activity);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        titleView = (TextView) findViewById(R.id.title_notification_details_activity);
        textView = (TextView) findViewById(R.id.text_notification_details_activity);
        imageView = (ImageView) findViewById(R.id.image_notification_details_activity);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home (up) item is handled; every item still reaches super.
        if (item.getItemId() == android.R.id.home){


            // Finishing first drops this screen from the back stack, so going back from the list
            // does not return here.
            finish();
            // Role "client", or no role at all (the "noval" default), opens the client list; any
            // other stored value opens the driver list.
            startActivity((sharedPreferences.getString("role", "noval").equals("client")
                    || sharedPreferences.getString("role", "noval").equals("noval"))
                    ? new Intent(NotificationDetailsActivity.this, NotificationClientActivity.class)
                    : new Intent(NotificationDetailsActivity.this, NotificationDriverActivity.class));

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // Same routing as the up arrow; super.onBackPressed is not called, so the list is always
        // opened instead of plain back navigation.
        finish();
        startActivity((sharedPreferences.getString("role", "noval").equals("client")
                || sharedPreferences.getString("role", "noval").equals("noval"))
                ? new Intent(NotificationDetailsActivity.this, NotificationClientActivity.class)
                : new Intent(NotificationDetailsActivity.this, NotificationDriverActivity.class));
    }

}
