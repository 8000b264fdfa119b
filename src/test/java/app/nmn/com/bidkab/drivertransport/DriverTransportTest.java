/*
 * Drives the driver's five transport screens through Robolectric, using the store field inherited
 * from AppTest. Each test seeds rows into that store, signs a driver in through the app's
 * preferences, opens an activity and acts on its views with made-up touch events. The KINDS table
 * pairs each screen with the type prefix of its orders and autos rows and with the view ids that
 * differ between row layouts, so every loop runs the same steps for each kind. The helpers measure
 * and lay out a list at 480x800 before reading its rows, because the host draws no frames and a
 * RecyclerView has no view holder for a position it has not laid out.
 */
package app.nmn.com.bidkab.drivertransport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.nmn.com.bidkab.AppTest;
import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.client.fragment.ImageDialogFragment;
import app.nmn.com.bidkab.driver.activity.BetweenCityDriverActivity;
import app.nmn.com.bidkab.driver.activity.CargoDriverActivity;
import app.nmn.com.bidkab.driver.activity.MotoDriverActivity;
import app.nmn.com.bidkab.driver.activity.SpecTechDriverActivity;
import app.nmn.com.bidkab.driver.activity.ToyDriverActivity;

import backend.Store;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** D-C1..C3, D-D1..D3, D-E1..E3, D-F1..F3, D-G1..G3: the driver's intercity, cargo, special, moto and VIP tabs. */
public class DriverTransportTest extends AppTest {
    /** activity, type prefix, call view id in a browse row, popup view id in a my-autos row. */
    private static final Object[][] KINDS = {
            {BetweenCityDriverActivity.class, "intercity", R.id.phone_moto_order_list_adapter, R.id.popup_my_toy_list_adapter},
            {CargoDriverActivity.class, "cargo", R.id.phone_spec_tech_order_list_adapter, R.id.popup_my_moto_adapter},
            {SpecTechDriverActivity.class, "special", R.id.phone_spec_tech_order_list_adapter, R.id.popup_my_moto_adapter},
            {MotoDriverActivity.class, "moto", R.id.phone_moto_order_list_adapter, R.id.popup_my_moto_adapter},
            {ToyDriverActivity.class, "toy", R.id.phone_toy_order_list_adapter, R.id.popup_my_toy_list_adapter}};

    /**
     * Seeds 22 orders per kind for one client. Twenty-one are Lagos to Abuja, priced 1000 to 1020,
     * and only the last of them has a photo; one more, Kano to Enugu for 4000, is added last. Each
     * screen is then checked for paging, the dial intent, the photo dialog and the from-city
     * filter.
     */
    @Test
    public void browseClientsOrders() throws Exception {
        driver("2348000001401");
        JsonObject client = store.userByPhone("2348000001499");
        // Reuses the client when this phone is already in the store, so the same user is not added
        // twice.
        if (client == null) client = store.addUser("2348000001499", "Ada", "Obi", "", "1");
        for (Object[] k : KINDS) {
            // i == 20 is the 21st row, priced 1020, and it is the only one that gets an image
            // path.
            for (int i = 0; i < 21; i++) row("orders", k[1] + "_orders", client, "Lagos", "Abuja", String.valueOf(1000 + i), i == 20 ? "uploads/orders/x.jpg" : null);
            row("orders", k[1] + "_orders", client, "Kano", "Enugu", "4000", null);
        }
        // Only the first screen is built directly; every later one is reached through the drawer,
        // so the drawer rows are tested as well.
        AppCompatActivity next = open(KINDS[0][0]);
        for (int n = 0; n < KINDS.length; n++) {
            Object[] k = KINDS[n];
            AppCompatActivity a = next;
            assertTrue(k[0] == a.getClass());
            RecyclerView list = a.findViewById(R.id.recycler_moto_order_list);
            // A first page of 20 out of 22 rows is expected. Row 0 must be the Kano row, added
            // last, so the screen is expected to show the newest row first.
            waitFor(k[1] + " first page", () -> count(list) == 20);
            assertTrue(texts(row(list, 0)).contains("4000 naira"));
            // Scrolling to the last loaded row is expected to load the rest: 20 + 2 = 22.
            list.scrollToPosition(19);
            waitFor(k[1] + " second page", () -> count(list) == 22);
            // Scrolls back to the top so rows 0 and 1 are laid out again for the steps below.
            list.scrollToPosition(0);
            // k[2] is the call button id, which differs between the two row layouts.
            row(list, 0).findViewById((int) k[2]).performClick();
            Intent dial = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            // The expected URI has a space after "tel:" and a plus before the client's phone.
            assertEquals("tel: +2348000001499", dial.getDataString());
            // Only rows with the spec-tech layout (cargo and special) are checked for photos. Row
            // 1 is the 1020 order, the one with an image, because the newest-first order puts it
            // just below the Kano row.
            if (k[2].equals(R.id.phone_spec_tech_order_list_adapter)) {
                RecyclerView photos = row(list, 1).findViewById(R.id.recycler_spec_tech_order_list_adapter);
                waitFor("thumbnail", () -> count(photos) == 1);
                tap(photos, 0);
                String tag = ImageDialogFragment.class.getSimpleName();
                waitFor("photo dialog", () -> a.getSupportFragmentManager().findFragmentByTag(tag) != null);
                DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
                // The dialog is expected to receive the stored path unchanged under "path".
                assertEquals("uploads/orders/x.jpg", d.getArguments().getString("path"));
            }
            // Screens that hide linear_moto_order_list skip the from-city filter check.
            if (a.findViewById(R.id.linear_moto_order_list).getVisibility() == View.VISIBLE) {
                AutoCompleteTextView from = a.findViewById(R.id.from_moto_order_list_fragment);
                waitFor("cities", () -> from.getAdapter() != null);
                from.setText("Kan");
                waitFor("suggestions", () -> from.getAdapter().getCount() == 1);
                // Position 0 is the one suggestion counted above.
                from.getOnItemClickListener().onItemClick(null, null, 0, 0);
                // Only the Kano to Enugu row matches the from city Kano.
                waitFor("filtered by from", () -> count(list) == 1 && texts(row(list, 0)).contains("Enugu"));
            }
            if (n + 1 < KINDS.length) next = fromDrawer(a, n + 3);
        }
    }

    /**
     * Publishes one vehicle per kind from tab 1 and checks the stored autos row. Screens with a
     * from/to route form use the between_create ids. The others use the moto_create ids, plus a
     * photo grid when that grid has an adapter.
     */
    @Test
    public void publishMyVehicle() throws Exception {
        JsonObject me = driver("2348000001402");
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "truck.png");
        photo.getParentFile().mkdirs();
        // A 300x300 PNG of random pixels, written to the public Pictures folder, gives the picker
        // result a real file that can be decoded. Seed 1 makes the pixels the same on every run.
        BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        Random r = new Random(1);
        for (int x = 0; x < 300; x++) for (int y = 0; y < 300; y++) img.setRGB(x, y, r.nextInt());
        ImageIO.write(img, "png", photo);
        for (Object[] k : KINDS) {
            // Clears earlier toasts, so only this screen's messages are compared.
            ShadowToast.reset();
            AppCompatActivity a = open(k[0]);
            tab(a, 1);
            // A route form is recognised by whether the between-create button exists in its view
            // tree.
            boolean route = a.findViewById(R.id.make_order_btn_between_create_fragment) != null;
            View button = a.findViewById(route ? R.id.make_order_btn_between_create_fragment : R.id.make_order_btn_moto_create_fragment);
            String type = k[1] + "_autos";
            // Only intercity checks the empty form: a click with no from city must show fill_field
            // plus the from label and store no auto.
            if (k[1].equals("intercity")) {
                button.performClick();
                assertEquals(a.getString(R.string.fill_field) + " " + a.getString(R.string.from), lastToast());
                assertTrue(mine(me, type).isEmpty());
                waitFor("cities", () -> ((AutoCompleteTextView) a.findViewById(R.id.from_between_create_fragment)).getAdapter() != null);
            }
            if (route) {
                type(a.getWindow().getDecorView(), R.id.from_between_create_fragment, "Lagos");
                type(a.getWindow().getDecorView(), R.id.to_between_create_fragment, "Ibadan");
            }
            type(a.getWindow().getDecorView(), route ? R.id.price_between_create_fragment : R.id.price_moto_create_fragment, "25000");
            type(a.getWindow().getDecorView(), route ? R.id.note_between_create_fragment : R.id.note_moto_create_fragment, "AC, 4 seats");
            RecyclerView grid = a.findViewById(R.id.recycler_moto_create_fragment);
            // Photos are tested only on non-route screens whose grid has an adapter. The same flag
            // sets how many images the stored auto must hold, 1 or 0.
            boolean photos = !route && grid.getAdapter() != null;
            if (photos) {
                // Keeps the placeholder drawable, so the wait below can tell when the slot shows a
                // different one.
                Object placeholder = ((ImageView) row(grid, 0).findViewById(R.id.image_picker_adapter)).getDrawable();
                tap(grid, 0);
                Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
                // The picker is expected to be limited to one image.
                assertEquals(1, pick.getIntExtra("selector_max_image_number", 0));
                ArrayList<String> chosen = new ArrayList<>();
                chosen.add(photo.getPath());
                // Feeds the picker's answer back under selector_results, holding the PNG's path.
                shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selector_results", chosen));
                waitFor("photo in slot", () -> ((ImageView) row(grid, 0).findViewById(R.id.image_picker_adapter)).getDrawable() != placeholder);
            }
            button.performClick();
            waitFor(k[1] + " published", () -> a.getString(R.string.new_auto_created).equals(lastToast()));
            // mine puts the newest matching row first, so index 0 is the auto just published.
            JsonObject auto = mine(me, type).get(0);
            assertEquals("25000", Store.s(auto, "price"));
            assertEquals("AC, 4 seats", Store.s(auto, "description"));
            // Non-route forms have no destination field, so no "to" value is expected.
            assertEquals(route ? "Ibadan" : null, Store.s(auto, "to"));
            assertEquals(photos ? 1 : 0, auto.getAsJsonArray("images").size());
            // After a successful publish, the price field is expected to be cleared.
            assertEquals("", text(a, route ? R.id.price_between_create_fragment : R.id.price_moto_create_fragment));
            a.finish();
        }
    }

    /**
     * Seeds one active auto per kind. Through the row's popup menu it deactivates, activates and
     * then deletes that auto, in this order. After each step it checks the store, and after the
     * first two it also checks the status text on the row.
     */
    @Test
    public void manageMyVehicles() {
        JsonObject me = driver("2348000001403");
        for (Object[] k : KINDS) {
            String type = k[1] + "_autos";
            JsonObject auto = row("autos", type, me, "Lagos", "Abuja", "9000", null);
            AppCompatActivity a = open(k[0]);
            tab(a, 2);
            RecyclerView list = a.findViewById(R.id.recycler_my_moto);
            waitFor(k[1] + " my autos", () -> count(list) == 1 && texts(row(list, 0)).contains(a.getString(R.string.active)));
            // null stands for the delete step, where the row must be gone from autos rather than
            // carry a status.
            String[] expect = {"0", "1", null};
            int[] items = {R.id.deactivate, R.id.activate, R.id.delete};
            for (int i = 0; i < 3; i++) {
                // The row is looked up again on each pass because the list may have rebound it;
                // k[3] is the popup button id for this layout.
                row(list, 0).findViewById((int) k[3]).performClick();
                PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
                menu.getMenu().performIdentifierAction(items[i], 0);
                String want = expect[i];
                waitFor(k[1] + " status " + want, () -> want == null ? store.find("autos", "id", Store.s(auto, "id")) == null : want.equals(Store.s(auto, "status")));
                int shown = i == 0 ? R.string.not_active : R.string.active;
                // texts puts "|" after each TextView's text, which pins the label to the end of a
                // single view's text.
                if (i < 2) waitFor("status shown", () -> texts(row(list, 0)).contains(a.getString(shown) + "|"));
            }
            waitFor("row removed", () -> count(list) == 0);
            assertNull(store.find("autos", "id", Store.s(auto, "id")));
            a.finish();
        }
    }

    /**
     * Changes the driver's token in the store to one the app does not hold, so refreshing "my
     * autos" is refused. It checks that the spinner still stops, then restores the token for the
     * next kind.
     */
    @Test
    public void pullToRefreshStopsWhenTheServerRefuses() {
        JsonObject me = driver("2348000001404");
        String token = Store.s(me, "token");
        for (Object[] k : KINDS) {
            AppCompatActivity a = open(k[0]);
            tab(a, 2);
            RecyclerView list = a.findViewById(R.id.recycler_my_moto);
            waitFor(k[1] + " my autos", () -> count(list) == 0);
            synchronized (store) { me.addProperty("token", "signed-out"); }
            SwipeRefreshLayout swipe = a.findViewById(R.id.swipe_my_moto);
            pull(swipe);
            // The spinner must already be running from the gesture itself, before any reply comes
            // back.
            assertTrue(swipe.isRefreshing());
            waitFor(k[1] + " spinner stopped", () -> !swipe.isRefreshing());
            synchronized (store) { me.addProperty("token", token); }
            a.finish();
        }
    }

    /**
     * After tabs 1 and 2 have been shown, returning to tab 0 must still leave the from field with
     * a city adapter that narrows "Kan" to one city.
     */
    @Test
    public void intercityCitySuggestionsAfterTheOrdersTabComesBack() {
        driver("2348000001405");
        AppCompatActivity a = open(BetweenCityDriverActivity.class);
        tab(a, 1);
        tab(a, 2);
        tab(a, 0);
        AutoCompleteTextView from = a.findViewById(R.id.from_moto_order_list_fragment);
        waitFor("cities", () -> from.getAdapter() != null);
        from.setText("Kan");
        waitFor("suggestions", () -> from.getAdapter().getCount() == 1);
    }

    /** A driver the server knows (as api/transition/driver leaves it), signed in as the app saves it. */
    private JsonObject driver(String phone) {
        // Adds the driver, with a car, driver_was 1 and role 2, only the first time a phone is
        // used. Later calls reuse that user and only rewrite the preferences.
        JsonObject u = store.userByPhone(phone);
        if (u == null) {
            u = store.addUser(phone, "Musa", "Bello", "", "1");
            JsonObject car = new JsonObject();
            for (String[] kv : new String[][]{{"car_mark_id", "1"}, {"car_model_id", "1"}, {"year", "2015"}, {"color_id", "1"}, {"number", "LAG123"}})
                car.addProperty(kv[0], kv[1]);
            u.add("car", car);
            u.addProperty("driver_was", 1);
            u.addProperty("role", 2);
        }
        // All values are saved as strings, with role "driver" and city 1, so the app starts as
        // this driver already signed in.
        prefs().edit().putString("token", Store.s(u, "token")).putString("phone", phone).putString("role", "driver")
                .putString("driver_was", "true").putString("driver_city_id", "1").putString("user_id", Store.s(u, "id")).apply();
        return u;
    }

    private JsonObject row(String table, String type, JsonObject owner, String from, String to, String price, String image) {
        // Every field is a string with status "1" and city 1, and the description is "note " plus
        // the price; for example, price 1003 gives "note 1003". A null image leaves an empty
        // images array.
        JsonObject o = new JsonObject();
        String[] kv = {"type", type, "user_id", Store.s(owner, "id"), "city_id", "1", "from", from, "to", to, "price", price,
                "description", "note " + price, "out_date", "01.06.2025", "status", "1"};
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        JsonArray images = new JsonArray();
        if (image != null) {
            JsonObject im = new JsonObject();
            im.addProperty("path", image);
            images.add(im);
        }
        o.add("images", images);
        return store.add(table, o);
    }

    private List<JsonObject> mine(JsonObject me, String type) {
        List<JsonObject> list = new ArrayList<>();
        // Each match is inserted at the front, so the rows come out in the reverse of
        // rows("autos") order.
        for (JsonObject o : rows("autos")) if (type.equals(Store.s(o, "type")) && Store.s(me, "id").equals(Store.s(o, "user_id"))) list.add(0, o);
        return list;
    }

    private static AppCompatActivity open(Object cls) {
        // The cast is needed because KINDS holds the classes as Object; setup runs the activity
        // through create, start and resume.
        @SuppressWarnings("unchecked") Class<AppCompatActivity> c = (Class<AppCompatActivity>) cls;
        return Robolectric.buildActivity(c).setup().get();
    }

    /** Taps a row of the driver drawer and opens the screen it starts. */
    private static AppCompatActivity fromDrawer(AppCompatActivity a, int position) throws ClassNotFoundException {
        tap(a.findViewById(R.id.recycler_view_client_nav_body), position);
        Intent i = shadowOf(a).getNextStartedActivity();
        // Moving away through the drawer is expected to finish the current screen.
        assertTrue(a.isFinishing());
        @SuppressWarnings("unchecked") Class<AppCompatActivity> c = (Class<AppCompatActivity>) Class.forName(i.getComponent().getClassName());
        // Builds the next activity with the intent that was started, so whatever that intent
        // carries reaches it.
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static void tab(AppCompatActivity a, int i) {
        ((TabLayout) a.findViewById(R.id.tabs_view_pager_activity)).getTabAt(i).select();
        waitFor("tab " + i, () -> true);
    }

    private static int count(RecyclerView list) {
        // Gives -1 while no adapter is set, so a wait for 0 rows is not met before the list has
        // loaded.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private static View row(RecyclerView list, int position) {
        // With no frames drawn, measuring and laying out here is what creates the view holders. A
        // position outside the 800 px height gets null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(position);
        return h == null ? null : h.itemView;
    }

    /** A finger pulling the list down past the refresh distance, as a person refreshes it. */
    private static void pull(SwipeRefreshLayout swipe) {
        swipe.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        swipe.layout(0, 0, 480, 800);
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y = 10 and moves to 700 in 50 px steps over 750 ms, well past
        // the distance that triggers a refresh.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 50; y <= 700; y += 50) swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 750, MotionEvent.ACTION_UP, 100, 700, 0));
        // The host draws no frames: end the spinner's move into place as its last frame does (it then calls the listener).
        for (int i = 0; i < swipe.getChildCount(); i++)
            if (swipe.getChildAt(i).getAnimation() != null) ReflectionHelpers.callInstanceMethod(swipe.getChildAt(i), "onAnimationEnd");
    }

    /** A finger tap on an item of a list that reads taps through RecyclerTouchListener. */
    private static void tap(RecyclerView list, int position) {
        View item = row(list, position);
        // Touches 1 px inside the item's top-left corner, so the touch lands on the item and not
        // on its edge.
        float x = item.getLeft() + 1, y = item.getTop() + 1;
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point read as a single tap.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String texts(View v) {
        // Walks the tree depth first and appends each TextView's text followed by "|"; for
        // example, "Lagos" and "4000 naira" give "Lagos|4000 naira|". Views that are neither a
        // TextView nor a ViewGroup add nothing.
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }
}
