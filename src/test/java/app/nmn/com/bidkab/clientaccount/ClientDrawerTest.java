/*
 * Tests the client's navigation drawer hosted on HelpActivity: the header with name, phone and
 * balance, and the rows that open history, feedback, notifications, sharing, promo codes, driver
 * registration and friends. drawer signs in and waits for the header; tap sends a real down/up
 * touch to a RecyclerView row; open builds whichever activity was started last; pick writes a
 * generated PNG into the pictures folder and runs the image selector so its result returns to the
 * screen. Results are checked on screen and in the rows the server wrote to the store. The help
 * controller is kept in a field so one test can pause and resume the host and another can read
 * what it started.
 */
package app.nmn.com.bidkab.clientaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.nmn.com.bidkab.AppTest;
import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.client.activity.HelpActivity;
import app.nmn.com.bidkab.client.activity.friend.AddFriendActivity;
import app.nmn.com.bidkab.driver.activity.AdditionalRegistrationDriverActivity;
import app.nmn.com.bidkab.driver.activity.ContentDriverActivity;

import backend.Store;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.zfdang.multiple_images_selector.ImagesSelectorActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** C-D1..C-D10: the client's drawer and the screens its rows open. */
public class ClientDrawerTest extends AppTest {
    /**
     * Controller of the last host built by drawer; d2 pauses and resumes it, and d6 reads the
     * intent it started.
     */
    private ActivityController<HelpActivity> help;

    /** A signed-in client on a drawer screen (Help) once the drawer header has loaded from api/auth. */
    private Activity drawer(String phone) {
        // The header loads from the server after start, so drawer waits until the name is
        // non-empty before returning.
        signedIn(phone, "Ada");
        Activity a = (help = Robolectric.buildActivity(HelpActivity.class).setup()).get();
        waitFor("the profile", () -> text(a, R.id.name_client_nav_body).length() > 0);
        return a;
    }

    /** A finger's tap on row pos (the rows react to touch events through RecyclerTouchListener). */
    private static void tap(RecyclerView rv, int pos) {
        // Scrolls first so the row has a view, then idles the main looper so it is laid out.
        rv.scrollToPosition(pos);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // no double tap
        View v = rv.getLayoutManager().findViewByPosition(pos);
        // getX and getY are relative to the RecyclerView, so this is the row's centre in the
        // coordinates dispatchTouchEvent expects.
        float x = v.getX() + v.getWidth() / 2f, y = v.getY() + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down then up at the same point 50 ms apart, well within a tap rather than a long press.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Taps drawer row pos and returns the screen that tap started.
     */
    private static Activity row(Activity a, int pos) {
        tap(a.findViewById(R.id.recycler_view_client_nav_body), pos);
        return open(a);
    }

    /** The screen a started, started as Android would. */
    @SuppressWarnings("unchecked")
    private static Activity open(Activity a) {
        // Consumes the started intent; if nothing was started, next is null and the call below
        // fails.
        Intent next = shadowOf(a).getNextStartedActivity();
        try {
            // The class is resolved from the intent's component name, so any started screen can be
            // built; setup runs it through create, start and resume.
            return Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Picks a fresh 256x256 photo in the image picker the screen just started; its result goes back to the screen. */
    private static void pick(Activity screen, String name) throws IOException {
        // The selector lists files from this folder, which the loop below matches by path.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        // Seeded from the name, so a given name always yields the same pixels and two names
        // differ.
        Random r = new Random(name.hashCode());
        for (int x = 0; x < 256; x++) for (int y = 0; y < 256; y++) img.setRGB(x, y, r.nextInt());
        File f = new File(dir, name);
        ImageIO.write(img, "png", f);
        // The screen must already have started the picker for a result, or this throws.
        Intent i = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(ImagesSelectorActivity.class, i).setup().get();
        ListView list = picker.findViewById(android.R.id.list);
        // Clicks the list item whose value equals the file's path; if none matches, nothing is
        // selected.
        for (int p = 0; p < list.getCount(); p++) if (f.getPath().equals(list.getItemAtPosition(p))) list.performItemClick(null, p, p);
        picker.findViewById(android.R.id.button1).performClick();
        // Hands the picker's result code and intent back to the screen, as Android would on
        // returning.
        shadowOf(screen).receiveResult(i, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static void type(Activity a, int id, String value) {
        // Delegates to AppTest's type, searching the whole window for the view.
        type(a.getWindow().getDecorView(), id, value);
    }

    private static String shared(Activity a) {
        // Sharing starts a chooser that wraps the real send intent in EXTRA_INTENT; the text is
        // read from that inner intent.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void d1_d8_drawerShowsMyNamePhoneBalanceAndOpensHelp() {
        store.addUser("2348010000001", "Ada", "Obi", "Ngozi", "2");
        // A credit of 250 must show as "250" with the naira sign beside it.
        store.credit("2348010000001", 250);
        Activity a = drawer("2348010000001");
        assertEquals("Ada", text(a, R.id.name_client_nav_body));
        assertEquals("+2348010000001", text(a, R.id.phone_client_nav_body));
        assertEquals("250", text(a, R.id.balance_nav_body_client));
        assertEquals("₦", text(a, R.id.tenge_nav_body_client));
        RecyclerView rows = a.findViewById(R.id.recycler_view_client_nav_body);
        // The first row's side text is the city for the fourth addUser argument, here "2".
        assertEquals("Abuja", ((TextView) rows.getChildAt(0).findViewById(R.id.additional_client_nav_body_adapter)).getText().toString());
        // Row 7 opens another drawer screen, and row 11 there opens Help, showing the drawer works
        // from any host.
        Activity h = row(row(a, 7), 11); // Help from another drawer screen
        assertEquals("Help", text(h, R.id.toolbar_title_app_bar_main));
        // The help page is the frame's first child, and its text is that page's first child.
        ViewGroup page = (ViewGroup) ((ViewGroup) h.findViewById(R.id.frame_layout_app_bar_main)).getChildAt(0);
        assertEquals(h.getString(R.string.help_text), ((TextView) page.getChildAt(0)).getText().toString());
    }

    @Test
    public void d2_editProfileNamesCityPhoto() throws IOException {
        store.addUser("2348010000002", "Ada", "Obi", "Ngozi", "1");
        Activity a = drawer("2348010000002");
        a.findViewById(R.id.profile_nav_body_client).performClick();
        Activity p = open(a);
        // The progress bar hides once the city list has loaded.
        waitFor("the cities", () -> p.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        assertEquals("Obi", text(p, R.id.surname_profile_client_activity));
        type(p, R.id.surname_profile_client_activity, "Okafor");
        type(p, R.id.name_profile_client_activity, "Adaeze");
        p.findViewById(R.id.city_profile_client_activity).performClick();
        ListView cities = p.findViewById(R.id.list_view_single_choice_fragment);
        // Picks list position 2, which is saved as city_id "3" in the check below.
        cities.performItemClick(null, 2, 2);
        assertEquals("Ibadan", text(p, R.id.city_profile_client_activity));
        ImageView photo = p.findViewById(R.id.image_view_profile_client_activity);
        // Kept so the new photo can be detected by identity, without looking at pixels.
        Drawable placeholder = photo.getDrawable();
        photo.performClick();
        pick(p, "me.png");
        waitFor("the photo", () -> photo.getDrawable() != placeholder);
        p.findViewById(R.id.save_btn_profile_client_activity).performClick();
        // The profile screen finishes only after the server answers the save.
        waitFor("the save", p::isFinishing);
        JsonObject u = store.userByPhone("2348010000002");
        // One joined string, so a failure shows all four fields together.
        assertEquals("Okafor Adaeze Ngozi 3", Store.s(u, "surname") + " " + Store.s(u, "name") + " " + Store.s(u, "middle_name") + " " + Store.s(u, "city_id"));
        assertTrue(Store.s(u, "avatar").startsWith("uploads/avatars/"));
        // Pausing and resuming the host makes the header load again and pick up the new name.
        help.pause().resume();
        waitFor("the new name", () -> text(a, R.id.name_client_nav_body).equals("Adaeze"));
    }

    @Test
    public void d3_historyShowsMyFinishedOrders() {
        JsonObject me = store.addUser("2348010000003", "Ada", "Obi", "Ngozi", "1");
        JsonObject o = new JsonObject();
        // Step 5 marks a finished order, the kind the history lists.
        for (String[] kv : new String[][]{{"step", "5"}, {"passenger_id", Store.s(me, "id")}, {"from", "Allen Ave 12"}, {"to", "Ikeja City Mall"},
                {"from_lat", "6.60"}, {"from_lon", "3.35"}, {"to_lat", "6.61"}, {"to_lon", "3.36"}, {"price", "1500"}, {"bonus", "0"},
                {"get_passenger", "0"}, {"count_passenger", "1"}}) o.addProperty(kv[0], kv[1]);
        store.add("taxi_orders", o);
        Activity h = row(drawer("2348010000003"), 1);
        RecyclerView list = h.findViewById(R.id.recycler_view_order_history_activity);
        waitFor("the history", () -> list.getChildCount() == 1);
        assertEquals("Allen Ave 12", text(h, R.id.from_address_history_item_adapter));
        assertEquals("Ikeja City Mall", text(h, R.id.to_address_history_item_adapter));
        // The price is printed with the word "naira".
        assertEquals("1500 naira", text(h, R.id.price_history_item_adapter));
    }

    @Test
    public void d4_feedbackWithTwoImages() throws IOException {
        Activity f = row(drawer("2348010000004"), 6);
        // An empty description is refused locally with a toast naming the field.
        f.findViewById(R.id.button_send_feedback).performClick();
        assertEquals("Fill in the field: Description", lastToast());
        RecyclerView slots = f.findViewById(R.id.recycler_desc_feedback);
        for (int i = 0; i < 2; i++) {
            // Each tap on an image slot starts the picker for that slot.
            tap(slots, i);
            pick(f, "shot" + i + ".png");
            ImageView slot = slots.getChildAt(i).findViewById(R.id.image_picker_adapter);
            // The slot ends up with a 300-pixel-wide bitmap built from the 256x256 picture;
            // waiting on that width tells it from the placeholder.
            waitFor("picture " + i, () -> slot.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) slot.getDrawable()).getBitmap().getWidth() == 300);
        }
        type(f, R.id.edit_desc_feedback, "The driver was late");
        f.findViewById(R.id.button_send_feedback).performClick();
        waitFor("the answer", () -> "Feedback sent, thank you".equals(lastToast()));
        // The newest support row is the last in the list.
        JsonObject ticket = rows("support").get(rows("support").size() - 1);
        assertEquals("The driver was late", Store.s(ticket, "text"));
        assertEquals(2, ticket.getAsJsonArray("images").size());
        assertEquals("", text(f, R.id.edit_desc_feedback));
    }

    @Test
    public void d5_notificationsListAndDetails() {
        store.addNotification("Old news", "Nothing new", null);
        store.addNotification("Road works", "Allen Avenue is closed on Sunday", null);
        Activity n = row(drawer("2348010000005"), 7);
        RecyclerView list = n.findViewById(R.id.recycler_view_notification_activity);
        // Compared with the store's total notification rows rather than 2, because the list shows
        // every notification row.
        waitFor("the list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows("notifications").size());
        // Row 0 is the notification added last, so the list runs newest first.
        tap(list, 0);
        Activity d = open(n);
        waitFor("the details", () -> text(d, R.id.title_notification_details_activity).length() > 0);
        assertEquals("Road works", text(d, R.id.title_notification_details_activity));
        assertEquals("Allen Avenue is closed on Sunday", text(d, R.id.text_notification_details_activity));
    }

    @Test
    public void d6_shareSendsTheAppLink() {
        tap(drawer("2348010000006").findViewById(R.id.recycler_view_client_nav_body), 8);
        // The chooser was started by the drawer's host, so it is read from help rather than a new
        // screen.
        assertEquals("Try this taxi app: https://play.google.com/store/apps/details?id=app.nmn.com.bidkab", shared(help.get()));
    }

    @Test
    public void d7_promocodeOnceWrongCodeAndMine() {
        // Another user's code, the only kind that can be redeemed.
        String theirs = Store.s(store.addUser("2348010000070", "Bola", "Ade", "K", "1"), "promo_code");
        Activity p = row(drawer("2348010000007"), 10);
        String mine = Store.s(store.userByPhone("2348010000007"), "promo_code");
        waitFor("my code", () -> text(p, R.id.my_promocode_promocode_activity).equals(mine));
        // A 5-character code is refused on the phone with a length message.
        type(p, R.id.promocode_edit_promocode_activity, "ABC12");
        p.findViewById(R.id.add_btn_promocode_activity).performClick();
        assertEquals("A promo code has 7 characters", lastToast());
        // The user's own code goes to the server and comes back as not found.
        type(p, R.id.promocode_edit_promocode_activity, mine);
        p.findViewById(R.id.add_btn_promocode_activity).performClick();
        waitFor("not found", () -> "Promo code not found".equals(lastToast()));
        type(p, R.id.promocode_edit_promocode_activity, theirs);
        p.findViewById(R.id.add_btn_promocode_activity).performClick();
        waitFor("activated", () -> "Promo code activated".equals(lastToast()));
        // After a code is activated the add button hides, so no second code can be entered.
        assertEquals(View.GONE, p.findViewById(R.id.add_btn_promocode_activity).getVisibility());
        assertEquals(theirs, Store.s(store.userByPhone("2348010000007"), "used_promo_code"));
        // Exactly one usage row exists for the redeemed code.
        assertEquals(1, rows("promo_usages").stream().filter(u -> theirs.equals(Store.s(u, "code"))).count());
        p.findViewById(R.id.share_promocode_activity).performClick();
        assertTrue(shared(p).startsWith("Use my promo code " + mine));
    }

    @Test
    public void d9_driverRowRegistersOrOpensDriverHome() {
        store.addUser("2348010000009", "Ada", "Obi", "Ngozi", "1");
        // A user without driver_was gets the driver registration screen, filled in from the
        // profile.
        Activity reg = row(drawer("2348010000009"), 9);
        assertTrue(reg instanceof AdditionalRegistrationDriverActivity);
        waitFor("my names", () -> text(reg, R.id.surname_add_reg_driver_activity).equals("Obi"));

        JsonObject driver = store.addUser("2348010000090", "Musa", "Bello", "A", "1");
        // With driver_was 1 the same row opens the driver home, and the server then sets role to
        // 2.
        driver.addProperty("driver_was", 1);
        Activity home = row(drawer("2348010000090"), 9);
        assertTrue(home instanceof ContentDriverActivity);
        waitFor("the driver role", () -> driver.get("role").getAsInt() == 2);
    }

    @Test
    public void d10_friendsInviteListPositionsDelete() {
        JsonObject me = store.addUser("2348010000010", "Ada", "Obi", "Ngozi", "1");
        JsonObject friend = store.addUser("2348020000010", "Bola", "Ade", "K", "1");
        friend.addProperty("lat", 6.45);
        friend.addProperty("lon", 3.39);
        Activity a = drawer("2348010000010");
        Activity friends = row(a, 13);
        shadowOf(friends).clickMenuItem(R.id.add_friend);
        Activity add = open(friends);
        assertTrue(add instanceof AddFriendActivity);
        // A 5-digit number is refused locally with a toast.
        type(add, R.id.phone_add_friend_activity, "80200");
        add.findViewById(R.id.send_btn_add_friend_activity).performClick();
        assertEquals("Wrong phone number", lastToast());
        // Ten digits without the country code; the invite must point to the user saved with 234 in
        // front, "2348020000010".
        type(add, R.id.phone_add_friend_activity, "8020000010");
        add.findViewById(R.id.send_btn_add_friend_activity).performClick();
        waitFor("the invitation", add::isFinishing);
        assertEquals("Invitation sent", lastToast());
        JsonObject invite = store.find("friends", "user_id", Store.s(me, "id"));
        assertEquals("pending " + Store.s(friend, "id"), Store.s(invite, "status") + " " + Store.s(invite, "friend_id"));
        invite.addProperty("status", "accepted"); // Bola says Yes on the invitation (ClientPushTest, C-K2)

        // Reopened from the first drawer host so the list is fetched again after the acceptance.
        Activity list = row(a, 13);
        RecyclerView rows = list.findViewById(R.id.recycler_view_friend_location_activity);
        waitFor("the friend", () -> rows.getChildCount() == 1);
        // The list prints surname before name.
        assertEquals("Ade Bola", text(list, R.id.name_friend_location_activity));
        assertEquals("+2348020000010", text(list, R.id.phone_friend_location_activity));
        // A one-element array lets the callback lambda store the map.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) list.findViewById(R.id.map_view_friend_location_activity)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        // The friend's marker sits at the lat and lon set on the friend's row; positions are
        // compared as strings.
        assertEquals(new LatLng(6.45, 3.39).toString(), map[0].markers.get(0).getPosition().toString());
        list.findViewById(R.id.root_friend_location_item_adapter).performClick();
        // Clicking the friend's row moves the camera to that marker.
        assertEquals(new LatLng(6.45, 3.39).toString(), map[0].getCameraPosition().target.toString());
        list.findViewById(R.id.remove_friend_location_item).performClick();
        waitFor("the removal", () -> rows.getChildCount() == 0);
        // Removal deletes the friends row and clears the marker from the map.
        assertEquals(null, store.find("friends", "user_id", Store.s(me, "id")));
        assertTrue(map[0].markers.isEmpty());
    }
}
