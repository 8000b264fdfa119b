/*
 * Shows a driver the open orders for their city, which arrive as Socket.IO events, and lets the
 * driver take one after two server checks. onCreateView sets up the views, starts a 20-second
 * location loop, marks the driver online, wires the activity's online switch and fetches the
 * access period that drives a countdown in the app bar. Each order event is parsed on the socket's
 * thread into a new list, which is then swapped into the adapter on the UI thread. Tapping a row
 * calls api/check, then either shows an agreement dialog or calls api/access, which hands the
 * order to the activity. The public fields contentDriverActivity and mLastLocationLatLng are set
 * from outside, and contentDriverActivity must be set before onCreateView runs.
 */
package app.nmn.com.bidkab.driver.fragment.order;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.nmn.com.bidkab.MyApplication;
import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.common.constantas.API;
import app.nmn.com.bidkab.driver.activity.ContentDriverActivity;
import app.nmn.com.bidkab.driver.activity.MapActivity;
import app.nmn.com.bidkab.driver.adapter.DriverOrderItemAdapter;
import app.nmn.com.bidkab.driver.bean.DriverOrder;
import android.support.v7.widget.LinearLayoutManager;
import app.nmn.com.bidkab.helper.MapHelper;
import app.nmn.com.bidkab.helper.SoundHelper;
import app.nmn.com.bidkab.helper.VolleyMultipartRequest;
import app.nmn.com.bidkab.helper.VolleySingleton;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.model.LatLng;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class OrderListFragment extends Fragment{


    /**
     * Host activity that supplies the preferences, online switch, label and request queue, and is
     * used for UI-thread posting; viewsInit dereferences it, so it must be assigned before the
     * view is created.
     */
    public ContentDriverActivity contentDriverActivity;
    private SharedPreferences sharedPreferences;
    /**
     * Shared socket taken from the application object; the switch listener connects and
     * disconnects it.
     */
    private Socket mSocket;

    private RecyclerView recyclerView;
    private DriverOrderItemAdapter driverOrderItemAdapter;
    private View.OnClickListener rootViewClickListener;
    private View.OnClickListener mapViewClickListener;
    /**
     * Self-reposting location task; it runs on geoHandler's thread every delayMilliSec, which is
     * 20000 ms (20 s).
     */
    private Runnable geoRunnable;
    private Handler geoHandler = new Handler();
    private int delayMilliSec = 20000;
    private ProgressBar progressBar;
    private RelativeLayout orderListFragment;
    /**
     * Latest driver position, written from outside; while it is null, no distances are computed
     * and the geo loop sends nothing.
     */
    public LatLng mLastLocationLatLng;
    /**
     * List currently shown by the adapter; each socket event replaces the whole reference, so a
     * row tag's position indexes whichever list is current when the click is handled.
     */
    private List<DriverOrder> driverOrderList = new ArrayList<>();
    /**
     * Only assigned in stopwatchForAdapter; onDestroy removes it when it is set.
     */
    private Runnable stopWatchRunnable;
    private Handler stopWatchHandler = new Handler();
    private TextView noOrderView;
    /**
     * Countdown of the remaining access time shown in the app bar; onDetach cancels it.
     */
    private CountDownTimer countDownTimer;
    private TextView mainTimeView;
    /**
     * Handles order_list_<city id> events on the socket's thread, so it builds a temporary list
     * there and touches views and the shared field only inside runOnUiThread.
     */
    private Emitter.Listener orderListListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.i("DRIVERRR",args[0].toString() );
            try {
                JSONObject jsonObject = new JSONObject(args[0].toString());
                final List<DriverOrder> tempDriverOrderList = new ArrayList<>();
                // The key includes a trailing space, as in the payload. 200 replaces the list and
                // 404 empties it; any other status leaves the screen unchanged, and a missing key
                // throws JSONException, which is caught below.
                if (jsonObject.getString("statusCode ").equals("200")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject orderObject = jsonArray.getJSONObject(i);
                        DriverOrder driverOrder = new DriverOrder();
                        driverOrder.setId(orderObject.getString("id"));
                        driverOrder.setFromAddress(orderObject.getString("from"));
                        driverOrder.setToAddress(orderObject.getString("to"));
                        LatLng from = new LatLng(orderObject.getDouble("from_lat"), orderObject.getDouble("from_lon"));
                        driverOrder.setLocationFrom(from);
                        LatLng to = new LatLng(orderObject.getDouble("to_lat"), orderObject.getDouble("to_lon"));
                        driverOrder.setLocationTo(to);
                        driverOrder.setPassengerCount(orderObject.getString("count_passenger"));
                        // Appends the currency word to the raw price, e.g. "1500" becomes "1500
                        // naira".
                        driverOrder.setPrice(orderObject.getString("price") + " " + "naira");
                        // Description stays unset when the key is absent or its value reads as the
                        // text "null".
                        if (orderObject.has("description") && !orderObject.getString("description").equals("null")) {
                            driverOrder.setDescription(orderObject.getString("description"));
                        }
                        // Parsed in the device's default time zone. A created_at that does not
                        // match the pattern throws ParseException, which aborts the whole batch
                        // and keeps the previous list on screen.
                        long currentOrderTime = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").parse(orderObject.getString("created_at")).getTime();
                        driverOrder.setCreatedAt(currentOrderTime);
                        driverOrder.setWomanDriver(orderObject.getString("woman_driver"));
                        driverOrder.setInvalid(orderObject.getString("invalid"));

                        JSONObject infoUserInfoJsonObject = orderObject.getJSONObject("passenger");
                        driverOrder.setPassengerName(infoUserInfoJsonObject.getString("name"));
                        driverOrder.setPassengerPhone(infoUserInfoJsonObject.getString("phone"));
                        driverOrder.setPassengerImage(infoUserInfoJsonObject.getString("avatar"));

                        // "0" maps to false and any other value to true; bonus below follows the
                        // same rule.
                        if (orderObject.getString("get_passenger").equals("0")) {
                            driverOrder.setGetAdditionalPerson(false);
                        } else {
                            driverOrder.setGetAdditionalPerson(true);
                        }
                        if (orderObject.getString("bonus").equals("0")) {
                            driverOrder.setBonus(false);
                        } else {
                            driverOrder.setBonus(true);
                        }

                        if (mLastLocationLatLng != null) {
                            double distance = MapHelper.getDistance(mLastLocationLatLng, driverOrder.getLocationFrom());
                            // Formatted with one decimal in the default locale, e.g. 3.456 becomes
                            // "3.5" followed by the mileage string.
                            driverOrder.setDistance(String.format("%.1f", distance) + " " + getString(R.string.mileage));
                        }
                        tempDriverOrderList.add(driverOrder);

                    }
                    // The list is built off the UI thread and swapped in here, so the adapter
                    // never sees a list that is only partly filled.
                    contentDriverActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            driverOrderList = tempDriverOrderList;
                            driverOrderItemAdapter.setDriverOrderList(driverOrderList);
                            driverOrderItemAdapter.notifyDataSetChanged();
                            noOrderView.setVisibility(View.GONE);


                            // Plays on every 200 event, even when the list is empty or unchanged.
                            SoundHelper.playDefSound(getContext());

                        }
                    });
                } else if (jsonObject.getString("statusCode ").equals("404")) {
                    // A 404 clears the shown list and reveals the empty-state text.
                    tempDriverOrderList.clear();
                    contentDriverActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            driverOrderList = tempDriverOrderList;
                            driverOrderItemAdapter.setDriverOrderList(driverOrderList);
                            driverOrderItemAdapter.notifyDataSetChanged();
                            noOrderView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout root must be a RelativeLayout for this cast to succeed.
        orderListFragment = (RelativeLayout) inflater.inflate(R.layout.fragment_driver_order_list, container, false);
        // Order matters here: viewsInit creates the preferences and adapter that viewsOnClick,
        // sendGeo, becomeOnline and switcherOnClick use.
        viewsInit();
        viewsOnClick();
        sendGeo();
        becomeOnline();
        switcherOnClick();
        // A position of -1 means no row was tapped, so the call only refreshes the countdown.
        checkAccessPeriod(-1);
        return orderListFragment;
    }

    /**
     * Posts the token to api/check. The result's access_date drives the countdown. For a row
     * position, a 401 status shows the agreement dialog and any other status calls driverAccess;
     * -1 shows no progress and takes no further step. The error listener does nothing.
     */
    private void checkAccessPeriod(final int position){
        if (position != -1) {
            progressBar.setVisibility(View.VISIBLE);
        }
        VolleyMultipartRequest stringRequest = new VolleyMultipartRequest(Request.Method.POST, API.HOST + "api/check",

                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        String resultResponse = new String(response.data);
                        Log.i("RESUL",resultResponse);
                        try {
                            JSONObject obj = new JSONObject(resultResponse);
                            JSONObject jsonObject = obj.getJSONObject("result");

                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            // access_date is read as Lagos time, so the remaining time comes out
                            // the same whatever the device's time zone is.
                            dateFormat.setTimeZone(TimeZone.getTimeZone("Africa/Lagos"));
                            if (!jsonObject.getString("access_date").equals("null")){
                                Date otherDate = dateFormat.parse(jsonObject.getString("access_date"));
                                Calendar calendar = Calendar.getInstance();
                                long from = otherDate.getTime();
                                long to = calendar.getTime().getTime();
                                // Holds milliseconds despite the name, e.g. an access date 90
                                // minutes ahead gives 5,400,000. The integer check below needs at
                                // least 2000 ms; anything less shows 00:00:00.
                                long secondsCount =(from - to);
                                if (secondsCount/1000 > 1) {
                                    countDownTimer = new CountDownTimer(secondsCount, 1000) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            // 5,400,000 ms gives 1 hour, 30 minutes and 0 seconds,
                                            // shown as "01:30:00"; hours wrap at 24, so 25 hours
                                            // shows as "01".
                                            long hours = millisUntilFinished / (1000 * 60 * 60) % 24;
                                            long minutes = millisUntilFinished / (1000 * 60) % 60;
                                            long seconds = millisUntilFinished / 1000 % 60;
                                            mainTimeView.setText(
                                                    String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
                                        }

                                        @Override
                                        public void onFinish() {
                                        }
                                    }.start();
                                }else {
                                    mainTimeView.setText("00:00:00");
                                }
                            }

                            // Only row taps go on to the agreement or access step. If "result" is
                            // missing, getJSONObject throws earlier and this step is skipped.
                            if (position != -1) {
                                if (obj.getString("statusCode ").equals("401")) {
                                    progressBar.setVisibility(View.GONE);
                                    showAlertForDriverAccess(position);
                                } else {
                                    driverAccess(position);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            /*
            * Passing the request parameters
            * */
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                // Sends the stored token, or "noval" when none is saved.
                params.put("token", sharedPreferences.getString("token", "noval"));
                return params;

            }

        };
        API.setDefaultPolicy(stringRequest);
        VolleySingleton.getInstance(contentDriverActivity).addToRequestQueue(stringRequest);
    }

    /**
     * The dialog cannot be cancelled, so the driver must answer. Yes dismisses it and retries the
     * access request for the same position; no only dismisses it. The progress bar is already
     * hidden before this is shown.
     */
    private void showAlertForDriverAccess(final int position){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(contentDriverActivity);
        alertDialogBuilder.setMessage(getString(R.string.driver_agreement))
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                driverAccess(position);
            }
        }).setCancelable(false).show();
    }
    private void viewsInit() {
        sharedPreferences = ((ContentDriverActivity) contentDriverActivity).sharedPreferences;
        mSocket = MyApplication.getInstance().mSocket;
        recyclerView = (RecyclerView) orderListFragment.findViewById(R.id.recycler_view_driver_order_list_fragment);
        progressBar = (ProgressBar) orderListFragment.findViewById(R.id.progress_bar_driver_order_list_fragment);
        noOrderView = (TextView) orderListFragment.findViewById(R.id.no_order_driver_order_list_fragment);
        // Looked up in the activity's view tree, not in this fragment's layout, so the activity's
        // app bar must already be inflated.
        mainTimeView = (TextView) getActivity().findViewById(R.id.time_app_bar_main_driver);


        LinearLayoutManager customLinearLayoutManager = new LinearLayoutManager(contentDriverActivity);
        recyclerView.setLayoutManager(customLinearLayoutManager);
        recyclerView.setHasFixedSize(true);
        // The switch starts on unless "connect" is stored as something other than "true"; a
        // missing value counts as on. A stored "false" starts it off, labelled busy.
        if (!sharedPreferences.getString("connect", "noval").equals("noval") && !sharedPreferences.getString("connect", "noval").equals("true")) {
            contentDriverActivity.mSwitchCompat.setChecked(false);
            contentDriverActivity.switcherTextView.setText(getString(R.string.busy));
        } else {
            contentDriverActivity.mSwitchCompat.setChecked(true);
            contentDriverActivity.switcherTextView.setText(getString(R.string.free));
        }
        // The adapter starts with the same list object, so clearing that list in place is visible
        // after notifyDataSetChanged.
        driverOrderItemAdapter = new DriverOrderItemAdapter(driverOrderList, contentDriverActivity);
        recyclerView.setAdapter(driverOrderItemAdapter);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Subscribes again each time the fragment resumes, pairing with the unsubscribe in
        // onPause.
        socketInit();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unsubscribes the channel for the city id currently stored.
        mSocket.off("order_list_" + sharedPreferences.getString("driver_city_id", "noval"), orderListListener);
    }

    /**
     * Removes the listener from the previous city's channel (when driver_city_id_old is stored)
     * and from the current one. After 1 s it registers on the current channel and requests the
     * list. Calling off before on keeps the listener from being registered twice on the same
     * channel.
     */
    public void socketInit() {

        if (!sharedPreferences.getString("driver_city_id_old", "noval").equals("noval")){
            mSocket.off("order_list_" + sharedPreferences.getString("driver_city_id_old", "noval"), orderListListener);
        }
        mSocket.off("order_list_" + sharedPreferences.getString("driver_city_id", "driver_city_id"), orderListListener);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                mSocket.on("order_list_" + sharedPreferences.getString("driver_city_id", "driver_city_id"), orderListListener);
                // sendSendCityID waits another second, so the request goes out about 2 s after
                // this method is called.
                sendSendCityID();
            }
        }, 1000);



    }

    /**
     * Both listeners read the row position from the view's tag, which must be an Integer.
     */
    private void viewsOnClick() {
        rootViewClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int position = (Integer) v.getTag();
                checkAccessPeriod(position);
            }
        };

        mapViewClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                Intent intent = new Intent(getActivity(), MapActivity.class);
                // Passes the order object as an intent extra, which requires DriverOrder to be
                // Serializable or Parcelable.
                intent.putExtra("order", driverOrderList.get(position));
                startActivity(intent);
            }
        };
        driverOrderItemAdapter.setRootViewClickListener(rootViewClickListener);
        driverOrderItemAdapter.setMapViewClickListener(mapViewClickListener);
    }

    private void switcherOnClick() {
        contentDriverActivity.mSwitchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // On: reconnects, stores connect=true, requests the list and resubscribes. Off:
                // disconnects, empties the shared list in place, stores connect=false and shows
                // busy.
                if (isChecked) {
                    mSocket.connect();
                    becomeOnline();
                    contentDriverActivity.switcherTextView.setText(getString(R.string.free));
                    socketInit();
                } else {
                    mSocket.disconnect();
                    driverOrderList.clear();
                    if (driverOrderItemAdapter != null) {
                        // The adapter holds the same list reference, so this empties the visible
                        // rows.
                        driverOrderItemAdapter.notifyDataSetChanged();
                    }
                    final SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("connect", "false");
                    editor.apply();
                    contentDriverActivity.switcherTextView.setText(getString(R.string.busy));
                }
            }
        });
    }


    /**
     * Applies the same on/off handling from the switch's current state, but unlike the switch
     * listener it does not notify the adapter after clearing.
     */
    private void driverOnline() {
        if (!contentDriverActivity.mSwitchCompat.isChecked()) {
            mSocket.disconnect();
            driverOrderList.clear();
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("connect", "false");
            editor.apply();
            contentDriverActivity.switcherTextView.setText(getString(R.string.busy));
        } else {
            becomeOnline();

        }
    }

    /**
     * Requests the current list for the city and stores connect=true, which viewsInit reads the
     * next time the view is built.
     */
    private void becomeOnline() {
        JSONObject object = new JSONObject();
        sendSendCityID();
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("connect", "true");
        editor.apply();
    }

    /**
     * Posts the token to api/access. A 200 hands the order at this position to the activity and
     * sets its fragmentAdded flag; any other status shows the not-enough-money toast. The position
     * indexes the current list, which may have been replaced since the tap.
     */
    private void driverAccess(final int position) {
        VolleyMultipartRequest stringRequest = new VolleyMultipartRequest(Request.Method.POST, API.HOST + "api/access",

                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        String resultResponse = new String(response.data);
                        Log.i("ACCESS",resultResponse);
                        try {
                            JSONObject obj = new JSONObject(resultResponse);
                            if (obj.getString("statusCode ").equals("200")) {
                                    contentDriverActivity.getOrderFragmentInit(driverOrderList.get(position));
                                    contentDriverActivity.fragmentAdded = true;
                            } else {
                                Toast.makeText(contentDriverActivity, getString(R.string.not_enough_money), Toast.LENGTH_SHORT).show();
                            }
                            // Hidden after either status, but the JSON and network error paths do
                            // not reach this line.
                            progressBar.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            /*
            * Passing the request parameters
            * */
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("token", sharedPreferences.getString("token", "noval"));
                return params;

            }

        };
        API.setDefaultPolicy(stringRequest);
        VolleySingleton.getInstance(contentDriverActivity).addToRequestQueue(stringRequest);
    }

    /**
     * Asks for the city's order list by emitting order_list with the city id after a 1 s delay;
     * the resulting events go to orderListListener.
     */
    private void sendSendCityID() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                mSocket.emit("order_list", sharedPreferences.getString("driver_city_id", "noval"));
            }
        }, 1000);

    }

    /**
     * Every 20 s, when a location is known, sends the same coordinates as both a geo event and a
     * user_position event. The loop keeps rescheduling while the location is null and stops only
     * when onDestroy removes it.
     */
    private void sendGeo() {
        geoRunnable = new Runnable() {
            @Override
            public void run() {
                if (mLastLocationLatLng != null) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("token", sharedPreferences.getString("token", "noval"));
                        object.put("lon", String.valueOf(mLastLocationLatLng.longitude));
                        object.put("lat", String.valueOf(mLastLocationLatLng.latitude));
                        mSocket.emit("geo", object.toString());
                        sendUserPosition(mLastLocationLatLng);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Rescheduling from inside the task keeps the loop going; without this line it
                // would run only once.
                geoHandler.postDelayed(geoRunnable, delayMilliSec);
            }
        };
        geoHandler.postDelayed(geoRunnable, delayMilliSec);
    }

    /**
     * Sends the token and position as a JSON string on the user_position event.
     */
    private void sendUserPosition(LatLng latLng) {
        JSONObject object = new JSONObject();
        try {
            object.put("token", sharedPreferences.getString("token", "noval"));
            object.put("lat", String.valueOf(latLng.latitude));
            object.put("lon", String.valueOf(latLng.longitude));
            mSocket.emit("user_position", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the geo loop and the event subscription so that neither runs after the fragment is
        // destroyed.
        geoHandler.removeCallbacks(geoRunnable);
        mSocket.off("order_list_" + sharedPreferences.getString("driver_city_id", "noval"), orderListListener);
        if (stopWatchRunnable != null){
            stopWatchHandler.removeCallbacks(stopWatchRunnable);
        }
    }

    /**
     * Meant to run after mLastLocationLatLng changes. It rewrites the distance of every order in
     * place and refreshes the rows, and does nothing while there is no adapter or no location.
     */
    public void updateDistanceOnLocationChanged() {
        if ((driverOrderItemAdapter != null) && (mLastLocationLatLng != null)) {
            for (int i = 0; i < driverOrderList.size(); i++) {
                double distance = MapHelper.getDistance(mLastLocationLatLng, driverOrderList.get(i).getLocationFrom());
                driverOrderList.get(i).setDistance(String.format("%.1f", distance) + " " + contentDriverActivity.getString(R.string.mileage));
            }
            driverOrderItemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Every second, labels each order with its age in the largest nonzero unit. For example, 3700
     * s gives 61 minutes and 1 hour, so it shows "1" with the hour string; 90000 s gives 1 day. A
     * negative age leaves the label unchanged.
     */
    private void stopwatchForAdapter(final List<DriverOrder> driverOrderList) {
        // Removing the earlier task first keeps two copies of the loop from running at once.
        if (stopWatchRunnable != null) {
            stopWatchHandler.removeCallbacks(stopWatchRunnable);
        }
        stopWatchRunnable = new Runnable() {
            @Override
            public void run() {
                Calendar calendar = Calendar.getInstance();
                for (int i = 0; i < driverOrderList.size(); i++) {

                    long timenow = calendar.getTimeInMillis();

                    long currentOrderTime = driverOrderList.get(i).getCreatedAt();

                    long seconds = (timenow - currentOrderTime) / 1000;
                    int minutes = (int) (seconds / 60);
                    int hours = minutes / 60;
                    int days = hours / 24;

                    if (days > 0) {
                        if (days == 1) {
                            driverOrderList.get(i).setTime(String.valueOf(days + " " + getString(R.string.day)));
                        } else {
                            driverOrderList.get(i).setTime(String.valueOf(days + " " + getString(R.string.days)));
                        }
                    } else if (hours > 0) {
                        driverOrderList.get(i).setTime(String.valueOf(hours + " " + getString(R.string.hour)));
                    } else if (minutes > 0) {
                        driverOrderList.get(i).setTime(String.valueOf(minutes + " " + getString(R.string.minute)));
                    } else if (seconds < 60 && seconds >= 0) {
                        driverOrderList.get(i).setTime(String.valueOf(seconds + " " + getString(R.string.second)));
                    }

                }
                // Makes the list passed in the shown list before refreshing the adapter.
                OrderListFragment.this.driverOrderList = driverOrderList;
                driverOrderItemAdapter.setDriverOrderList(OrderListFragment.this.driverOrderList);
                driverOrderItemAdapter.notifyDataSetChanged();
                // Reschedules itself, so the labels keep updating until onDestroy removes the
                // task.
                stopWatchHandler.postDelayed(stopWatchRunnable, 1000);
            }
        };
        stopWatchHandler.postDelayed(stopWatchRunnable, 1000);
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels the countdown so its ticks stop writing to the activity's app bar once the
        // fragment is detached.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
