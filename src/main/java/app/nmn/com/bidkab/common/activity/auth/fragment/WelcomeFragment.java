/*
 * Shows the welcome screen inside LoginActivity and, five seconds after its view is created, sends
 * the user on to the next activity. It hides the host's app bar while shown and shows it again in
 * onStop. Routing reads LoginActivity's shared preferences. With no saved token, control goes back
 * to LoginActivity.dealFragmentInit, and with a token but no saved order id the client or driver
 * content screen opens according to the role. With an order id, the fragment GETs that order,
 * parses the JSON into an Order or DriverOrder and opens the matching order screen. A failed
 * request, a non-200 status or a parse error falls back to the content screen for that role.
 */
package app.nmn.com.bidkab.common.activity.auth.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.client.activity.ContentClientActivity;
import app.nmn.com.bidkab.client.activity.OrderClientActivity;
import app.nmn.com.bidkab.client.bean.Car;
import app.nmn.com.bidkab.client.bean.Driver;
import app.nmn.com.bidkab.client.bean.Order;
import app.nmn.com.bidkab.common.activity.auth.LoginActivity;
import app.nmn.com.bidkab.common.constantas.API;
import app.nmn.com.bidkab.driver.activity.ContentDriverActivity;
import app.nmn.com.bidkab.driver.activity.OrderDriverActivity;
import app.nmn.com.bidkab.driver.bean.DriverOrder;
import app.nmn.com.bidkab.helper.VolleyMultipartRequest;
import app.nmn.com.bidkab.helper.VolleySingleton;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeFragment extends Fragment {
    /**
     * Both fields start as the literal "noval", the same default passed to getString, so a missing
     * preference and an unset field compare equal to the same marker.
     */
    private String role = "noval";
    private String orderID = "noval";
    private AppBarLayout appBarLayout;
    private RelativeLayout welcomeFragment;
    /**
     * Set in viewsInit from the host activity; it supplies the preferences, the Intent context and
     * the request queue context, and is finished before each new screen starts.
     */
    public LoginActivity loginActivity;
    private SharedPreferences sharedPreferences;

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cast requires the root of fragment_welcome to be a RelativeLayout, otherwise a
        // ClassCastException is thrown here.
        welcomeFragment = (RelativeLayout) getLayoutInflater().inflate(R.layout.fragment_welcome, container, false);

        // viewsInit must run before the delayed check is posted, because check reads loginActivity
        // and the cached role and orderID.
        viewsInit();
        // The Handler is bound to the main looper, so check runs on the UI thread 5000 ms later,
        // whether or not the user is still on this screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the fragment was detached during the delay, routing is skipped, because
                // Fragment.startActivity throws when no activity is attached.
                if (!isAdded()) return;
                check();
            }
        }, 5000);
        return welcomeFragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The app bar belongs to the host activity's layout, not this fragment's view, so it is
        // looked up through getActivity after the view exists.
        appBarLayout = (AppBarLayout)getActivity().findViewById(R.id.app_bar_layout);
        appBarLayout.setVisibility(View.GONE);
    }

    private void check() {
        // The token is read fresh from preferences at check time, while role and orderID are the
        // values cached when the view was created.
        if (loginActivity.sharedPreferences.getString("token", "noval")
                .equals("noval")) {
            loginActivity.dealFragmentInit();
        } else {
            if (orderID.equals("noval")) {
                // Any role other than "client", including the missing-value "noval", takes the
                // driver branch.
                if (role.equals("client")) {
                    openClientContentActivity();
                } else {
                    openDriverContentActivity();
                }
            } else {
                if (role.equals("client")) {
                    getOrderForClient();
                } else {
                    getOrderForDriver();
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Undoes the hiding done in onViewCreated, so the app bar reappears for whatever
        // LoginActivity shows next, for example after dealFragmentInit.
        appBarLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the saved order for a driver and builds a DriverOrder from the "result" object,
     * including its passenger fields; any JSON problem or server error opens the driver content
     * screen instead.
     */
    private void getOrderForDriver() {
        VolleyMultipartRequest request = new VolleyMultipartRequest(
                Request.Method.GET, API.HOST + "api/taxi_order/" + sharedPreferences.getString("order_id", "noval"), new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                if (!isAdded()) return;
                // The raw bytes are decoded with the platform default charset before JSON parsing.
                String json = new String(response.data);
                Log.i("getOrderForDriver", json);
                try {
                    JSONObject object = new JSONObject(json);
                    // Android's JSONObject.getString coerces numbers, so a numeric 200 and the
                    // string "200" both pass this check.
                    if (object.getString("statusCode").equals("200")) {
                        JSONObject result = object.getJSONObject("result");
                        DriverOrder order = new DriverOrder();
                        order.setId(result.getString("id"));
                        order.setFromAddress(result.getString("from"));
                        // getDouble throws JSONException when a coordinate is missing or not
                        // numeric, which lands in the outer catch and opens the driver content
                        // screen.
                        order.setLocationFrom(new LatLng(result.getDouble("from_lat"),
                                result.getDouble("from_lon")));
                        order.setToAddress(result.getString("to"));
                        order.setLocationTo(new LatLng(result.getDouble("to_lat"),
                                result.getDouble("to_lon")));
                        order.setPrice(result.getString("price"));
                        order.setPassengerCount(result.getString("count_passenger"));
                        JSONObject passenger = result.getJSONObject("passenger");
                        order.setPassengerName(passenger.getString("name"));
                        order.setPassengerImage(passenger.getString("avatar"));
                        // Only the exact string "1" (or the number 1, coerced) means bonus; "0",
                        // "true" or anything else gives false.
                        if (result.getString("bonus").equals("1")) {
                            order.setBonus(true);
                        } else {
                            order.setBonus(false);
                        }
                        order.setStep(result.getInt("step"));
                        // Every key read below is required: a missing driver, taxi_cars or field
                        // throws, and the driver gets the content screen instead of the order
                        // screen.
                        JSONObject driver = result.getJSONObject("driver");
                        Driver drivCar = new Driver();
                        drivCar.setId(driver.getString("id"));
                        drivCar.setSurname(driver.getString("surname"));
                        drivCar.setName(driver.getString("name"));
                        drivCar.setLastname(driver.getString("middle_name"));
                        drivCar.setPhone(driver.getString("phone"));
                        drivCar.setImage(driver.getString("avatar"));
                        JSONObject car = driver.getJSONObject("taxi_cars");
                        Car car1 = new Car();
                        car1.setMark(car.getString("car_mark"));
                        car1.setModel(car.getString("car_model"));
                        car1.setNumber(car.getString("number"));
                        drivCar.setCar(car1);
                        openOrderDriverActivity(order);
                    } else {
                        openDriverContentActivity();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    openDriverContentActivity();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors route to the driver content screen, so the user never
                // stays on the welcome screen after the request ends.
                if (!isAdded()) return;
                openDriverContentActivity();
            }
        });
        API.setDefaultPolicy(request);
        VolleySingleton.getInstance(loginActivity).addToRequestQueue(request);
    }

    /**
     * Client counterpart of getOrderForDriver; the difference is that driver details are optional,
     * so an order with no usable driver still opens the order screen.
     */
    private void getOrderForClient() {
        VolleyMultipartRequest request = new VolleyMultipartRequest(Request.Method.GET, API.HOST + "api/taxi_order/"
                + sharedPreferences.getString("order_id", "noval"), new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                if (!isAdded()) return;
                String json = new String(response.data);
                Log.i("getOrderForClient", json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.getString("statusCode").equals("200")) {
                        JSONObject result = jsonObject.getJSONObject("result");
                        Order order = new Order();
                        order.setId(result.getString("id"));
                        order.setFromAddress(result.getString("from"));
                        order.setFromLatLng(new LatLng(result.getDouble("from_lat"),
                                result.getDouble("from_lon")));
                        order.setToAddress(result.getString("to"));
                        order.setToLatLng(new LatLng(result.getDouble("to_lat"),
                                result.getDouble("to_lon")));
                        order.setPrice(result.getString("price"));
                        order.setGetPassenger(result.getString("get_passenger"));
                        order.setPassengerCount(result.getString("count_passenger"));
                        // Unlike the driver path, bonus is stored as the raw string, not turned
                        // into a boolean.
                        order.setWithBonus(result.getString("bonus"));
                        order.setStep(result.getInt("step"));

                        // setCurrentDriver runs only after every driver and car field parses, so a
                        // partly read driver is dropped and the order opens without a current
                        // driver.
                        try {
                            JSONObject driver = result.getJSONObject("driver");
                            Driver driver1 = new Driver();
                            driver1.setId(driver.getString("id"));
                            driver1.setSurname(driver.getString("surname"));
                            driver1.setName(driver.getString("name"));
                            driver1.setLastname(driver.getString("middle_name"));
                            driver1.setPhone(driver.getString("phone"));
                            driver1.setImage(driver.getString("avatar"));
                            // rating must be numeric; a missing or non-numeric value also sends
                            // the order through the catch without a driver.
                            driver1.setRating(driver.getDouble("rating"));

                            JSONObject car = driver.getJSONObject("taxi_cars");
                            Car car1 = new Car();
                            car1.setMark(car.getString("car_mark"));
                            car1.setModel(car.getString("car_model"));
                            car1.setNumber(car.getString("number"));
                            driver1.setCar(car1);

                            order.setCurrentDriver(driver1);
                            openOrderClientActivity(order);
                        } catch (JSONException exception) {
                            exception.printStackTrace();
                            openOrderClientActivity(order);
                        }
                    } else {
                        openClientContentActivity();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    openClientContentActivity();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                openClientContentActivity();
            }
        });
        API.setDefaultPolicy(request);
        VolleySingleton.getInstance(loginActivity).addToRequestQueue(request);
    }

    private void openClientContentActivity() {
        // finish only schedules LoginActivity's teardown, so the fragment is still attached for
        // startActivity, and Back from the new screen will not return to the welcome screen.
        loginActivity.finish();
        startActivity(new Intent(loginActivity, ContentClientActivity.class));
    }

    private void openDriverContentActivity() {
        loginActivity.finish();
        startActivity(new Intent(loginActivity, ContentDriverActivity.class));
    }

    private void openOrderDriverActivity(DriverOrder order) {
        loginActivity.finish();
        Intent intent = new Intent(loginActivity, OrderDriverActivity.class);
        // The order travels under the key "driver_order", which OrderDriverActivity must read back
        // with the same key.
        intent.putExtra("driver_order", order);
        startActivity(intent);
    }

    private void openOrderClientActivity(Order order) {
        loginActivity.finish();
        Intent intent = new Intent(loginActivity, OrderClientActivity.class);
        // The client order travels under the key "order".
        intent.putExtra("order", order);
        startActivity(intent);
    }

    private void viewsInit() {
        // The fragment must be hosted by LoginActivity, or this cast throws; role and orderID are
        // copied once here and not refreshed later.
        loginActivity = (LoginActivity) getActivity();
        sharedPreferences = loginActivity.sharedPreferences;
        orderID = sharedPreferences.getString("order_id", "noval");
        role = sharedPreferences.getString("role", "noval");

    }
}
