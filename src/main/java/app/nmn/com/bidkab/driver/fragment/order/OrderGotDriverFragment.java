/*
 * Shows the passenger and route for an order the driver has taken and moves the trip through its
 * stages with a single button. nextEvent holds the socket event the button will emit. It starts as
 * order_arrived; step3 switches it to order_out and passangerOut to order_end. Each emit disables
 * the button until the next stage method re-enables it. The public fields must be set by the host
 * before the view is created, because viewsInit and dataInit read them inside onCreateView.
 * Sending order_end also resets the stored order id and returns to the main driver screen.
 */
package app.nmn.com.bidkab.driver.fragment.order;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.nmn.com.bidkab.MyApplication;
import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.common.constantas.API;
import app.nmn.com.bidkab.driver.activity.ContentDriverActivity;
import app.nmn.com.bidkab.driver.activity.OrderDriverActivity;
import app.nmn.com.bidkab.driver.bean.DriverOrder;
import app.nmn.com.bidkab.helper.MapHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import io.socket.client.Socket;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderGotDriverFragment extends Fragment {
    /**
     * Hosting activity. Must be set before onCreateView, because the preferences and the Glide
     * context come from it.
     */
    public OrderDriverActivity orderDriverActivity;
    /**
     * Driver position. When null, no route to the pickup is drawn.
     */
    public LatLng mLastLocation;
    public DriverOrder driverOrder;
    /**
     * When null, all map drawing here is skipped.
     */
    public GoogleMap mGoogleMap;
    private View orderGotDriverFragment;
    private ImageView imageView;
    private ImageView phoneView;
    private TextView nameView;
    private TextView addressFromView;
    private TextView addressToView;
    private TextView priceView;
    private TextView descriptionView;
    private Button stepBtn;
    /**
     * Socket event the step button sends next. It changes only through step3 and passangerOut.
     */
    private String nextEvent = "order_arrived";
    private Socket mSocket;
    private SharedPreferences sharedPreferences;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        orderGotDriverFragment = inflater.inflate(R.layout.fragment_order_got_driver, container, false);
        // Uses the socket held by the application object.
        mSocket = MyApplication.getInstance().mSocket;
        // viewsInit must run before dataInit, which writes into the views it looks up.
        viewsInit();
        dataInit();
        viewsOnClick();
        return orderGotDriverFragment;
    }

    private void viewsOnClick() {
        phoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in, with "+" put before the
                // stored phone.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel: +" + driverOrder.getPassengerPhone())));
            }
        });
        stepBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays disabled until the next stage method re-enables it, so each event is sent
                // once per stage.
                stepBtn.setEnabled(false);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("token", sharedPreferences.getString("token", "noval"));
                    jsonObject.put("order_id", driverOrder.getId());
                    // The payload is the token and order id, sent as a JSON string.
                    mSocket.emit(nextEvent, jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only the final stage leaves the screen. This check runs even when building the
                // payload threw.
                if (nextEvent.equals("order_end")) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // Sets order_id to "noval", the same placeholder these preferences use as a
                    // default value.
                    editor.putString("order_id", "noval");
                    editor.apply();
                    orderDriverActivity.finish();
                    startActivity(new Intent(orderDriverActivity, ContentDriverActivity.class));
                }
            }
        });
    }

    private void dataInit() {
        // Skips the photo when the path is null or the literal "no image". Otherwise it loads the
        // photo from the server host with a circular crop.
        if (driverOrder.getPassengerImage() != null && !driverOrder.getPassengerImage().equals("no image")) {
            Glide.with(orderDriverActivity)
                    .load(API.HOST + driverOrder.getPassengerImage())
                    .apply(new RequestOptions().circleCrop())
                    .into(imageView);
        }
        nameView.setText(driverOrder.getPassengerName());
        addressFromView.setText(driverOrder.getFromAddress());
        addressToView.setText(driverOrder.getToAddress());
        priceView.setText(driverOrder.getPrice());
        descriptionView.setText(driverOrder.getDescription());
        // Drawing the route from the driver to the pickup needs both a map and a known location.
        if (mGoogleMap != null && mLastLocation != null) {
            MapHelper.drawTourGreenRoad(mLastLocation, driverOrder.getLocationFrom(), orderDriverActivity, mGoogleMap);
        }
    }

    /**
     * Moves to the trip-start stage; called by the host when that stage is reached.
     */
    public void step3() {
        nextEvent = "order_out";
        stepBtn.setText(getString(R.string.start_trip));
        stepBtn.setEnabled(true);
    }

    /**
     * Moves to the final stage. When the map and destination exist, it marks the destination and
     * draws the route from pickup to destination.
     */
    public void passangerOut() {
        nextEvent = "order_end";
        stepBtn.setText(getString(R.string.finish_trip));
        stepBtn.setEnabled(true);
        if (mGoogleMap != null && driverOrder.getLocationTo() != null) {
            MapHelper mapHelper = new MapHelper(orderDriverActivity);
            mGoogleMap.addMarker(new MarkerOptions().position(driverOrder.getLocationTo())
                    .icon(MapHelper.getMarkerIconFromDrawable(getResources().getDrawable(R.drawable.pointb),
                            mapHelper.markerWidthAB, mapHelper.markerHeightAB)));
            MapHelper.drawTourRoad(driverOrder.getLocationFrom(), driverOrder.getLocationTo(), orderDriverActivity, mGoogleMap);
        }
    }

    private void viewsInit() {
        // Shares the activity's preferences, which is why orderDriverActivity must already be set.
        sharedPreferences = orderDriverActivity.sharedPreferences;
        imageView = orderGotDriverFragment.findViewById(R.id.image_order_got_driver_fragment);
        phoneView = orderGotDriverFragment.findViewById(R.id.phone_order_got_driver_fragment);
        nameView = orderGotDriverFragment.findViewById(R.id.name_order_got_driver_fragment);
        addressFromView = orderGotDriverFragment.findViewById(R.id.address_from_order_got_driver_fragment);
        addressToView = orderGotDriverFragment.findViewById(R.id.address_to_order_got_driver_fragment);
        priceView = orderGotDriverFragment.findViewById(R.id.price_order_got_driver_fragment);
        descriptionView = orderGotDriverFragment.findViewById(R.id.description_order_got_driver_fragment);
        stepBtn = orderGotDriverFragment.findViewById(R.id.step_btn_order_got_driver_fragment);
    }
}
