/*
 * Tests the client's taxi flow end to end: picking addresses, creating and repeating orders,
 * driver counter-offers, step updates, cancelling, calling and rating. The app runs under
 * Robolectric with the device placed at Allen Avenue and the geocoder replaced by LagosGeocoder
 * over three places. The driver side is a socket.io client opened by each driverOnline call on the
 * server's socket port, whose events move the order along in the store. live holds the order row
 * found by the last submit, and drive and toStep read live and driver, so an order must be
 * submitted and a driver brought online before they are used; offline disconnects all driver
 * sockets after each test.
 */
package app.nmn.com.bidkab.clienttaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.nmn.com.bidkab.AppTest;
import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.client.activity.ContentClientActivity;
import app.nmn.com.bidkab.client.activity.OrderClientActivity;
import app.nmn.com.bidkab.client.activity.OrderHistoryActivity;
import app.nmn.com.bidkab.common.activity.auth.LoginActivity;
import app.nmn.com.bidkab.common.constantas.API;
import backend.Store;
import com.google.android.gms.maps.MapView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;

/** C-B1..C-B5, C-C1..C-C5: the client's city taxi, the driver's side played through the socket as the driver app would. */
@Config(shadows = ClientTaxiTest.LagosGeocoder.class)
public class ClientTaxiTest extends AppTest {
    /** Stand-in for the platform's geocoder (no geocoding service here): three known Lagos addresses. */
    @Implements(Geocoder.class)
    public static class LagosGeocoder {
        /**
         * Each place is street, number, latitude, longitude; reverse lookups return the nearest of
         * the three.
         */
        static final Object[][] PLACES = {{"Allen Avenue", "12", 6.6018, 3.3515}, {"Obafemi Awolowo Way", "194", 6.6142, 3.3581}, {"Toyin Street", "5", 6.6100, 3.3515}};
        /** Set when an address was looked up on the UI thread (the platform's geocoder may wait on the network). */
        static volatile boolean onUiThread;

        /**
         * The address line adds ", Lagos", while thoroughfare and number give the bare form the
         * point-on-map screen shows.
         */
        static Address address(Object[] p) {
            Address a = new Address(Locale.ENGLISH);
            a.setThoroughfare((String) p[0]);
            a.setSubThoroughfare((String) p[1]);
            a.setAddressLine(0, p[0] + " " + p[1] + ", Lagos");
            a.setLatitude((Double) p[2]);
            a.setLongitude((Double) p[3]);
            a.setCountryCode("NG");
            return a;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            // Only ever set here; a test resets it before the step it checks.
            if (Looper.myLooper() == Looper.getMainLooper()) onUiThread = true;
            Object[] best = PLACES[0];
            // Plain distance in degrees, enough to rank three close points; ties keep the earlier
            // place. The device's own point, 6.6018 and 3.3515, is Allen Avenue at distance 0.
            for (Object[] p : PLACES) if (Math.hypot((Double) p[2] - lat, (Double) p[3] - lon) < Math.hypot((Double) best[2] - lat, (Double) best[3] - lon)) best = p;
            List<Address> list = new ArrayList<>();
            // Always exactly one address, whatever max asks for.
            list.add(address(best));
            return list;
        }

        @Implementation
        protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener listener) {
            List<Address> list = new ArrayList<>();
            // Case-insensitive substring match on the street, so "allen" finds Allen Avenue; the
            // listener is called at once, on the calling thread.
            for (Object[] p : PLACES) if (((String) p[0]).toLowerCase().contains(name.toLowerCase())) list.add(address(p));
            listener.onGeocode(list);
        }
    }

    /**
     * Sockets opened by driverOnline, one per call, disconnected in offline.
     */
    private final List<Socket> sockets = new ArrayList<>();
    /**
     * driver is the user from the latest driverOnline; live is the order row found by the latest
     * submit.
     */
    private JsonObject driver, live;
    /**
     * Filled from socket threads while the test thread reads it, hence a copy-on-write list.
     */
    private final List<String> driverGot = new java.util.concurrent.CopyOnWriteArrayList<>();

    @After
    public void offline() {
        // Runs after each test even when it fails, so driver sockets do not stay connected into
        // the next one.
        for (Socket s : sockets) s.disconnect();
    }

    @Test
    public void homeMapShowsNearDriversAndTheirCard() throws Exception {
        signedIn(phone(), "Ada");
        ContentClientActivity home = home(null).get();
        driverOnline();
        // The driver reports a point just east of the device, at lon 3.3516.
        drive("geo", "\"lat\":\"6.6018\",\"lon\":\"3.3516\"");
        // An exact double match, since the marker carries the value the driver sent.
        waitFor("driver marker", () -> home.driverList.stream().anyMatch(d -> d.getMarker() != null && d.getMarker().getPosition().longitude == 3.3516));
        assertEquals(3.3516, driver.get("lon").getAsDouble(), 0);
        MapView map = home.findViewById(R.id.map_view_main_activity);
        // A down/up pair at one point makes a tap on the map; it must land on the driver's marker
        // for the card to open.
        touch(map, MotionEvent.ACTION_DOWN, map.getWidth() / 2f, map.getHeight() / 2f - 5);
        touch(map, MotionEvent.ACTION_UP, map.getWidth() / 2f, map.getHeight() / 2f - 5);
        waitFor("driver card", () -> home.findViewById(R.id.name_driver_info_fragment) != null);
        // "Bello Musa A." is surname, name and middle name from driverOnline's addUser.
        assertEquals("Bello Musa A.", text(home, R.id.name_driver_info_fragment));
        // Built from car_mark_id 1, car_model_id 1 and color_id 2 set in driverOnline.
        assertEquals("Toyota Camry, Black", text(home, R.id.car_driver_info_fragment));
    }

    @Test
    public void pickAddressesFromHistorySearchAndMap() {
        JsonObject me = signedIn(phone(), "Ada");
        // The past order gives the picker exactly one history row.
        pastOrder(me);
        ContentClientActivity home = home(null).get();
        home.findViewById(R.id.txt_from_make_order_fragment).performClick();
        RecyclerView history = waitView(home, R.id.recycler_places_ac_fragment);
        waitFor("history", () -> history.getAdapter() != null && history.getAdapter().getItemCount() == 1);
        // Real touch events, because these rows react to touches rather than clicks.
        tapRow(history, 0);
        // The history row fills the pickup with the past order's from address.
        waitFor("pickup from history", () -> text(home, R.id.txt_from_make_order_fragment).equals("Obafemi Awolowo Way 194, Lagos"));
        pick(home, R.id.txt_to_make_order_fragment, "allen");
        assertEquals("Allen Avenue 12, Lagos", text(home, R.id.txt_to_make_order_fragment));
        home.findViewById(R.id.txt_to_make_order_fragment).performClick();
        waitView(home, R.id.point_on_map_places_ac_fragment).performClick();
        dragAndReady(home);
        // The point-on-map result is the bare street and number, without ", Lagos".
        waitFor("destination from map", () -> text(home, R.id.txt_to_make_order_fragment).equals("Toyin Street 5"));
    }

    @Test
    public void addressUnderThePinLookedUpOffTheUiThread() {
        signedIn(phone(), "Ada");
        ContentClientActivity home = home(null).get();
        // The flag is static and survives between tests, so it is cleared before the lookup under
        // test.
        LagosGeocoder.onUiThread = false;
        home.findViewById(R.id.txt_to_make_order_fragment).performClick();
        waitView(home, R.id.point_on_map_places_ac_fragment).performClick();
        dragAndReady(home);
        waitFor("destination from map", () -> text(home, R.id.txt_to_make_order_fragment).equals("Toyin Street 5"));
        assertFalse(LagosGeocoder.onUiThread);
    }

    @Test
    public void saveHomeAndWorkAddress() {
        JsonObject me = signedIn(phone(), "Ada");
        ContentClientActivity home = home(null).get();
        home.findViewById(R.id.txt_from_make_order_fragment).performClick();
        View homeRow = waitView(home, R.id.home_address_place_autocomplete_fragment);
        // The home row shows only while the user has no home address.
        waitFor("no home address yet", () -> homeRow.getVisibility() == View.VISIBLE);
        homeRow.performClick();
        // The pin starts at the device location, Allen Avenue 12.
        waitFor("address under the pin", () -> shown(home, R.id.address_point_on_map_fragment).equals("Allen Avenue 12"));
        home.findViewById(R.id.ready_point_on_map_fragment).performClick();
        waitFor("home saved", () -> "Allen Avenue 12".equals(Store.s(me, "home_address")) && homeRow.getVisibility() == View.GONE);
        // home_lat is the device latitude, 6.6018.
        assertEquals(6.6018, me.get("home_lat").getAsDouble(), 1e-6);
        View workRow = home.findViewById(R.id.work_address_place_autocomplete_fragment);
        workRow.performClick();
        dragAndReady(home);
        waitFor("work saved", () -> "Toyin Street 5".equals(Store.s(me, "work_address")) && workRow.getVisibility() == View.GONE);
        RecyclerView list = home.findViewById(R.id.recycler_places_ac_fragment);
        // After saving, the work address appears first in the address list.
        assertEquals("Toyin Street 5", ((TextView) row(list, 0).findViewById(R.id.address_address_history_adapter)).getText().toString());
    }

    @Test
    public void createOrderWithPriceAndOptions() {
        JsonObject me = signedIn(phone(), "Ada");
        ActivityController<ContentClientActivity> c = home(null);
        ContentClientActivity home = c.get();
        pick(home, R.id.txt_from_make_order_fragment, "allen");
        type(home, R.id.price_make_order_fragment, "1500");
        home.findViewById(R.id.make_order_btn_make_order_fragment).performClick();
        // Without a destination the order is refused with the fill_address toast.
        assertEquals(home.getString(R.string.fill_address), lastToast());
        pick(home, R.id.txt_to_make_order_fragment, "obafemi");
        // Plus raises the passengers from 1 to 2, and the woman option sets woman_driver to 1.
        home.findViewById(R.id.plus_make_order_fragment).performClick();
        home.findViewById(R.id.woman_make_order_fragment).performClick();
        type(home, R.id.description_make_order_fragment, "Two bags");
        home.findViewById(R.id.make_order_btn_make_order_fragment).performClick();
        OrderClientActivity screen = submit(c).get();
        JsonObject o = live;
        // Expected: step 1 for a new order, both addresses, price 1500, 2 passengers, woman_driver
        // 1, invalid 0 and the description.
        assertEquals("1 Allen Avenue 12, Lagos Obafemi Awolowo Way 194, Lagos 1500 2 1 0 Two bags", Store.s(o, "step") + " " + Store.s(o, "from") + " "
                + Store.s(o, "to") + " " + Store.s(o, "price") + " " + Store.s(o, "count_passenger") + " " + Store.s(o, "woman_driver") + " "
                + Store.s(o, "invalid") + " " + Store.s(o, "description"));
        assertEquals(6.6142, o.get("to_lat").getAsDouble(), 1e-6);
        assertEquals("1500 naira", text(screen, R.id.price_order_created_fragment));
    }

    @Test
    public void repeatReverseOrEditPastOrder() {
        // Runs the three popup actions in one test, each with a new user and past order.
        int[] items = {R.id.repeat, R.id.reverse_road, R.id.change_repeat};
        for (int item : items) {
            // phone() counts user rows, so each pass signs in with a new number.
            JsonObject me = signedIn(phone(), "Ada");
            pastOrder(me);
            OrderHistoryActivity history = Robolectric.buildActivity(OrderHistoryActivity.class).setup().get();
            RecyclerView list = history.findViewById(R.id.recycler_view_order_history_activity);
            waitFor("past order", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
            row(list, 0).findViewById(R.id.popup_history_item_adapter).performClick();
            PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
            // Calls the popup's listener directly with the chosen menu item.
            shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
            Intent next = shadowOf(history).getNextStartedActivity();
            assertEquals(ContentClientActivity.class.getName(), next.getComponent().getClassName());
            ActivityController<ContentClientActivity> c = home(next);
            // Only change_repeat stops at the prefilled form and needs the order button; the other
            // two submit on their own, which submit below waits for.
            if (item == R.id.change_repeat) {
                assertEquals("Toyin Street 5, Lagos", text(c.get(), R.id.txt_to_make_order_fragment));
                assertEquals("3", text(c.get(), R.id.person_count_make_order_fragment));
                type(c.get(), R.id.price_make_order_fragment, "900");
                c.get().findViewById(R.id.make_order_btn_make_order_fragment).performClick();
            }
            // The order screen is closed so the next pass starts clean.
            submit(c).pause().stop().destroy();
            JsonObject o = live;
            boolean back = item == R.id.reverse_road;
            assertEquals(Store.s(me, "id"), Store.s(o, "passenger_id"));
            // Reverse swaps the ends: from becomes "Toyin Street 5, Lagos" and to_lat becomes
            // 6.6142; otherwise from stays and to_lat is 6.61.
            assertEquals(back ? "Toyin Street 5, Lagos" : "Obafemi Awolowo Way 194, Lagos", Store.s(o, "from"));
            assertEquals(back ? 6.6142 : 6.61, o.get("to_lat").getAsDouble(), 1e-4);
            // The price stays at the past order's 1200 unless edited to 900.
            assertEquals(item == R.id.change_repeat ? "900" : "1200", Store.s(o, "price"));
            assertEquals("3", Store.s(o, "count_passenger"));
        }
    }

    @Test
    public void acceptDriversCounterOffer() throws Exception {
        OrderClientActivity screen = liveOrder().get();
        driverOnline();
        // The driver offers 1700 against the order's 1500.
        drive("order_trade", "\"driver_id\":\"" + Store.s(driver, "id") + "\",\"price\":\"1700\"");
        acceptOffer(screen, "1700");
    }

    @Test
    public void offerPushedWhileOrderScreenClosed() throws Exception {
        // The screen is closed before the offer, so it must reach the client by push and a
        // reopened app.
        liveOrder().pause().stop().destroy();
        driverOnline();
        drive("order_trade", "\"driver_id\":\"" + Store.s(driver, "id") + "\",\"price\":\"950\"");
        // The server records the offer in taxi_trades; the push is sent only after that.
        waitFor("offer pending", () -> store.find("taxi_trades", "order_id", Store.s(live, "id")) != null);
        push("type", "order_trade", "id", Store.s(live, "id"), "driver_id", Store.s(driver, "id"), "price", "950");
        // Starts as the notification would: slides skipped, client role.
        prefs().edit().putBoolean("splash", false).putString("role", "client").apply();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get(); // the notification opens it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor("the order resumed", login::isFinishing);
        // Login resumes the order screen, whose dialog must list the pending 950 offer.
        acceptOffer(Robolectric.buildActivity(OrderClientActivity.class, shadowOf(login).getNextStartedActivity()).setup().get(), "950");
    }

    @Test
    public void offersLeftUnansweredTimeOut() throws Exception {
        OrderClientActivity screen = liveOrder().get();
        RecyclerView[] offers = new RecyclerView[1];
        // Three offers, each from a new driver with his own socket.
        for (String price : new String[]{"1600", "1700", "1800"}) {
            driverOnline();
            drive("order_trade", "\"driver_id\":\"" + Store.s(driver, "id") + "\",\"price\":\"" + price + "\"");
            // After 1600 the dialog holds one offer; 1700 makes two, then the first is rejected;
            // 1800 brings it back to two.
            int shown = price.equals("1600") ? 1 : 2;
            waitFor("offer " + price, () -> {
                DialogFragment d = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("TradeDialogFragment");
                offers[0] = d == null || d.getView() == null ? null : d.getView().findViewById(R.id.recycler_trade_dialog_fragment);
                return offers[0] != null && offers[0].getAdapter().getItemCount() == shown;
            });
            // Rejects the 1600 offer before the 1800 one arrives.
            if (price.equals("1700")) row(offers[0], 0).findViewById(R.id.reject_btn_trade_adapter).performClick(); // the first offer
        }
        assertTrue(((TextView) row(offers[0], 1).findViewById(R.id.price_trade_adapter)).getText().toString().startsWith("1800"));
        // The clock advances 16 seconds at a time: the first advance leaves one offer, the second
        // none, after which the dialog is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertEquals(1, offers[0].getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("TradeDialogFragment"));
    }

    @Test
    public void followOrderThroughEveryStep() throws Exception {
        OrderClientActivity screen = liveOrder().get();
        assertEquals("Allen Avenue 12, Lagos", text(screen, R.id.from_order_created_fragment));
        driverOnline();
        // Indexed by step; slots 0 and 1 are unused, and step 5 shows the rating card instead of a
        // title.
        String[] titles = {null, null, screen.getString(R.string.driver_accept), screen.getString(R.string.driver_drove_up), screen.getString(R.string.on_way)};
        for (int step = 2; step <= 5; step++) {
            // toStep emits each driver event from the current step up to this one.
            toStep(step);
            if (step < 5) {
                String title = titles[step];
                waitFor("step " + step, () -> shown(screen, R.id.title_driver_get_order_fragment).equals(title));
                assertEquals("Bello Musa A.", text(screen, R.id.name_driver_get_order_fragment));
            }
        }
        waitFor("rating card", () -> screen.findViewById(R.id.name_rate_driver_fragment) != null);
        assertEquals("Toyota Camry", text(screen, R.id.car_rate_driver_fragment));
        // After the trip ends the saved order_id is reset to "noval".
        assertEquals("noval", prefs().getString("order_id", ""));
    }

    @Test
    public void stepSoundsReleasedWhenPlayed() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects a shadow for each MediaPlayer the app creates.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        liveOrder();
        driverOnline();
        toStep(3);
        // Steps 2 and 3 each play one sound, so two players are expected.
        waitFor("a sound each step", () -> players.size() == 2);
        // One second for playback to complete, after which each player must be released, reaching
        // END.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (ShadowMediaPlayer p : players) assertEquals(ShadowMediaPlayer.State.END, p.getState());
    }

    @Test
    public void cancelWhileSearchingAndAfterDriverTookIt() throws Exception {
        ActivityController<OrderClientActivity> c = liveOrder();
        OrderClientActivity screen = c.get();
        JsonObject first = live;
        screen.findViewById(R.id.cancel_btn_order_created_fragment).performClick();
        // Step 0 marks a cancelled order.
        waitFor("cancelled while searching", () -> "0".equals(Store.s(first, "step")) && screen.getString(R.string.order_canceled).equals(lastToast()));
        assertEquals(ContentClientActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle();
        // Home must be started only once after cancelling.
        assertNull("home opened once", shadowOf(screen).getNextStartedActivity());
        c.pause().stop().destroy();
        OrderClientActivity again = liveOrder().get();
        driverOnline();
        toStep(2);
        // Once a driver has taken the order, cancelling uses a different button on the driver
        // view.
        View cancel = again.findViewById(R.id.cancel_btn_order_driver_activity);
        waitFor("cancel shown", () -> cancel.getVisibility() == View.VISIBLE);
        JsonObject second = live;
        cancel.performClick();
        waitFor("cancelled with driver", () -> "0".equals(Store.s(second, "step")) && again.isFinishing());
        assertEquals("noval", prefs().getString("order_id", ""));
    }

    @Test
    public void callTheDriver() throws Exception {
        OrderClientActivity screen = liveOrder().get();
        driverOnline();
        // Step 4 is on the way, where the call button is shown.
        toStep(4);
        View call = screen.findViewById(R.id.call_order_driver_activity);
        waitFor("call shown", () -> call.getVisibility() == View.VISIBLE);
        call.performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial URI is "tel: +" followed by the driver's phone, with a space after the colon.
        assertEquals("tel: +" + Store.s(driver, "phone"), dial.getData().toString());
    }

    @Test
    public void rateTheDriver() throws Exception {
        OrderClientActivity screen = liveOrder().get();
        driverOnline();
        toStep(5);
        View send = waitView(screen, R.id.send_btn_rate_driver_fragment);
        send.performClick();
        // Sending with no stars chosen is refused with the no_rating toast.
        assertEquals(screen.getString(R.string.no_rating), lastToast());
        ((android.view.ViewGroup) screen.findViewById(R.id.rating_send_rate_driver_fragment)).getChildAt(3).performClick();
        type(screen, R.id.desc_rate_driver_fragment, "Polite and fast");
        send.performClick();
        waitFor("feedback stored", () -> store.find("feedback", "parent_id", Store.s(live, "id")) != null);
        JsonObject f = store.find("feedback", "parent_id", Store.s(live, "id"));
        // The feedback row is tied to the order by parent_id.
        assertEquals("4.0 Polite and fast " + Store.s(driver, "id"), Store.s(f, "rating") + " " + Store.s(f, "text") + " " + Store.s(f, "driver_id"));
        waitFor("back home", () -> screen.isFinishing());
    }

    private String phone() {
        // Derived from the number of user rows, zero-padded to six digits: with 12 users it is
        // "2348079000012". Unique only while rows are only ever added.
        return String.format("2348079%06d", rows("users").size());
    }

    /** The client's home screen, the device located at Allen Avenue 12. */
    private ActivityController<ContentClientActivity> home(Intent intent) {
        // Grants fine location and sets the last known GPS fix to Allen Avenue, so the home starts
        // there.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(6.6018);
        here.setLongitude(3.3515);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // intent is null for a plain start, or the intent from the history screen.
        ActivityController<ContentClientActivity> c = Robolectric.buildActivity(ContentClientActivity.class, intent).setup();
        // The order button appearing means the order form fragment is attached.
        waitView(c.get(), R.id.make_order_btn_make_order_fragment);
        return c;
    }

    /** Opens the address picker from a label, searches the query and picks the first match. */
    private void pick(ContentClientActivity home, int label, String query) {
        // Lets earlier UI work finish before the label is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(label).performClick();
        TextView input = waitView(home, android.R.id.input);
        input.setText(query);
        // The search action runs the name lookup, which fills the list.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = home.findViewById(android.R.id.list);
        waitFor("matches", () -> found.getCount() > 0);
        found.performItemClick(found.getChildAt(0), 0, 0);
        // The picker is closed once its input view is gone and the label has text.
        waitFor("address picked", () -> home.findViewById(android.R.id.input) == null && text(home, label).length() > 0);
    }

    /** Drags the point-on-map view north onto Toyin Street and taps ready. */
    private void dragAndReady(ContentClientActivity home) {
        MapView map = waitView(home, R.id.map_point_on_map_fragment);
        // 190 dp converted to pixels with the screen density, so the drag is the same length on
        // any density.
        float dy = 190 * home.getResources().getDisplayMetrics().density;
        // Waits for the first address under the pin, a sign the map is ready for touches.
        waitFor("map ready", () -> shown(home, R.id.address_point_on_map_fragment).length() > 0);
        touch(map, MotionEvent.ACTION_DOWN, 100, 100);
        touch(map, MotionEvent.ACTION_MOVE, 100, 100 + dy);
        touch(map, MotionEvent.ACTION_UP, 100, 100 + dy);
        waitFor("address under the pin", () -> text(home, R.id.address_point_on_map_fragment).equals("Toyin Street 5"));
        home.findViewById(R.id.ready_point_on_map_fragment).performClick();
    }

    /** After the order button: waits for the live order screen the app starts and opens it. */
    private ActivityController<OrderClientActivity> submit(ActivityController<ContentClientActivity> c) {
        // peek leaves the intent in place for the get call below.
        waitFor("live order screen", () -> shadowOf(c.get()).peekNextStartedActivity() != null);
        Intent next = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(OrderClientActivity.class.getName(), next.getComponent().getClassName());
        // The home is closed so only the order screen runs from here on.
        c.pause().stop().destroy();
        ActivityController<OrderClientActivity> screen = Robolectric.buildActivity(OrderClientActivity.class, next).setup();
        // live is the store row for the order_id the app saved.
        live = store.find("taxi_orders", "id", prefs().getString("order_id", ""));
        waitView(screen.get(), R.id.price_order_created_fragment);
        return screen;
    }

    /** A signed-in client's order from Allen Avenue to Obafemi Awolowo Way for 1500, on the live order screen. */
    private ActivityController<OrderClientActivity> liveOrder() {
        // Reuses an existing sign-in, so two orders in one test belong to the same client.
        if (prefs().getString("token", null) == null) signedIn(phone(), "Ada");
        ActivityController<ContentClientActivity> c = home(null);
        pick(c.get(), R.id.txt_from_make_order_fragment, "allen");
        pick(c.get(), R.id.txt_to_make_order_fragment, "obafemi");
        type(c.get(), R.id.price_make_order_fragment, "1500");
        c.get().findViewById(R.id.make_order_btn_make_order_fragment).performClick();
        return submit(c);
    }

    /** A finished trip of this client: Obafemi Awolowo Way to Toyin Street, 3 passengers, 1200. */
    private void pastOrder(JsonObject me) {
        // Gson's parser accepts the single-quoted, unquoted-key text; driver_id is null, so no
        // driver is set.
        store.add("taxi_orders", new JsonParser().parse("{step:5,city_id:'1',passenger_id:'" + Store.s(me, "id") + "',driver_id:null,"
                + "from:'Obafemi Awolowo Way 194, Lagos',from_lat:6.6142,from_lon:3.3581,to:'Toyin Street 5, Lagos',to_lat:6.61,to_lon:3.3515,"
                + "price:'1200',count_passenger:'3',get_passenger:'0',bonus:'0',woman_driver:'0',invalid:'0'}").getAsJsonObject());
    }

    /** A registered driver with a car who paid his access (balance credited by the test), online on his own socket. */
    private void driverOnline() throws Exception {
        String phone = phone();
        driver = store.addUser(phone, "Musa", "Bello", "A.", "1");
        JsonObject car = new JsonObject();
        for (String[] kv : new String[][]{{"car_mark_id", "1"}, {"car_model_id", "1"}, {"year", "2015"}, {"color_id", "2"}, {"number", "LAG-123-XY"}}) car.addProperty(kv[0], kv[1]);
        driver.add("car", car);
        driver.addProperty("driver_was", 1);
        driver.addProperty("role", 2);
        // Credits exactly the access fee, then pays it through api/access.
        store.credit(phone, Store.FEE);
        HttpURLConnection http = (HttpURLConnection) new URL(API.HOST + "api/access").openConnection();
        http.setDoOutput(true);
        // A form body with only the token.
        try (OutputStream out = http.getOutputStream()) { out.write(("token=" + Store.s(driver, "token")).getBytes()); }
        assertEquals(200, http.getResponseCode());
        IO.Options own = new IO.Options();
        // forceNew keeps this socket apart from the app's own socket.
        own.forceNew = true;
        Socket s = IO.socket(API.HOST.replaceFirst("/$", ":3000"), own);
        // Records the names of these events as the driver receives them.
        for (String ev : new String[]{"order", "order_trade_accept"}) s.on(ev, args -> driverGot.add(ev));
        sockets.add(s.connect());
        // Announces the driver online, as the driver app would.
        drive("online", null);
    }

    /** Emits a driver app's event with his token and the live order's id, plus extra JSON members. */
    private void drive(String event, String extra) {
        // Sent from the latest socket as the latest driver; order_id is added only once live is
        // set.
        sockets.get(sockets.size() - 1).emit(event, "{\"token\":\"" + Store.s(driver, "token") + "\"" + (live == null ? "" : ",\"order_id\":\"" + Store.s(live, "id") + "\"")
                + (extra == null ? "" : "," + extra) + "}");
    }

    /** The driver takes the order at its price and moves it on to the given step (2 taken, 3 arrived, 4 on the way, 5 finished). */
    private void toStep(int step) {
        String[] events = {null, null, "order_accept", "order_arrived", "order_out", "order_end"};
        // Starts after the order's current step, and waits for the store to reach each step before
        // sending the next event.
        for (int s = live.get("step").getAsInt() + 1; s <= step; s++) {
            drive(events[s], null);
            // A final copy for the lambda.
            int want = s;
            waitFor("step " + s, () -> live.get("step").getAsInt() == want);
        }
    }

    /** The offer dialog shows the driver at the price; accepting gives him the order at that price and tells him. */
    private void acceptOffer(OrderClientActivity screen, String price) {
        waitFor("offer dialog", () -> screen.getSupportFragmentManager().findFragmentByTag("TradeDialogFragment") != null);
        View dialog = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("TradeDialogFragment")).getView();
        // The first offer row in the dialog.
        View offer = row(dialog.findViewById(R.id.recycler_trade_dialog_fragment), 0);
        assertEquals("Musa Bello", ((TextView) offer.findViewById(R.id.name_trade_adapter)).getText().toString());
        assertTrue(((TextView) offer.findViewById(R.id.price_trade_adapter)).getText().toString().startsWith(price));
        offer.findViewById(R.id.accept_btn_trade_adapter).performClick();
        waitFor("driver assigned", () -> shown(screen, R.id.title_driver_get_order_fragment).equals(screen.getString(R.string.driver_accept)));
        JsonObject o = live;
        // The order must be at step 2 with the offered price and this driver.
        assertEquals("2 " + price + " " + Store.s(driver, "id"), Store.s(o, "step") + " " + Store.s(o, "price") + " " + Store.s(o, "driver_id"));
        // The driver's socket must receive order_trade_accept.
        waitFor("driver told", () -> driverGot.contains("order_trade_accept"));
    }

    private static void touch(View v, int action, float x, float y) {
        // Down and event times are equal; the event is recycled after dispatch.
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static void tapRow(RecyclerView list, int position) {
        View r = row(list, position);
        // Touches 5 px inside the row's top-left corner.
        touch(list, MotionEvent.ACTION_DOWN, r.getX() + 5, r.getY() + 5);
        touch(list, MotionEvent.ACTION_UP, r.getX() + 5, r.getY() + 5);
    }

    private static View row(RecyclerView list, int position) {
        // Measures and lays out at 480x800 so the view holder for the position exists; a position
        // beyond the laid-out rows returns null and fails.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String shown(android.app.Activity a, int id) {
        // Gives "" while the view is absent, so waits on fragments not yet attached keep polling.
        return a.findViewById(id) == null ? "" : text(a, id);
    }

    private static void type(android.app.Activity a, int id, String value) {
        type(a.getWindow().getDecorView(), id, value);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T waitView(android.app.Activity a, int id) {
        // The message names the view's resource entry, so a timeout says which view never
        // appeared.
        waitFor("view " + a.getResources().getResourceEntryName(id), () -> a.findViewById(id) != null);
        return (T) a.findViewById(id);
    }
}
