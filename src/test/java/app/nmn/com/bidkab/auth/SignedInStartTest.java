/*
 * Drives LoginActivity with a saved role and checks which screen it starts next, using Robolectric
 * and the store that AppTest provides. The first test moves from the plain client and driver homes
 * to a taxi order at step 2 whose id is saved in prefs as order_id, and expects
 * OrderClientActivity showing the driver's card. The second test saves an order the server fails
 * on and expects the homes anyway. Every check goes through start, which writes prefs, runs the
 * welcome's delay on the main looper and returns the intent the login screen started.
 */
package app.nmn.com.bidkab.auth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.nmn.com.bidkab.AppTest;
import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.client.activity.ContentClientActivity;
import app.nmn.com.bidkab.client.activity.OrderClientActivity;
import app.nmn.com.bidkab.common.activity.auth.LoginActivity;
import app.nmn.com.bidkab.driver.activity.ContentDriverActivity;
import backend.Store;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** C-A6: a signed-in start goes to the client home, the driver home, or back to the running taxi order. */
public class SignedInStartTest extends AppTest {
    @Test
    public void signedInStartGoesHomeOrResumesTheOrder() {
        // signedIn returns the user row, and its id becomes the order's passenger_id further down.
        JsonObject me = signedIn("2348030000601", "Ada");
        // The same signed-in user starts twice, so only the saved role decides between client and
        // driver home.
        assertEquals(ContentClientActivity.class.getName(), start("client").getComponent().getClassName());
        assertEquals(ContentDriverActivity.class.getName(), start("driver").getComponent().getClassName());

        // The car is attached to the row object that addUser returned, so later reads of that user
        // see it.
        JsonObject driver = store.addUser("2348030000602", "Femi", "Kuti", "O", "1"), car = new JsonObject(), o = new JsonObject();
        car.addProperty("car_mark_id", 1);
        car.addProperty("car_model_id", 2);
        car.addProperty("number", "LAG-123");
        driver.add("car", car);
        // A single feedback row for this driver with rating 4.5, which the card shows as "(4.5)".
        JsonObject rated = new JsonObject();
        rated.addProperty("driver_id", Store.s(driver, "id"));
        rated.addProperty("rating", 4.5);
        store.add("feedback", rated);
        // Every value goes in as a string; step "2" is an order a driver has taken, the state that
        // should be resumed.
        for (String[] kv : new String[][]{{"step", "2"}, {"passenger_id", Store.s(me, "id")}, {"driver_id", Store.s(driver, "id")},
                {"from", "Ikeja"}, {"from_lat", "6.6"}, {"from_lon", "3.35"}, {"to", "Lekki"}, {"to_lat", "6.45"}, {"to_lon", "3.5"},
                {"price", "2000"}, {"get_passenger", "0"}, {"count_passenger", "1"}, {"bonus", "0"}}) o.addProperty(kv[0], kv[1]);
        store.add("taxi_orders", o);
        // A saved order_id is what makes a client start open the order instead of the home.
        prefs().edit().putString("order_id", Store.s(o, "id")).apply();
        Intent resume = start("client");
        assertEquals(OrderClientActivity.class.getName(), resume.getComponent().getClassName());
        // The returned intent is built into the real activity so its fragments can load the order.
        OrderClientActivity order = Robolectric.buildActivity(OrderClientActivity.class, resume).setup().get();
        // The card is filled after a network answer, so waitFor polls until it exists.
        waitFor("the driver's card", () -> order.findViewById(R.id.name_driver_get_order_fragment) != null);
        // addUser takes name, surname and middle name in that order, and the card prints surname
        // first, giving "Kuti Femi O".
        assertEquals("Kuti Femi O", text(order, R.id.name_driver_get_order_fragment));
        // The car text comes from car_mark_id 1 and car_model_id 2 set above, looked up by the
        // server.
        assertEquals("Toyota Corolla", text(order, R.id.car_driver_get_order_fragment));
        assertEquals("(4.5)", text(order, R.id.rating_count_driver_get_order_fragment));
        assertEquals("Lekki", text(order, R.id.to_driver_get_order_fragment));
    }

    @Test
    public void serverErrorOnTheRunningOrderStillGoesHome() {
        signedIn("2348030000603", "Ada");
        JsonObject o = new JsonObject();
        o.addProperty("step", "2");
        o.addProperty("passenger_id", "0"); // the server fails on it (no such passenger) and answers 500
        store.add("taxi_orders", o);
        prefs().edit().putString("order_id", Store.s(o, "id")).apply();
        // The order_id stays saved, yet both roles still reach their home after the failed lookup.
        assertEquals(ContentClientActivity.class.getName(), start("client").getComponent().getClassName());
        assertEquals(ContentDriverActivity.class.getName(), start("driver").getComponent().getClassName());
    }

    /** Starts the app with prefs role as the app saves it; returns the screen it goes on to after the welcome. */
    private Intent start(String role) {
        // splash false skips the slides; the role string is stored the way the app stores it.
        prefs().edit().putBoolean("splash", false).putString("role", role).apply();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Advances the main looper's clock by 5 seconds so the welcome screen's delayed step runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The next screen may wait on a network answer off the main thread, so poll until the
        // login activity finishes.
        waitFor("the next screen", login::isFinishing);
        // getNextStartedActivity consumes the recorded intent, so each start call reads only its
        // own.
        return shadowOf(login).getNextStartedActivity();
    }
}
