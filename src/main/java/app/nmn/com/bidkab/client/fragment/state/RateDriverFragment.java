/*
 * Shows the driver of a finished order and lets the client rate them, add a comment, call them or
 * leave the screen. onCreateView looks up the views, fills them from the public order field and
 * attaches the listeners. The send button posts a multipart form to "api/feedback/create", using
 * the chosen star value and the token from the host activity's shared preferences. After a "200"
 * status, or on the close button, the host OrderClientActivity is finished and
 * ContentClientActivity is started. The order and orderClientActivity fields must be set before
 * the view is created, because every step dereferences them.
 */
package app.nmn.com.bidkab.client.fragment.state;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.client.activity.ContentClientActivity;
import app.nmn.com.bidkab.client.activity.OrderClientActivity;
import app.nmn.com.bidkab.client.bean.Order;
import app.nmn.com.bidkab.common.constantas.API;
import app.nmn.com.bidkab.helper.VolleyMultipartRequest;
import app.nmn.com.bidkab.helper.VolleySingleton;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.hedgehog.ratingbar.RatingBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RateDriverFragment extends Fragment {

    private RelativeLayout rateDriverFragment;
    private Button sendBtn, closeBtn;
    private TextView nameView, ratingCountView, carView, carNumberView;
    private EditText descView;
    private ImageView imageView, phoneView;
    private RatingBar ratingBar, sendRatingBar;

    /**
     * The caller assigns these directly before the fragment's view is created; dataInit, the
     * listeners and sendFeedBack read them without null checks.
     */
    public Order order;
    public OrderClientActivity orderClientActivity;

    /**
     * Star value from sendRatingBar, kept by its change listener; it stays 0 until the user picks
     * a rating, and 0 blocks sending.
     */
    private float ratingCount = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // viewsInit must run before dataInit and viewsOnClick, since both use the view fields it
        // assigns.
        rateDriverFragment= (RelativeLayout) getLayoutInflater().inflate(R.layout.fragment_rate_driver,container,false);
        viewsInit();
        dataInit();
        viewsOnClick();
        return rateDriverFragment;

    }

    private void dataInit() {
        // The driver's name is built as surname, name and last name joined by spaces, for example
        // "Ivanov Ivan Ivanovich".
        nameView.setText(order.getCurrentDriver().getSurname()+" "+order.getCurrentDriver().getName()+" "+order.getCurrentDriver().getLastname());
        ratingCountView.setText("("+order.getCurrentDriver().getRating()+")");
        carView.setText(order.getCurrentDriver().getCar().getMark()+" "+order.getCurrentDriver().getCar().getModel());
        carNumberView.setText(order.getCurrentDriver().getCar().getNumber());
        // The driver's existing rating goes into ratingBar; the user's new rating is taken from
        // the separate sendRatingBar.
        ratingBar.setStar((float) order.getCurrentDriver().getRating());
        // The image path from the order is appended to API.HOST to form the URL, and Glide crops
        // the loaded picture to a circle.
        Glide.with(orderClientActivity).load(API.HOST+order.getCurrentDriver().getImage()).apply(new RequestOptions().circleCrop()).into(imageView);

    }

    private void viewsOnClick() {
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A rating of exactly 0 means no star was chosen, so a toast is shown and nothing
                // is sent.
                if (ratingCount!=0)
                {
                    sendFeedBack();
                }
                else {
                    Toast.makeText(orderClientActivity, getString(R.string.no_rating), Toast.LENGTH_SHORT).show();
                }
            }
        });
        phoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still has
                // to place the call.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel: +"+order.getCurrentDriver().getPhone())));
            }
        });
        sendRatingBar.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float ratingCount) {
                // The listener parameter has the same name as the field, so the field is reached
                // through RateDriverFragment.this.
                RateDriverFragment.this.ratingCount=ratingCount;
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same exit as a successful send: close the order screen and open
                // ContentClientActivity.
                orderClientActivity.finish();
                Intent i=new Intent(orderClientActivity, ContentClientActivity.class);
                startActivity(i);
            }
        });
    }

    private void viewsInit()
    {
        sendBtn=rateDriverFragment.findViewById(R.id.send_btn_rate_driver_fragment);
        nameView=rateDriverFragment.findViewById(R.id.name_rate_driver_fragment);
        ratingCountView=rateDriverFragment.findViewById(R.id.rating_count_rate_driver_fragment);
        carView=rateDriverFragment.findViewById(R.id.car_rate_driver_fragment);
        carNumberView=rateDriverFragment.findViewById(R.id.car_name_rate_driver_fragment);
        descView=rateDriverFragment.findViewById(R.id.desc_rate_driver_fragment);
        imageView=rateDriverFragment.findViewById(R.id.image_rate_driver_fragment);
        phoneView=rateDriverFragment.findViewById(R.id.phone_rate_driver_fragment);
        ratingBar=rateDriverFragment.findViewById(R.id.rating_rate_driver_fragment);
        sendRatingBar=rateDriverFragment.findViewById(R.id.rating_send_rate_driver_fragment);
        closeBtn=rateDriverFragment.findViewById(R.id.close_btn_rate_driver_fragment);
    }

    private void sendFeedBack()
    {
        // Shown for the whole request; the success, parse failure and error paths each hide it
        // again.
        orderClientActivity.progressBar.setVisibility(View.VISIBLE);

        VolleyMultipartRequest volleyMultipartRequest=new VolleyMultipartRequest(Request.Method.POST, API.HOST + "api/feedback/create", new com.android.volley.Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                // The raw response bytes are decoded with the platform default charset before JSON
                // parsing.
                String resultResponse = new String(response.data);
                Log.i("RESSSS",resultResponse);
                try {
                    JSONObject jsonObject=new JSONObject(resultResponse);
                    // Only a "200" status leaves the screen; any other status just hides the
                    // progress bar and keeps the form open.
                    if (jsonObject.getString("statusCode ").equals("200"))
                    {
                        orderClientActivity.finish();
                        Intent i=new Intent(orderClientActivity, ContentClientActivity.class);
                        startActivity(i);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    orderClientActivity.progressBar.setVisibility(View.GONE);
                }
                orderClientActivity.progressBar.setVisibility(View.GONE);
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                orderClientActivity.progressBar.setVisibility(View.GONE);
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params=new HashMap<>();
                // If no token is stored, a fixed fallback string is sent in its place.
                params.put("token",orderClientActivity.sharedPreferences.getString("token","noval"));
                params.put("parent_id",order.getId());
                params.put("parent_type","taxi_orders");
                params.put("driver_id",order.getCurrentDriver().getId());
                // Sent as a float string, so 4 stars becomes "4.0".
                params.put("rating",String.valueOf(ratingCount));

                // The optional text field is sent only when the user typed something.
                if (!descView.getText().toString().equals(""))
                {
                    params.put("text",descView.getText().toString());
                }

                return params;
            }
        };
        // Retry and timeout settings come from the shared API helper before the request is queued.
        API.setDefaultPolicy(volleyMultipartRequest);
        VolleySingleton.getInstance(orderClientActivity).addToRequestQueue(volleyMultipartRequest);
    }
}
