/*
 * Runs the driver's city-taxi flows against a test backend reached both over HTTP and over
 * socket.io. The driver side is the real app screens, while every client is a separate socket.io
 * connection made by client(). The order and order_trade events those clients get are kept in seen
 * for later checks. driver() writes a driver straight into the store and the preferences, and
 * home() opens the driver home with location set up. resume() restarts the app from LoginActivity
 * with a saved order id, so it lands on the ride screen. later() advances main-looper time, and
 * closeSockets disconnects every client after each test.
 */
package app.nmn.com.bidkab.drivertaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.nmn.com.bidkab.AppTest;
import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.common.activity.auth.LoginActivity;
import app.nmn.com.bidkab.common.constantas.API;
import app.nmn.com.bidkab.driver.activity.ContentDriverActivity;
import app.nmn.com.bidkab.driver.activity.MapActivity;
import app.nmn.com.bidkab.driver.activity.OrderDriverActivity;
import app.nmn.com.bidkab.helper.LocationService;
import backend.Store;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Jobs D-A1, D-B1..D-B6: the driver's city taxi; each client is a socket.io client of its own. */
public class DriverTaxiTest extends AppTest {
    /**
     * Holds the latest payload per event name, from any client of the test, so a new event of the
     * same name replaces the old one. It is a concurrent map because socket callbacks write to it
     * from the socket library's threads while the test reads it.
     */
    private final Map<String, String> seen = new ConcurrentHashMap<>();
    /**
     * Client sockets in creation order. The counter-offer test picks its client by index here.
     */
    private final List<Socket> clients = new ArrayList<>();

    /** IO keeps the app's socket from test to test: drop this test's screen listeners with it. */
    @After
    public void closeSockets() {
        for (Socket s : clients) s.disconnect();
    }

    /**
     * With role set back to 1, login must still take a user with driver_was to the driver home and
     * store role 2 again. A taken order then makes a restart land on the ride screen showing its
     * pickup and the client's name.
     */
    @Test
    public void landsInDriverHomeOrResumesRunningOrder() throws Exception {
        JsonObject d = driver("2348030001201", "1");
        // Changes to store records are made under the store's lock, so they do not interleave with
        // the backend handling the same objects.
        synchronized (store) { d.addProperty("role", 1); }
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        // Advances the main looper by five seconds, so any delayed work of the welcome screen runs
        // before its started activity is looked up.
        later(5);
        ContentDriverActivity home = next(login.get(), ContentDriverActivity.class).get();
        waitFor("driver mode stored", () -> d.get("role").getAsInt() == 2);
        assertEquals(home.getString(R.string.free), text(home, R.id.switcher_text_content_driver_activity));

        JsonObject o = running(d, client("2348030001202", "1", "Allen Ave 1"));
        OrderDriverActivity ride = resume(o).get();
        assertEquals("Allen Ave 1", text(ride, R.id.address_from_order_got_driver_fragment));
        assertEquals("Ada", text(ride, R.id.name_order_got_driver_fragment));
    }

    /**
     * The home must send the position it was given. Switching to busy sets connect to false and
     * keeps a new order out of the list. Switching back to free must then show that order and set
     * connect to true.
     */
    @Test
    public void goesBusyThenFreeAndSharesPosition() throws Exception {
        JsonObject d = driver("2348030001211", "3");
        ContentDriverActivity home = home();
        // Twenty seconds of looper time let the position be sent. The stored lat and lon must
        // equal the coordinates home() set as last known.
        later(20);
        waitFor("position stored", () -> !d.get("position_at").isJsonNull());
        assertEquals(6.6031, d.get("lat").getAsDouble(), 1e-6);
        assertEquals(3.3522, d.get("lon").getAsDouble(), 1e-6);

        View sw = home.findViewById(R.id.switch_content_driver_activity);
        sw.performClick();
        assertEquals(home.getString(R.string.busy), text(home, R.id.switcher_text_content_driver_activity));
        assertEquals("false", prefs().getString("connect", ""));
        client("2348030001212", "3", "Broad St 3");
        // The real sleep gives the socket.io traffic time to arrive before the looper is advanced.
        // An empty list then shows that a busy driver received nothing.
        Thread.sleep(500);
        later(2);
        RecyclerView list = home.findViewById(R.id.recycler_view_driver_order_list_fragment);
        assertEquals(0, list.getAdapter().getItemCount());

        sw.performClick();
        later(2);
        // The order placed while busy must appear once the driver is free again.
        assertEquals("Broad St 3", text(row(home, "Broad St 3"), R.id.from_driver_order_item_adapter));
        assertEquals(home.getString(R.string.free), text(home, R.id.switcher_text_content_driver_activity));
        assertEquals("true", prefs().getString("connect", ""));
    }

    @Test
    public void sharesFirstFixWithNoEarlierOne() {
        JsonObject d = driver("2348030001271", "2");
        home(null);
        shadowOf(locations()).simulateLocation(fix());
        later(2);
        waitFor("position stored", () -> !d.get("position_at").isJsonNull());
        assertEquals(6.6031, d.get("lat").getAsDouble(), 1e-6);
        assertEquals(3.3522, d.get("lon").getAsDouble(), 1e-6);
    }

    @Test
    public void keepsSharingPositionWhenTheFirstTickHadNoFix() {
        JsonObject d = driver("2348030001272", "2");
        ReflectionHelpers.setStaticField(LocationService.class, "mInstance", null); // a fresh start: no service with a fix yet
        home(null);
        later(19);
        shadowOf(locations()).simulateLocation(fix());
        later(1);
        waitFor("position stored", () -> !d.get("position_at").isJsonNull());
        // Clearing position_at lets the next send be told apart from the first.
        synchronized (store) { d.add("position_at", JsonNull.INSTANCE); }
        later(20);
        waitFor("position sent again by the order list", () -> !d.get("position_at").isJsonNull());
    }

    @Test
    public void liveListShowsNewOrderAndPaidPeriod() throws Exception {
        paidPeriod(driver("2348030001221", "4"));
        ContentDriverActivity home = home();
        waitFor("no orders", () -> home.findViewById(R.id.no_order_driver_order_list_fragment).getVisibility() == View.VISIBLE);
        // The pattern accepts 10:mm:ss or 11:mm:ss, for example 11:59:58.
        waitFor("countdown", () -> text(home, R.id.time_app_bar_main_driver).matches("1[01]:[0-5]\\d:[0-5]\\d"));

        client("2348030001222", "4", "Marina Rd 4");
        View row = row(home, "Marina Rd 4");
        assertEquals("Ikeja City Mall", text(row, R.id.to_driver_order_item_adapter));
        // The price from order_create, 1500, is shown with the naira suffix.
        assertEquals("1500 naira", text(row, R.id.price_driver_order_item_adapter));
        assertEquals(View.GONE, home.findViewById(R.id.no_order_driver_order_list_fragment).getVisibility());
    }

    @Test
    public void orderAtTheDriversSpotIsNoDistanceAway() throws Exception {
        paidPeriod(driver("2348030001283", "12"));
        Location here = fix();
        here.setLatitude(6.6036); // where the cosine of no distance rounds above 1
        here.setLongitude(3.3515);
        ContentDriverActivity home = home(here);
        // The fourth argument overrides the default pickup latitude, so the pickup sits on the
        // driver's position. The longitude is the fixed one in client().
        client("2348030001284", "12", "Adeola Rd 12", "6.6036");
        assertEquals("0.0 " + home.getString(R.string.mileage), text(row(home, "Adeola Rd 12"), R.id.distance_driver_order_item_adapter));
    }

    @Test
    public void mapShowsTheOrderRoute() throws Exception {
        driver("2348030001231", "5");
        ContentDriverActivity home = home();
        client("2348030001232", "5", "Awolowo Rd 5");
        row(home, "Awolowo Rd 5").findViewById(R.id.map_driver_order_item_adapter).performClick();
        MapActivity map = next(home, MapActivity.class).get();
        // Reads the map view's field named map to inspect the polylines and markers it was given.
        GoogleMap g = ReflectionHelpers.getField(map.findViewById(R.id.map_map_activity), "map");
        waitFor("two routes", () -> g.polylines.size() == 2);
        assertEquals(3, g.markers.size());
        for (PolylineOptions line : g.polylines) {
            boolean blue = line.getColor() == Color.parseColor("#2A398B");
            // assertPoint compares latitude only, which is enough here because the three points
            // differ in latitude.
            assertPoint(blue ? 6.6018 : 6.6031, line.getPoints().get(0));
            assertPoint(blue ? 6.6142 : 6.6018, line.getPoints().get(1));
        }
    }

    @Test
    public void opensOrderBehindAccessCheckAndTakesIt() throws Exception {
        JsonObject d = driver("2348030001241", "6");
        ContentDriverActivity home = home();
        JsonObject o = client("2348030001242", "6", "Adeola Odeku 6");
        row(home, "Adeola Odeku 6").performClick();
        agree();
        waitFor("the refusal", () -> home.getString(R.string.not_enough_money).equals(lastToast()));
        assertTrue(d.get("access_date").isJsonNull());

        store.credit("2348030001241", Store.FEE);
        row(home, "Adeola Odeku 6").performClick();
        agree();
        waitFor("the order card", () -> home.findViewById(R.id.accept_order_get_order_driver_fragment) != null);
        assertEquals("Ada", text(home, R.id.name_get_order_driver_fragment));
        assertEquals("1500 naira", text(home, R.id.price_get_order_driver_fragment));
        assertEquals(0, d.get("balanse").getAsInt());
        assertFalse(d.get("access_date").isJsonNull());

        home.findViewById(R.id.accept_order_get_order_driver_fragment).performClick();
        OrderDriverActivity ride = next(home, OrderDriverActivity.class).get();
        assertEquals("Adeola Odeku 6", text(ride, R.id.address_from_order_got_driver_fragment));
        assertEquals("Musa", clientSees(2).getAsJsonObject("driver").get("name").getAsString());
        assertEquals(Store.s(d, "id"), Store.s(o, "driver_id"));
    }

    @Test
    public void counterOfferAcceptedByClient() throws Exception {
        JsonObject d = driver("2348030001251", "7");
        paidPeriod(d);
        ContentDriverActivity home = home();
        JsonObject other = client("2348030001253", "7", "Ozumba Rd 7");
        JsonObject o = client("2348030001252", "7", "Bourdillon Rd 7");
        row(home, "Bourdillon Rd 7").performClick();
        waitFor("the order card", () -> home.findViewById(R.id.trade_order_get_order_driver_fragment) != null);
        // Minus at the client's price still shows 1500, so the offer does not go below it.
        home.findViewById(R.id.minus_order_driver_fragment).performClick();
        assertEquals("1500", text(home, R.id.suggestion_price_get_order_driver_fragment));
        // One plus step gives the 1550 offered below, a step of 50. Accept is hidden once the
        // price differs.
        home.findViewById(R.id.plus_get_order_driver_fragment).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.accept_order_get_order_driver_fragment).getVisibility());
        home.findViewById(R.id.trade_order_get_order_driver_fragment).performClick();

        waitFor("the offer at the client", () -> seen.containsKey("order_trade"));
        home.findViewById(R.id.plus_get_order_driver_fragment).performClick(); // while waiting: the offered price stays
        JsonObject offer = new JsonParser().parse(seen.get("order_trade")).getAsJsonObject();
        assertEquals("1550", offer.get("price").getAsString());
        assertEquals("Musa", offer.getAsJsonObject("driver").getAsJsonObject("result").get("name").getAsString());
        // The second client created, at index 1, owns this order. It accepts by sending back the
        // order id, the driver id and the offered price.
        clients.get(1).emit("order_trade_accept", "{\"order_id\":\"" + Store.s(o, "id") + "\",\"driver_id\":\"" + Store.s(d, "id") + "\",\"price\":\"1550\"}");

        OrderDriverActivity ride = next(home, OrderDriverActivity.class).get();
        assertEquals("Bourdillon Rd 7", text(ride, R.id.address_from_order_got_driver_fragment));
        assertEquals("1550", text(ride, R.id.price_order_got_driver_fragment));
        assertEquals("1550", clientSees(2).get("price").getAsString());
        assertEquals(Store.s(d, "id"), Store.s(o, "driver_id"));
        // The other client's order is left alone, at step 1 with no driver.
        assertEquals(1, other.get("step").getAsInt());
        assertNull(Store.s(other, "driver_id"));
    }

    @Test
    public void drivesOrderToTheEndOrCancels() throws Exception {
        JsonObject d = driver("2348030001261", "8");
        JsonObject o = running(d, client("2348030001262", "8", "Lekki Rd 8"));
        ActivityController<OrderDriverActivity> ride = resume(o);
        TextView step = ride.get().findViewById(R.id.step_btn_order_got_driver_fragment);
        step.performClick();
        clientSees(3);
        waitFor("start trip", () -> step.getText().toString().equals(ride.get().getString(R.string.start_trip)));
        step.performClick();
        clientSees(4);
        waitFor("finish trip", () -> step.getText().toString().equals(ride.get().getString(R.string.finish_trip)));
        step.performClick();
        clientSees(5);
        next(ride.get(), ContentDriverActivity.class);
        assertEquals("noval", prefs().getString("order_id", ""));
        // The first ride screen is taken down before the second one starts, so only one ride
        // screen is alive.
        ride.pause().stop().destroy();

        JsonObject o2 = running(d, client("2348030001263", "8", "Lekki Rd 8b"));
        ActivityController<OrderDriverActivity> ride2 = resume(o2);
        ride2.get().findViewById(R.id.cancel_btn_order_driver_activity).performClick();
        clientSees(0);
        next(ride2.get(), ContentDriverActivity.class);
        assertEquals("noval", prefs().getString("order_id", ""));
        assertEquals(5, o.get("step").getAsInt());
    }

    @Test
    public void rideWithLocationOffDeclinedOrTurnedOnInSettings() throws Exception {
        JsonObject d = driver("2348030001281", "9");
        ReflectionHelpers.setStaticField(LocationService.class, "mInstance", null); // no service from an earlier test
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        OrderDriverActivity ride = resume(running(d, client("2348030001282", "9", "Ajose Rd 9"))).get();
        assertTrue(searching().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        later(1);
        assertFalse(searching().isShowing());

        OrderDriverActivity again = Robolectric.buildActivity(OrderDriverActivity.class, ride.getIntent()).setup().get();
        later(2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        later(1);
        Intent settings = shadowOf(again).getNextStartedActivityForResult().intent;
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Settings comes back with RESULT_CANCELED, and the providers are switched on before it
        // returns, so the service start follows from their state.
        shadowOf(again).receiveResult(settings, Activity.RESULT_CANCELED, null);
        Intent service = shadowOf(again).getNextStartedService();
        assertEquals(LocationService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void rideScreenRecreatedKeepsOnePanel() throws Exception {
        JsonObject d = driver("2348030001291", "10");
        ActivityController<OrderDriverActivity> ride = resume(running(d, client("2348030001292", "10", "Isaac John St 10")));
        ride.recreate();
        later(3);
        ViewGroup frame = ride.get().findViewById(R.id.frame_layout_order_driver_activity);
        assertEquals(1, frame.getChildCount());
        assertEquals("Isaac John St 10", text(ride.get(), R.id.address_from_order_got_driver_fragment));
    }

    /** A driver as api/transition/driver stores him, signed in on this device as the app saves him. */
    private JsonObject driver(String phone, String city) {
        JsonObject u = store.addUser(phone, "Musa", "Bello", "A.", city), car = new JsonObject();
        for (String k : new String[]{"car_mark_id", "car_model_id", "color_id"}) car.addProperty(k, "1");
        car.addProperty("number", "LAG-123-XY");
        synchronized (store) {
            u.add("car", car);
            u.addProperty("driver_was", 1);
            u.addProperty("role", 2);
        }
        // Token, phone, role and driver city in preferences make the app treat this device as
        // signed in as that driver.
        prefs().edit().putString("token", Store.s(u, "token")).putString("phone", phone).putString("role", "driver")
                .putString("driver_was", "true").putString("driver_city_id", city).putBoolean("splash", false).apply();
        // Fine-location permission is granted up front, so location requests do not stop for a
        // permission check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return u;
    }

    /** A client in the city, on a socket of his own, who orders a taxi from `from`; returns the stored order. */
    private JsonObject client(String phone, String city, String from) throws Exception {
        // Defaults the pickup latitude to 6.6018, the value the map test expects as the start of
        // the blue line.
        return client(phone, city, from, "6.6018");
    }

    /**
     * Adds a user and opens a new socket.io connection to port 3000 of the API host, recording its
     * order and order_trade events. It emits order_create with the given pickup, a fixed
     * destination and price 1500, then waits until the store holds an order with that pickup text.
     */
    private JsonObject client(String phone, String city, String from, String fromLat) throws Exception {
        String token = Store.s(store.addUser(phone, "Ada", "Okafor", "", city), "token");
        IO.Options opts = new IO.Options();
        // forceNew gives each client its own connection instead of sharing one cached for the same
        // URL.
        opts.forceNew = true;
        // Replaces a trailing slash of API.HOST with :3000, so a host ending in a slash becomes
        // the same host on port 3000.
        Socket s = IO.socket(API.HOST.replaceFirst("/$", ":3000"), opts);
        // seen is shared by all clients of the test, so it holds only the latest payload of each
        // event from any of them.
        for (String ev : new String[]{"order", "order_trade"}) s.on(ev, args -> seen.put(ev, args[0].toString()));
        clients.add(s);
        s.connect();
        s.emit("order_create", "{\"token\":\"" + token + "\",\"from\":\"" + from + "\",\"from_lat\":\"" + fromLat + "\",\"from_lon\":\"3.3515\","
                + "\"to\":\"Ikeja City Mall\",\"to_lat\":\"6.6142\",\"to_lon\":\"3.3581\",\"price\":\"1500\"}");
        // Orders are looked up by pickup text, so each test uses a distinct address.
        waitFor("the order stored", () -> store.find("taxi_orders", "from", from) != null);
        return store.find("taxi_orders", "from", from);
    }

    private JsonObject clientSees(int step) {
        // Because seen keeps only the latest order event, this checks the step most recently sent
        // to any client and returns that event's result object.
        waitFor("the client sees step " + step, () -> seen.containsKey("order") && result(seen.get("order")).get("step").getAsInt() == step);
        return result(seen.get("order"));
    }

    private static JsonObject result(String json) {
        return new JsonParser().parse(json).getAsJsonObject().getAsJsonObject("result");
    }

    /** An order the driver took earlier (step 2). */
    private JsonObject running(JsonObject driver, JsonObject order) {
        synchronized (store) {
            order.addProperty("driver_id", Store.s(driver, "id"));
            order.addProperty("step", 2);
        }
        return order;
    }

    /** The paid period bought earlier: the test credits the fee and api/access charges it. */
    private void paidPeriod(JsonObject driver) throws Exception {
        store.credit(Store.s(driver, "phone"), Store.FEE);
        HttpURLConnection c = (HttpURLConnection) new URL(API.HOST + "api/access").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The token is the only form field posted. Writing to the output stream before
        // getResponseCode sends it as a POST.
        c.getOutputStream().write(("token=" + Store.s(driver, "token")).getBytes());
        assertEquals(200, c.getResponseCode());
        // The charge must use up exactly the credited fee, leaving balanse at 0.
        assertEquals(0, driver.get("balanse").getAsInt());
    }

    /** The driver home with a location fix; the host runs no started service, so the test runs LocationService. */
    private ContentDriverActivity home() {
        return home(fix());
    }

    /** The driver home, lastKnown null when the device has no earlier fix. */
    private ContentDriverActivity home(Location lastKnown) {
        // GPS is enabled on the shadow LocationManager before the screen starts, and a last known
        // location is set only when one is given.
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        if (lastKnown != null) shadowOf(locations()).setLastKnownLocation(LocationManager.GPS_PROVIDER, lastKnown);
        ContentDriverActivity home = Robolectric.buildActivity(ContentDriverActivity.class).setup().get();
        // getNextStartedService also takes the home's service intent off the queue, and the
        // service is created from it.
        Robolectric.buildService(LocationService.class, shadowOf(home).getNextStartedService()).create();
        later(2);
        return home;
    }

    /** The "searching for location" dialog of the ride screen. */
    private static Dialog searching() {
        // Returns the first shown ProgressDialog it finds, passing over the AlertDialog shown next
        // to it.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) if (dialog instanceof ProgressDialog) return dialog;
        throw new AssertionError("no progress dialog");
    }

    private static LocationManager locations() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    private static Location fix() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // Latitude 6.6031 and longitude 3.3522 are the driver position the other tests assert, for
        // example as the start of the non-blue map line.
        fix.setLatitude(6.6031);
        fix.setLongitude(3.3522);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    /** The app started with the running order's id saved: the welcome screen resumes it. */
    private ActivityController<OrderDriverActivity> resume(JsonObject order) {
        prefs().edit().putString("order_id", Store.s(order, "id")).apply();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        later(5);
        ActivityController<OrderDriverActivity> ride = next(login.get(), OrderDriverActivity.class);
        // The ride screen is returned only once its step button exists, meaning the ride panel has
        // been attached.
        waitFor("the ride panel", () -> ride.get().findViewById(R.id.step_btn_order_got_driver_fragment) != null);
        return ride;
    }

    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
        // Waits with peekNextStartedActivity, which leaves the intent queued, then takes it. The
        // screen is set up but not made visible.
        waitFor(cls.getSimpleName() + " started", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /**
     * Searches only the rows the RecyclerView has laid out, matching the pickup text exactly. The
     * one-element array lets the lambda hand the match back out.
     */
    private static View row(Activity home, String from) {
        RecyclerView list = home.findViewById(R.id.recycler_view_driver_order_list_fragment);
        View[] found = new View[1];
        waitFor("the row " + from, () -> {
            for (int i = 0; i < list.getChildCount(); i++)
                if (from.equals(text(list.getChildAt(i), R.id.from_driver_order_item_adapter))) found[0] = list.getChildAt(i);
            return found[0] != null;
        });
        return found[0];
    }

    /** Answers Yes to the driver agreement question (no paid period running). */
    private static void agree() {
        // Waits until a dialog is showing, then clicks its positive button, which must be an
        // AlertDialog's.
        waitFor("the agreement question", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void later(int seconds) {
        // idleFor moves the main looper's clock forward by the given seconds and runs every task
        // that falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void assertPoint(double lat, LatLng point) {
        // Only latitude is compared, within 1e-6 degrees.
        assertEquals(lat, point.latitude, 1e-6);
    }
}
