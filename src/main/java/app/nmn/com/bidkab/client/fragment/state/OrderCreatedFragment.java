/*
 * Shows a newly created order (from, to, price and a pickup marker on the map) while it waits for
 * drivers, and lets the client cancel it over the socket. It listens on the app-wide socket for
 * "order_trade" offers, each shown as a non-cancelable TradeDialogFragment, at most one at a time.
 * It also listens for "order" updates, where step 0 closes the order screen and returns to
 * ContentClientActivity. pushedTradeInit replays an offer saved in shared preferences by fetching
 * the driver's profile and passing it through the same trade listener. order, orderClientActivity
 * and, optionally, mGoogleMap must be set before the view is created.
 */
package app.nmn.com.bidkab.client.fragment.state;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.nmn.com.bidkab.MyApplication;
import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.client.activity.ContentClientActivity;
import app.nmn.com.bidkab.client.activity.OrderClientActivity;
import app.nmn.com.bidkab.client.bean.Order;
import app.nmn.com.bidkab.client.bean.Trade;
import app.nmn.com.bidkab.common.constantas.API;
import app.nmn.com.bidkab.common.constantas.CONST;
import app.nmn.com.bidkab.helper.MapHelper;
import app.nmn.com.bidkab.helper.VolleyMultipartRequest;
import app.nmn.com.bidkab.helper.VolleySingleton;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderCreatedFragment extends Fragment implements TradeDialogFragment.OnTradeDialogListener {

    private RelativeLayout orderCreatedFragment;
    private TextView fromView, toView, priceView;
    private Button cancelBtn;

    public Order order;
    public OrderClientActivity orderClientActivity;
    public GoogleMap mGoogleMap;

    /**
     * Shared socket from MyApplication. This fragment only adds and removes its own listeners and
     * never disconnects the socket.
     */
    private Socket mSocket;
    /**
     * Set before the dialog is scheduled and cleared by onTradeDialogDismiss. While it is true,
     * further offers are dropped, not queued.
     */
    private boolean tradeDialogShown = false;
    private TradeDialogFragment tradeDialogFragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        orderCreatedFragment = (RelativeLayout) getLayoutInflater().inflate(R.layout.fragment_order_created, container, false);
        mSocket = MyApplication.getInstance().mSocket;
        // Listeners are registered on every view creation and removed in onDestroyView, so
        // recreating the view does not stack duplicate handlers.
        mSocket.on("order_trade", tradeListener);
        mSocket.on("order", orderListener);
        viewsInit();
        dataInit();
        viewsOnClick();
        // Runs last, after the views and listeners exist, because it can end with tradeListener
        // opening the dialog.
        pushedTradeInit();
        return orderCreatedFragment;
    }

    private void viewsInit() {
        fromView = orderCreatedFragment.findViewById(R.id.from_order_created_fragment);
        toView = orderCreatedFragment.findViewById(R.id.to_order_created_fragment);
        priceView = orderCreatedFragment.findViewById(R.id.price_order_created_fragment);
        cancelBtn = orderCreatedFragment.findViewById(R.id.cancel_btn_order_created_fragment);
    }

    private void dataInit() {
        fromView.setText(order.getFromAddress());
        toView.setText(order.getToAddress());
        priceView.setText(order.getPrice() + " naira");
        // The marker is optional. Without a map or pickup coordinates, the text fields are still
        // filled.
        if (mGoogleMap != null && order.getFromLatLng() != null) {
            mGoogleMap.addMarker(new MarkerOptions()
                    .position(order.getFromLatLng())
                    .icon(MapHelper.markerIconFromDrawable(
                            getResources().getDrawable(R.drawable.pointa),
                            new MapHelper(orderClientActivity).markerWidthAB, new MapHelper(orderClientActivity).markerHeightAB
                    )));
        }
    }

    private void viewsOnClick() {
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("token", orderClientActivity.sharedPreferences.getString("token", "noval"));
                    json.put("order_id", order.getId());
                    // This only asks for the cancel. The screen closes when the server's "order"
                    // event with step 0 reaches orderListener.
                    mSocket.emit("order_cancel", json.toString());
                    // Disabled after a successful emit so repeated taps do not send several cancel
                    // events. Nothing re-enables it, while a JSON error leaves it enabled.
                    cancelBtn.setEnabled(false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void tradeDialogInit(Trade trade) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(CONST.BUNDLE_TRADE, trade);
        tradeDialogFragment = new TradeDialogFragment();
        tradeDialogFragment.setArguments(bundle);
        tradeDialogFragment.setOnTradeDialogListener(this);
        // Not cancelable, so it ends through its own handling or through dismissAllowingStateLoss
        // in onDestroyView. tradeDialogShown is cleared only by onTradeDialogDismiss.
        tradeDialogFragment.setCancelable(false);
        tradeDialogFragment.show(orderClientActivity.getSupportFragmentManager(), TradeDialogFragment.class.getSimpleName());
    }

    /** A price offer pushed (NotificationService) while this screen was closed and not yet withdrawn (AlarmReceiver): shown as a socket offer. */
    private void pushedTradeInit() {
        final SharedPreferences prefs = orderClientActivity.sharedPreferences;
        // Skips the replay unless the stored flag is set and the stored order id equals this
        // order's id.
        if (!prefs.getBoolean(CONST.SHARED_TRADE, false) || !order.getId().equals(prefs.getString(CONST.SHARED_TRADE_ORDER_ID, ""))) return;
        // Fetches the offering driver's profile by the stored id. The raw response becomes the
        // "driver" object that tradeListener reads, with its result and taxi_cars fields.
        VolleyMultipartRequest request = new VolleyMultipartRequest(Request.Method.GET, API.USER_BY_ID + prefs.getString(CONST.SHARED_TRADE_DRIVER_ID, ""),
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        try {
                            // isAdded stops the replay if the fragment was detached while the
                            // request was pending. The offer is rebuilt from the stored driver id
                            // and price in the shape of a socket "order_trade" payload, so the
                            // tradeDialogShown check still applies.
                            if (isAdded()) tradeListener.call(new JSONObject().put("order_id", order.getId())
                                    .put("driver_id", prefs.getString(CONST.SHARED_TRADE_DRIVER_ID, ""))
                                    .put("price", prefs.getString(CONST.SHARED_TRADE_PRICE, ""))
                                    .put("driver", new JSONObject(new String(response.data))));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, null);
        VolleySingleton.getInstance(orderClientActivity).addToRequestQueue(request);
    }

    @Override
    public void onTradeDialogDismiss() {
        // Lets the next incoming offer open a dialog.
        tradeDialogShown = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Passes the same listener instances used in onCreateView, so only this fragment's
        // handlers are removed from the shared socket.
        mSocket.off("order_trade", tradeListener);
        mSocket.off("order", orderListener);
        // State loss is allowed because this can run after the activity has saved its state.
        if (tradeDialogShown && tradeDialogFragment != null) tradeDialogFragment.dismissAllowingStateLoss();
    }

    private Emitter.Listener tradeListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // May run off the UI thread, which is why the dialog is opened through runOnUiThread.
            // While a dialog is pending or open, every further offer returns here.
            if (tradeDialogShown) return;
            Log.i("TRADE", args[0].toString());
            try {
                JSONObject jsonObject = new JSONObject(args[0].toString());
                // Expects order_id, driver_id and price at the top level, and driver.result to
                // hold name, surname, avatar, rating and taxi_cars with car_mark and car_model.
                // Any missing key throws, and the offer is skipped without changing
                // tradeDialogShown.
                JSONObject driverJson = jsonObject.getJSONObject("driver").getJSONObject("result");
                JSONObject carJson = driverJson.getJSONObject("taxi_cars");
                final Trade trade = new Trade();
                trade.setOrderId(jsonObject.getString("order_id"));
                trade.setDriverId(jsonObject.getString("driver_id"));
                trade.setCar(carJson.getString("car_mark") + " " + carJson.getString("car_model"));
                trade.setName(driverJson.getString("name") + " " + driverJson.getString("surname"));
                trade.setImage(driverJson.getString("avatar"));
                trade.setRating(driverJson.getString("rating"));
                trade.setPrice(jsonObject.getString("price"));
                // Set on the calling thread before the UI work is posted, so a second offer
                // arriving before the dialog appears is already dropped.
                tradeDialogShown = true;
                orderClientActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tradeDialogInit(trade);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    private Emitter.Listener orderListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                // Only step 0 is handled. Every other step is ignored by this listener.
                if (new JSONObject(args[0].toString()).getJSONObject("result").getInt("step") != 0) return;
                orderClientActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The activity's own order listener may already have closed the screen for this cancel.
                        if (orderClientActivity.isFinishing()) return;
                        // Resets the stored order id to "noval", the same placeholder used as the
                        // default whenever a stored value is absent.
                        SharedPreferences.Editor editor = orderClientActivity.sharedPreferences.edit();
                        editor.putString("order_id", "noval");
                        editor.apply();
                        orderClientActivity.finish();
                        orderClientActivity.startActivity(new Intent(orderClientActivity, ContentClientActivity.class));
                        Toast.makeText(orderClientActivity, orderClientActivity.getString(R.string.order_canceled), Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
}
