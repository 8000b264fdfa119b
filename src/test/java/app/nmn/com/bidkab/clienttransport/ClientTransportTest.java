/*
 * Robolectric tests drive the client's intercity, cargo, special, moto and VIP screens, then check
 * both the rows those screens render and the order records read back from the backend store. Each
 * test signs a user in and often seeds drivers, autos or orders through multipart posts to the API
 * URLs. It opens a screen and moves to the others by tapping drawer rows, using the KINDS table to
 * map an index to the screen class, order type, auto type, drawer position and delete-popup id.
 * Server answers and image loads arrive asynchronously, so the tests push the UI forward by idling
 * the main looper and polling with waitFor. Rows are compared as text flattened from each attached
 * row's visible TextViews.
 */
package app.nmn.com.bidkab.clienttransport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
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
import app.nmn.com.bidkab.client.activity.BetweenCityActivity;
import app.nmn.com.bidkab.client.activity.CargotechniqueActivity;
import app.nmn.com.bidkab.client.activity.MotoActivity;
import app.nmn.com.bidkab.client.activity.SpectechniqueActivity;
import app.nmn.com.bidkab.client.activity.ToyTaksiActivity;
import app.nmn.com.bidkab.common.constantas.API;
import backend.Store;
import com.google.gson.JsonObject;
import com.zfdang.multiple_images_selector.ImagesSelectorActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** C-E1..E3, C-F1..F3, C-G1..G3, C-H1..H3, C-I1..I3: the client's intercity, cargo, special, moto and VIP screens. */
public class ClientTransportTest extends AppTest {
    /** Per kind: screen, order type, auto type, drawer row, the delete popup of its "my orders" row. */
    private static final Object[][] KINDS = {
            {BetweenCityActivity.class, "intercity_orders", "intercity_autos", 2, R.id.popup_my_moto_list_adapter},
            {CargotechniqueActivity.class, "cargo_orders", "cargo_autos", 3, R.id.popup_my_cargo_list_adapter},
            {SpectechniqueActivity.class, "special_orders", "special_autos", 4, R.id.popup_my_spec_tech_list_adapter},
            {MotoActivity.class, "moto_orders", "moto_autos", 5, R.id.popup_my_moto_list_adapter},
            {ToyTaksiActivity.class, "toy_orders", "toy_autos", 12, R.id.popup_my_toy_list_adapter}};

    /**
     * Submitting the empty intercity form must only toast fill_all_fields. Once the form is
     * filled, one intercity order appears for the signed-in user and the form resets. "Lag" is
     * completed from the server's city list to "Lagos", and the date helper yields "6-5-2025 9:5";
     * both reappear in the stored record, which has city_id 1.
     */
    @Test
    public void intercityOrderWithCitiesFromServer() {
        JsonObject me = signedIn("2348031600001", "Ada");
        Activity a = open(BetweenCityActivity.class);
        a.findViewById(R.id.make_order_btn_create_order_between_city_fragment).performClick();
        assertEquals(a.getString(R.string.fill_all_fields), lastToast());
        pick(a, R.id.from_create_order_between_city_fragment, "Lag");
        type(a.getWindow().getDecorView(), R.id.to_create_order_between_city_fragment, "Abuja");
        type(a.getWindow().getDecorView(), R.id.price_create_order_between_city_fragment, "15000");
        type(a.getWindow().getDecorView(), R.id.note_create_order_between_city_fragment, "2 bags");
        pickDate(a, R.id.date_create_order_between_city_fragment);
        a.findViewById(R.id.make_order_btn_create_order_between_city_fragment).performClick();
        waitFor("order stored", () -> orders(me, "intercity_orders").size() == 1);
        // Waits for the form reset as well, since the store can hold the order before the screen
        // has handled the reply that toasts.
        waitFor("form cleared", () -> text(a, R.id.from_create_order_between_city_fragment).isEmpty());
        assertEquals(a.getString(R.string.new_order_created), lastToast());
        JsonObject o = orders(me, "intercity_orders").get(0);
        assertEquals("Lagos Abuja 15000 2 bags 6-5-2025 9:5 1", String.join(" ", Store.s(o, "from"), Store.s(o, "to"),
                Store.s(o, "price"), Store.s(o, "description"), Store.s(o, "out_date"), Store.s(o, "city_id")));
    }

    /**
     * Three intercity autos come from drivers in cities 1 and 2. The free tab first lists only the
     * two autos leaving Lagos. After Kano is chosen as the destination, it lists the two ending in
     * Kano (9002 and 9003) and drops Lagos to Abuja (9001).
     */
    @Test
    public void intercityFreeDriversFilteredByCities() throws IOException {
        signedIn("2348031600002", "Bisi");
        JsonObject lagos = driver("2348031600012", "1"), abuja = driver("2348031600013", "2");
        post(API.CREATE_AUTO, lagos, "intercity_autos", "Lagos", "Abuja", "9001", false);
        post(API.CREATE_AUTO, lagos, "intercity_autos", "Lagos", "Kano", "9002", false);
        post(API.CREATE_AUTO, abuja, "intercity_autos", "Abuja", "Kano", "9003", false);
        Activity a = open(BetweenCityActivity.class);
        tab(a, 1);
        RecyclerView list = a.findViewById(R.id.recycler_moto_order_list);
        waitFor("drivers of my city", () -> rows(list).contains("Lagos Kano 9002 naira"));
        assertTrue(rows(list).contains("Lagos Abuja 9001 naira"));
        // contains matches substrings, so the price alone shows the whole row is absent.
        assertFalse(rows(list).contains("9003"));
        pick(a, R.id.to_moto_order_list_fragment, "Kan");
        waitFor("drivers to Kano", () -> rows(list).contains("Abuja Kano 9003 naira"));
        assertTrue(rows(list).contains("Lagos Kano 9002 naira"));
        assertFalse(rows(list).contains("9001"));
        // The 9003 row belongs to the city 2 driver, so its phone button must dial that driver.
        row(list, "9003").findViewById(R.id.phone_moto_order_list_adapter).performClick();
        assertDial(a, "2348031600013");
    }

    /**
     * Runs the cargo-style form for KINDS 1 to 3 (cargo, special, moto), then the VIP form, which
     * reuses the intercity field ids. Prices are k + "000", so special stores 2000. Cargo gets
     * photos in slots 0 and 3 and must store two images; special and moto get one.
     */
    @Test
    public void photoOrdersForCargoSpecialMotoAndVip() throws IOException {
        JsonObject me = signedIn("2348031600003", "Chi");
        Activity a = open(CargotechniqueActivity.class);
        for (int k = 1; k <= 3; k++) {
            // viaDrawer returns the newly built activity and asserts the previous one is
            // finishing.
            if (k > 1) a = viaDrawer(a, k);
            View root = a.getWindow().getDecorView();
            // The special screen hides its from field, so nothing is typed there and the stored
            // from is expected as null.
            if (k == 2) assertEquals(View.GONE, a.findViewById(R.id.from_create_order_cargotechnique_fragment).getVisibility());
            else type(root, R.id.from_create_order_cargotechnique_fragment, "Lagos");
            type(root, R.id.to_create_order_cargotechnique_fragment, "Ibadan");
            type(root, R.id.price_create_order_cargotechnique_fragment, k + "000");
            type(root, R.id.note_create_order_cargotechnique_fragment, "load " + k);
            RecyclerView slots = a.findViewById(R.id.recycler_create_order_cargotechnique_fragment);
            pickPhoto(a, slots, 0);
            if (k == 1) pickPhoto(a, slots, 3);
            a.findViewById(R.id.make_order_btn_create_order_cargotechnique_fragment).performClick();
            // KINDS uses the same k, so k = 3 checks moto_orders.
            String type = (String) KINDS[k][1];
            waitFor(type + " stored", () -> orders(me, type).size() == 1);
            // Effectively final copy of a for the lambda, since a is reassigned on each pass.
            Activity shown = a;
            waitFor("form cleared", () -> text(shown, R.id.price_create_order_cargotechnique_fragment).isEmpty());
            assertEquals(a.getString(R.string.new_order_created), lastToast());
            JsonObject o = orders(me, type).get(0);
            // For k == 2 the expected from part is a null turned into text by string
            // concatenation.
            assertEquals((k == 2 ? null : "Lagos") + " Ibadan " + k + "000 load " + k, Store.s(o, "from") + " " + Store.s(o, "to")
                    + " " + Store.s(o, "price") + " " + Store.s(o, "description"));
            // Cargo (k = 1) got slots 0 and 3, the other two kinds one slot each.
            assertEquals(k == 1 ? 2 : 1, o.getAsJsonArray("images").size());
        }
        // KINDS row 4 leads to the VIP screen at drawer position 12; its form is filled here
        // without a note or photo.
        Activity vip = viaDrawer(a, 4);
        View root = vip.getWindow().getDecorView();
        type(root, R.id.from_create_order_between_city_fragment, "Lagos");
        type(root, R.id.to_create_order_between_city_fragment, "Ikoyi church");
        type(root, R.id.price_create_order_between_city_fragment, "50000");
        pickDate(vip, R.id.date_create_order_between_city_fragment);
        vip.findViewById(R.id.make_order_btn_create_order_between_city_fragment).performClick();
        waitFor("VIP order stored", () -> orders(me, "toy_orders").size() == 1);
        JsonObject o = orders(me, "toy_orders").get(0);
        assertEquals("Lagos Ikoyi church 50000 6-5-2025 9:5", String.join(" ", Store.s(o, "from"), Store.s(o, "to"), Store.s(o, "price"), Store.s(o, "out_date")));
    }

    /**
     * Slot 0 is switched to a 120x90 picture and at once back to the first photo, with no
     * main-looper work run in between. After many looper turns, slot 0 must show a bitmap equal to
     * the first one, and slots 1 to 4 must still hold no photo.
     */
    @Test
    public void photoSlotKeepsThePhotoPickedLast() throws IOException {
        signedIn("2348031600006", "Femi");
        Activity a = open(CargotechniqueActivity.class);
        RecyclerView slots = a.findViewById(R.id.recycler_create_order_cargotechnique_fragment);
        pickPhoto(a, slots, 0);
        // Kept for comparison after the quick double change.
        Bitmap first = ((BitmapDrawable) slot(slots, 0)).getBitmap();
        File other = new File(a.getCacheDir(), "other.png");
        ImageIO.write(new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB), "png", other);
        choose(a, slots, other.getPath()); // changed back at once, while the other photo still loads
        choose(a, slots, photo().getPath());
        // Ten rounds of sleeping 200 ms and idling let pending image loads post their results
        // before the checks.
        for (int i = 0; i < 10; i++) {
            SystemClock.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(first, ((BitmapDrawable) slot(slots, 0)).getBitmap());
        for (int i = 1; i < 5; i++) assertFalse("slot " + i, photo(slot(slots, i)));
    }

    /**
     * For kinds 1 to 4, a far driver in city 3 and a near driver in city 1 each post one auto, and
     * only the near one has a photo. Near prices are 5001 to 5004 and far ones 771 to 774. Each
     * free tab must list the near auto, never the far one, dial the near driver, and show the
     * photo strip only for cargo and moto (k 1 and 3).
     */
    @Test
    public void freeVehiclesOfMyCity() throws IOException {
        signedIn("2348031600004", "Dayo");
        JsonObject near = driver("2348031600014", "1"), far = driver("2348031600015", "3");
        for (int k = 1; k <= 4; k++) {
            // from and to are null, so post leaves those parts out of the body.
            post(API.CREATE_AUTO, far, (String) KINDS[k][2], null, null, "77" + k, false);
            post(API.CREATE_AUTO, near, (String) KINDS[k][2], null, null, "500" + k, true);
        }
        // Twenty more moto autos, priced 100 to 119 and posted after the near moto, let the test
        // check paging: page 0 holds 119 but not 5003.
        for (int i = 0; i < 20; i++) post(API.CREATE_AUTO, near, "moto_autos", null, null, String.valueOf(100 + i), false);
        Activity a = open(CargotechniqueActivity.class);
        for (int k = 1; k <= 4; k++) {
            if (k > 1) a = viaDrawer(a, k);
            tab(a, 1);
            RecyclerView list = a.findViewById(R.id.recycler_moto_order_list);
            String mine = "500" + k + " naira";
            if (k == 3) {
                waitFor("moto page 0", () -> rows(list).contains("119 naira"));
                assertFalse(rows(list).contains(mine));
                // Scrolling to the last of the first 20 rows makes the list grow past 20 items.
                // Position 20 is then brought on screen, because rows() reads only attached rows.
                list.scrollToPosition(19);
                waitFor("moto page 1", () -> list.getAdapter().getItemCount() > 20);
                list.scrollToPosition(20);
            }
            waitFor("free " + KINDS[k][2], () -> rows(list).contains(mine));
            assertFalse(rows(list).contains("77" + k));
            View row = row(list, mine);
            row.findViewById(R.id.phone_free_moto_list_adapter).performClick();
            assertDial(a, "2348031600014");
            RecyclerView photos = row.findViewById(R.id.recycler_free_moto_list_adapter);
            assertEquals(k == 1 || k == 3, photos.isShown());
            // Kinds whose row shows no photo strip stop after the dial check.
            if (!photos.isShown()) continue;
            // Tapping the first photo opens an ImageDialogFragment. The full image counts as
            // loaded once its progress bar is gone and the image view holds a bitmap.
            tap(photos, 0);
            FragmentActivity f = (FragmentActivity) a;
            waitFor("photo dialog", () -> f.getSupportFragmentManager().findFragmentByTag("ImageDialogFragment") != null);
            View dialog = f.getSupportFragmentManager().findFragmentByTag("ImageDialogFragment").getView();
            waitFor("full photo", () -> dialog.findViewById(R.id.progress_bar_image_fragment).getVisibility() == View.GONE);
            assertTrue(((ImageView) dialog.findViewById(R.id.image_view_image_fragment)).getDrawable() instanceof BitmapDrawable);
        }
    }

    /**
     * Two orders of every kind are seeded, priced from the drawer position: position 2 gives 201
     * and 202, position 12 gives 1201 and 1202. On each history tab both orders show, and the VIP
     * list also shows the active label. Removing the newer order through its row popup leaves only
     * the older one, on screen and in the store.
     */
    @Test
    public void myOrdersOfEachKindAndDeleteOne() throws IOException {
        JsonObject me = signedIn("2348031600005", "Efe");
        // kind == KINDS[1] compares references, so only the cargo orders carry a photo.
        for (Object[] kind : KINDS)
            for (int i = 1; i <= 2; i++) post(API.CREATE_ORDER, me, (String) kind[1], "Lagos", "Ibadan", kind[3] + "0" + i, kind == KINDS[1]);
        Activity a = open(BetweenCityActivity.class);
        for (int k = 0; k < KINDS.length; k++) {
            if (k > 0) a = viaDrawer(a, k);
            tab(a, 2);
            RecyclerView list = a.findViewById(R.id.recycler_view_order_history_between_city);
            String type = (String) KINDS[k][1], older = KINDS[k][3] + "01 naira", newer = KINDS[k][3] + "02 naira";
            // The adapter may still be null when the tab opens, so it is checked before rows are
            // read.
            waitFor("my " + type, () -> list.getAdapter() != null && rows(list).contains(older));
            assertEquals(2, list.getAdapter().getItemCount());
            assertTrue(rows(list).contains(newer) && rows(list).contains("Ibadan"));
            if (k == 4) assertTrue(rows(list).contains(a.getString(R.string.active)));
            // KINDS[k][4] is the id of the popup anchor in that kind's history row.
            row(list, newer).findViewById((Integer) KINDS[k][4]).performClick();
            PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
            // Fires the remove item through the popup's listener directly, without showing the
            // menu.
            shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.remove));
            waitFor("row deleted", () -> list.getAdapter().getItemCount() == 1);
            assertFalse(rows(list).contains(newer));
            assertEquals(KINDS[k][3] + "01", Store.s(orders(me, type).get(0), "price"));
            assertEquals(1, orders(me, type).size());
        }
    }

    /**
     * Three intercity orders, 301 to 303, are seeded. The first two attached rows are removed back
     * to back without waiting between them. Both deletions must reach the store and the list, and
     * the one row left must show the price of the stored survivor.
     */
    @Test
    public void deleteTwoIntercityOrdersBeforeTheAnswers() throws IOException {
        JsonObject me = signedIn("2348031600016", "Femi");
        for (int i = 1; i <= 3; i++) post(API.CREATE_ORDER, me, "intercity_orders", "Lagos", "Ibadan", "30" + i, false);
        Activity a = open(BetweenCityActivity.class);
        tab(a, 2);
        RecyclerView list = a.findViewById(R.id.recycler_view_order_history_between_city);
        // At least two rows must be attached, because the loop reads children 0 and 1.
        waitFor("my orders", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3 && list.getChildCount() >= 2);
        for (int i = 0; i < 2; i++) {
            list.getChildAt(i).findViewById(R.id.popup_my_moto_list_adapter).performClick();
            PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
            shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.remove));
        }
        waitFor("two deleted", () -> orders(me, "intercity_orders").size() == 1 && list.getAdapter().getItemCount() == 1);
        assertTrue(rows(list).contains(Store.s(orders(me, "intercity_orders").get(0), "price") + " naira"));
    }

    /**
     * Runs the screen through setup, makes it visible so its views get laid out, and gives its
     * window focus.
     */
    private static Activity open(Class<? extends Activity> screen) {
        return Robolectric.buildActivity(screen).setup().visible().windowFocusChanged(true).get();
    }

    /** Taps the drawer row of KINDS[k] and opens the screen it starts. */
    private static Activity viaDrawer(Activity from, int k) {
        RecyclerView rows = from.findViewById(R.id.recycler_view_client_nav_body);
        // Column 3 is the drawer row's adapter position: k = 4 taps position 12 and expects
        // ToyTaksiActivity.
        int position = (Integer) KINDS[k][3];
        // Scrolling first attaches the row so that tap can find its view.
        rows.scrollToPosition(position);
        waitFor("drawer row", () -> rows.getLayoutManager().findViewByPosition(position) != null);
        tap(rows, position);
        // Robolectric records started intents without launching them, so the intent is checked and
        // then replayed into a freshly built activity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue(from.isFinishing());
        assertEquals(((Class<?>) KINDS[k][0]).getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(((Class<?>) KINDS[k][0]).asSubclass(Activity.class), intent).setup().visible().windowFocusChanged(true).get();
    }

    /**
     * Switches to page i on whichever of the three known pager ids the screen has, then idles so
     * work queued by the page change runs.
     */
    private static void tab(Activity a, int i) {
        for (int id : new int[]{R.id.view_pager_activity, R.id.view_pager_between_city_activity, R.id.view_pager_cargotechnique_activity})
            if (a.findViewById(id) != null) ((ViewPager) a.findViewById(id)).setCurrentItem(i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the centre of the row at position by sending a down and an up 50 ms apart to the
     * RecyclerView, so item touch handling sees a real tap. The row must be attached, or
     * findViewByPosition gives null.
     */
    private static void tap(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the start of a city and taps the first name the server's list offers. */
    private static void pick(Activity a, int id, String typed) {
        AutoCompleteTextView v = a.findViewById(id);
        v.requestFocus();
        waitFor("cities", () -> v.getAdapter() != null);
        v.setText(typed);
        // Exactly one match is required, so typed must be specific: "Lag" leaves only Lagos.
        waitFor("matching cities", () -> v.getAdapter().getCount() == 1);
        v.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        // Selecting entry 0 makes performCompletion write that city into the field.
        v.setListSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        v.performCompletion();
    }

    /** Focuses the date field and sets 6 May 2025, 9:05 in the date and time pickers it opens. */
    private static void pickDate(Activity a, int id) {
        a.findViewById(id).requestFocus();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so 4 is May. Accepting the date opens the time
        // picker, and the idle lets it appear before getLatestDialog fetches it.
        d.updateDate(2025, 4, 6);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog t = (TimePickerDialog) ShadowDialog.getLatestDialog();
        t.updateTime(9, 5);
        t.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The field shows day-month-year and an unpadded minute, so 9:05 appears as 9:5.
        assertEquals("6-5-2025 9:5", text(a, id));
    }

    /** Taps an image slot, picks the picture in the image picker and waits until the slot shows it. */
    private static void pickPhoto(Activity a, RecyclerView slots, int slot) throws IOException {
        // Makes sure load.png exists before the picker looks for images.
        photo();
        tap(slots, slot);
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        // Builds the picker from the request the screen started, checks item 0 and confirms with
        // button1, then hands its result back to the screen.
        ImagesSelectorActivity picker = Robolectric.buildActivity(ImagesSelectorActivity.class, request.intent).setup().get();
        picker.getListView().performItemClick(null, 0, 0);
        picker.findViewById(android.R.id.button1).performClick();
        shadowOf(a).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // A width of 300 tells the loaded photo apart from the add-image icon, even though the
        // source file is 200 px wide.
        waitFor("photo in slot", () -> {
            Drawable d = ((ImageView) slots.getLayoutManager().findViewByPosition(slot).findViewById(R.id.image_picker_adapter)).getDrawable();
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 300;
        });
    }

    /** Taps slot 0 and picks the file, the slots laid out at once: the main looper runs nothing meanwhile. */
    private static void choose(Activity a, RecyclerView slots, String path) {
        // Same tap as tap() but with no idle, so the screen's reaction to each pick stays queued
        // on the paused main looper.
        View row = slots.getLayoutManager().findViewByPosition(0);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        slots.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        slots.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(path);
        // Delivers the result straight under the selector_results key, without building the picker
        // activity.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selector_results", chosen));
        // Measuring and laying out by hand keeps the slot views attached and current while the
        // looper stays paused.
        slots.measure(View.MeasureSpec.makeMeasureSpec(slots.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(slots.getHeight(), View.MeasureSpec.EXACTLY));
        slots.layout(slots.getLeft(), slots.getTop(), slots.getRight(), slots.getBottom());
    }

    /**
     * Returns the drawable in the image view of the given slot; that slot must be attached.
     */
    private static Drawable slot(RecyclerView slots, int slot) {
        return ((ImageView) slots.getLayoutManager().findViewByPosition(slot).findViewById(R.id.image_picker_adapter)).getDrawable();
    }

    /** A loaded photo, not the add-image icon: the slots load pictures at 300 px. */
    private static boolean photo(Drawable d) {
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 300;
    }

    /**
     * Writes a 200x200 PNG of pseudo-random pixels to the public Pictures directory on first use
     * and reuses it afterwards. Seed 2 gives the same pixels whenever it is created.
     */
    private static File photo() throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), photo = new File(dir, "load.png");
        if (photo.exists()) return photo;
        dir.mkdirs();
        BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(2);
        for (int x = 0; x < 200; x++) for (int y = 0; y < 200; y++) img.setRGB(x, y, random.nextInt());
        ImageIO.write(img, "png", photo);
        return photo;
    }

    /**
     * Adds a user in the given city through the store and sets driver_was to 1 on the returned
     * record.
     */
    private JsonObject driver(String phone, String city) {
        JsonObject d = store.addUser(phone, "Driver" + city, "Test", "", city);
        d.addProperty("driver_was", 1);
        return d;
    }

    /** What a user's own app sends to api/v2/{order,auto}/create (multipart, an optional photo). */
    private static void post(String url, JsonObject user, String type, String from, String to, String price, boolean withPhoto) throws IOException {
        // Names and values alternate. A null value, such as from and to in freeVehiclesOfMyCity,
        // drops that part from the body.
        String[] fields = {"token", Store.s(user, "token"), "type", type, "from", from, "to", to, "price", price};
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=part");
        OutputStream out = c.getOutputStream();
        for (int i = 0; i < fields.length; i += 2)
            if (fields[i + 1] != null) out.write(("--part\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n").getBytes(StandardCharsets.UTF_8));
        if (withPhoto) {
            // The optional photo part is named images[0] and carries load.png's bytes.
            out.write("--part\r\nContent-Disposition: form-data; name=\"images[0]\"; filename=\"1.png\"\r\nContent-Type: image/png\r\n\r\n".getBytes(StandardCharsets.UTF_8));
            out.write(Files.readAllBytes(photo().toPath()));
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        // Writes the closing boundary. getResponseCode then sends the request and must get 200.
        out.write("--part--\r\n".getBytes(StandardCharsets.UTF_8));
        assertEquals(200, c.getResponseCode());
    }

    /**
     * Collects orders of one type owned by user, matching the type and the user_id against the
     * user's id, in the order rows("orders") returns them.
     */
    private List<JsonObject> orders(JsonObject user, String type) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : rows("orders")) if (type.equals(Store.s(o, "type")) && Store.s(user, "id").equals(Store.s(o, "user_id"))) list.add(o);
        return list;
    }

    /** The texts each shown row shows, one line a row, words joined by spaces. */
    private static String rows(RecyclerView list) {
        // Only attached children are read, so rows scrolled out of view are missing; each line is
        // one row's texts, trimmed.
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) s.append(texts(list.getChildAt(i)).trim()).append('\n');
        return s.toString();
    }

    private static String texts(View v) {
        // A shown TextView contributes its text plus a space, hidden ones contribute nothing, and
        // groups recurse over their children. A row showing Lagos, Kano and 9002 naira yields
        // "Lagos Kano 9002 naira ".
        if (v instanceof TextView && v.isShown()) return ((TextView) v).getText() + " ";
        String s = "";
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
        return s;
    }

    private static View row(RecyclerView list, String showing) {
        // Returns the first attached row whose texts contain showing as a substring, and fails the
        // test if none does.
        for (int i = 0; i < list.getChildCount(); i++) if (texts(list.getChildAt(i)).contains(showing)) return list.getChildAt(i);
        throw new AssertionError("no row shows " + showing);
    }

    private static void assertDial(Activity a, String phone) {
        // Takes the next activity the screen started and expects a dial intent whose data is "tel:
        // +" followed by the phone.
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel: +" + phone, dial.getData().toString());
    }
}
