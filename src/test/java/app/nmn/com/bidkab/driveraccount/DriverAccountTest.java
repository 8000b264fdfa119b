/*
 * Robolectric tests of the driver's side of the app, run against the shared backend `store`
 * inherited from AppTest. Each test first seeds users, orders, notifications or friend rows in the
 * store. `home()` then signs a new driver in through saved prefs and opens ContentDriverActivity.
 * From there `row()` taps a drawer entry, checks which activity it started and builds that
 * activity from the same intent, and assertions read views, the last toast and store rows. The
 * field `me` is set by `home()` and read by `order()` and many assertions, so `home()` must run
 * before either.
 */
package app.nmn.com.bidkab.driveraccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.nmn.com.bidkab.AppTest;
import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.client.activity.InstructionActivity;
import app.nmn.com.bidkab.common.activity.NotificationDetailsActivity;
import app.nmn.com.bidkab.common.activity.auth.LoginActivity;
import app.nmn.com.bidkab.common.service.NotificationService;
import app.nmn.com.bidkab.driver.activity.ContentDriverActivity;
import app.nmn.com.bidkab.driver.activity.FeedbackActivity;
import app.nmn.com.bidkab.driver.activity.FriendLocationDriverActivity;
import app.nmn.com.bidkab.driver.activity.HelpActivity;
import app.nmn.com.bidkab.driver.activity.NotificationDriverActivity;
import app.nmn.com.bidkab.driver.activity.OrderHistoryDriverActivity;
import app.nmn.com.bidkab.driver.activity.PromocodeDriverActivity;

import backend.Store;
import com.google.gson.JsonObject;
import com.zfdang.multiple_images_selector.ImagesSelectorActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Random;
import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class DriverAccountTest extends AppTest {
    /**
     * The driver created by the latest `home()` call; null before it. Tests read it again after
     * server actions (`balanse`, `used_promo_code`) and expect the new values in this same object.
     */
    private JsonObject me;

    @Test
    public void orderHistory() {
        Activity home = home();
        JsonObject passenger = store.addUser(phone(), "Ada", "Obi", "", "1");
        order(passenger, "Allen Avenue", "Lekki Phase 1", "1500", 5);
        order(passenger, "Ikeja Mall", "Yaba", "700", 5);
        order(passenger, "Marina", "Ikoyi", "900", 3);
        Activity history = row(home, 1, OrderHistoryDriverActivity.class);
        RecyclerView list = history.findViewById(R.id.recycler_view_order_history_driver_activity);
        // Three orders are seeded but only two rows are expected: the step-3 Marina order is left
        // out. The Ikeja order, added after Allen Avenue, is expected at child 0.
        waitFor("history", () -> list.getChildCount() == 2);
        // The price string "700" is expected to appear with a " naira" suffix.
        assertEquals("700 naira", text(list.getChildAt(0), R.id.price_history_item_adapter));
        assertEquals("Ikeja Mall", text(list.getChildAt(0), R.id.from_address_history_item_adapter));
        assertEquals("Lekki Phase 1", text(list.getChildAt(1), R.id.to_address_history_item_adapter));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.popup_history_item_adapter).getVisibility());
    }

    @Test
    public void promocode() {
        // The friend is created before `home()` (called on the next line), and only the friend's
        // `promo_code` is used later.
        JsonObject friend = store.addUser(phone(), "Ada", "Obi", "", "1");
        Activity screen = row(home(), 9, PromocodeDriverActivity.class);
        waitFor("my code", () -> text(screen, R.id.my_promocode_promocode_activity).equals(Store.s(me, "promo_code")));
        enterCode(screen, "ABC12");
        // No waitFor here, so the rejection of "ABC12" must show as a toast before any server
        // reply.
        assertEquals(screen.getString(R.string.wrong_promocode), lastToast());
        enterCode(screen, "ZZZZZZ1");
        // A well-formed but unknown code needs the server's answer, so the test waits for the
        // not-found toast.
        waitFor("not found", () -> screen.getString(R.string.promocode_not_found).equals(lastToast()));
        enterCode(screen, Store.s(friend, "promo_code"));
        waitFor("activated", () -> screen.getString(R.string.promocode_activated).equals(lastToast()));
        assertEquals(Store.s(friend, "promo_code"), Store.s(me, "used_promo_code"));
        // Exactly one `promo_usages` row must belong to this driver after activation.
        assertEquals(1, rows("promo_usages").stream().filter(u -> Store.s(u, "user_id").equals(Store.s(me, "id"))).count());
        assertEquals(View.GONE, screen.findViewById(R.id.add_btn_promocode_activity).getVisibility());
        screen.findViewById(R.id.share_promocode_activity).performClick();
        // The share click starts a chooser whose EXTRA_INTENT holds the ACTION_SEND intent checked
        // below.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(screen.getString(R.string.bonus_text, Store.s(me, "promo_code"))));
    }

    @Test
    public void feedback() throws Exception {
        // A 300×300 PNG of random pixels is written to the public Pictures folder so the image
        // selector has a file to list. Seed 15 makes the bytes the same on each run.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(15);
        for (int x = 0; x < 300; x++) for (int y = 0; y < 300; y++) image.setRGB(x, y, random.nextInt());
        ImageIO.write(image, "png", new File(pictures, "licence.png"));

        AppCompatActivity screen = row(home(), 7, FeedbackActivity.class);
        screen.findViewById(R.id.button_send_feedback).performClick();
        // Sending with an empty description joins `fill_field` and `description` with one space in
        // the toast.
        assertEquals(screen.getString(R.string.fill_field) + " " + screen.getString(R.string.description), lastToast());

        RecyclerView grid = screen.findViewById(R.id.recycler_desc_feedback);
        // Tapping the first grid cell starts the image picker for a result.
        tap(grid, 0);
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        // The selector is driven by hand. It is built from the captured intent, its first list
        // item is chosen and button1 confirms. Its result intent is then fed back to the feedback
        // screen as RESULT_OK.
        Activity selector = Robolectric.buildActivity(ImagesSelectorActivity.class, pick.intent).setup().get();
        ListView files = selector.findViewById(android.R.id.list);
        files.performItemClick(null, 0, 0);
        selector.findViewById(android.R.id.button1).performClick();
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
        ImageView cell = grid.getChildAt(0).findViewById(R.id.image_picker_adapter);
        // A bitmap width of 300 shows that the generated file itself was loaded into the cell.
        waitFor("photo", () -> cell.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) cell.getDrawable()).getBitmap().getWidth() == 300);

        type(screen.findViewById(android.R.id.content), R.id.edit_desc_feedback, "The map froze at Ikeja");
        screen.findViewById(R.id.button_send_feedback).performClick();
        waitFor("sent", () -> screen.getString(R.string.success_feedback).equals(lastToast()));
        // After success the description field is expected to be cleared.
        assertEquals("", text(screen, R.id.edit_desc_feedback));
        List<JsonObject> support = rows("support");
        // The newest `support` row is taken as the one this test sent.
        JsonObject sent = support.get(support.size() - 1);
        assertEquals(Store.s(me, "id"), Store.s(sent, "user_id"));
        assertEquals("The map froze at Ikeja", Store.s(sent, "text"));
        assertEquals(1, sent.getAsJsonArray("images").size());
        String path = Store.s(sent.getAsJsonArray("images").get(0).getAsJsonObject(), "path");
        // The stored image path is appended to the `api.host` system property and fetched. A 200
        // status with a positive length shows the upload reached the server.
        HttpURLConnection file = (HttpURLConnection) new URL(System.getProperty("api.host") + path).openConnection();
        assertEquals(200, file.getResponseCode());
        assertTrue(file.getContentLength() > 0);
    }

    @Test
    public void notifications() {
        Activity home = home();
        JsonObject n = store.addNotification("Fuel price", "Fares rise from Monday", null);
        Activity list = row(home, 8, NotificationDriverActivity.class);
        RecyclerView rows = list.findViewById(R.id.recycler_view_notification_activity);
        // The list must show every notification row in the store, not only the one added here.
        waitFor("list", () -> rows.getChildCount() == rows("notifications").size());
        assertEquals("Fuel price", text(rows.getChildAt(0), R.id.title_notification_item_adapter));
        tap(rows, 0);
        Intent next = shadowOf(list).getNextStartedActivity();
        // The details screen receives the notification id under the "id" extra.
        assertEquals(Store.s(n, "id"), next.getStringExtra("id"));
        Activity details = Robolectric.buildActivity(NotificationDetailsActivity.class, next).setup().get();
        waitFor("details", () -> text(details, R.id.text_notification_details_activity).equals("Fares rise from Monday"));
        assertEquals("Fuel price", text(details, R.id.title_notification_details_activity));
    }

    @Test
    public void help() {
        Activity help = row(home(), 11, HelpActivity.class);
        assertEquals(help.getString(R.string.help), text(help, R.id.toolbar_title_app_bar_main_driver));
        ViewGroup frame = help.findViewById(R.id.frame_layout_app_bar_main_driver);
        // The help text is expected in the first child of the frame's first child.
        assertEquals(help.getString(R.string.help_text), ((TextView) ((ViewGroup) frame.getChildAt(0)).getChildAt(0)).getText().toString());
    }

    @Test
    public void topUp() {
        AppCompatActivity home = home();
        // "200" is the amount credited in `home()`.
        assertEquals("200", text(home, R.id.balance_nav_body_client));
        home.findViewById(R.id.balance_nav_body_client).performClick();
        // Idling the main looper runs the dialog fragment's pending transaction before the
        // fragment is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("PaymentTypeDialogFragment")).getView();
        dialog.findViewById(R.id.pay_btn_payment_type).performClick();
        assertEquals(home.getString(R.string.fill_field) + " " + home.getString(R.string.payment_sum), lastToast());
        dialog.findViewById(R.id.radio_1_payment_type_fragment).performClick();
        type(dialog, R.id.sum_payment_type, "1000");
        dialog.findViewById(R.id.pay_btn_payment_type).performClick();
        // Paying 1000 with the first option gives the `not_enough_money` toast. No activity starts
        // and the balance stays at 200.
        waitFor("unpaid", () -> home.getString(R.string.not_enough_money).equals(lastToast()));
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(200, me.get("balanse").getAsInt());
        // Selecting the fourth option starts the instruction screen at once, with type "kassa" and
        // no pay click.
        dialog.findViewById(R.id.radio_4_payment_type_fragment).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals("kassa", next.getStringExtra("type"));
        Activity instruction = Robolectric.buildActivity(InstructionActivity.class, next).setup().get();
        assertTrue(instruction.findViewById(R.id.image_7_instruction_kassa_activity) != null);
    }

    @Test
    public void payFeeFromBalance() {
        AppCompatActivity home = home();
        home.findViewById(R.id.balance_nav_body_client).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("PaymentTypeDialogFragment")).getView();
        dialog.findViewById(R.id.radio_2_payment_type_fragment).performClick();
        type(dialog, R.id.sum_payment_type, "150");
        dialog.findViewById(R.id.pay_btn_payment_type).performClick();
        waitFor("paid from the balance", () -> home.getString(R.string.success_payment_2).equals(lastToast()));
        // Paying 150 with the second option takes it from the balance: 200 − 150 = 50.
        assertEquals(50, me.get("balanse").getAsInt());
    }

    @Test
    public void pushes() throws Exception {
        home();
        prefs().edit().putBoolean("splash", false).apply();
        // `push` takes alternating key/value strings. A `taxi_orders` push with step
        // `order_cancel` shows the `order_was_canceled` text.
        Notification n = push("type", "taxi_orders", "step", "order_cancel", "id", "7");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.order_was_canceled), n.extras.getString(Notification.EXTRA_TEXT));
        Activity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
        // Five seconds of main-looper time pass before LoginActivity is expected to have started
        // ContentDriverActivity for the signed-in driver.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(ContentDriverActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        JsonObject news = store.addNotification("Holiday bonus", "Double bonus this weekend", null);
        n = push("type", "notification", "title", "Holiday bonus", "id", Store.s(news, "id"));
        // For a "notification" push the title is what appears as the notification text.
        assertEquals("Holiday bonus", n.extras.getString(Notification.EXTRA_TEXT));
        Activity details = Robolectric.buildActivity(NotificationDetailsActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
        waitFor("details", () -> text(details, R.id.text_notification_details_activity).equals("Double bonus this weekend"));

        JsonObject friend = store.addUser(phone(), "Ada", "Obi", "", "1");
        // A pending invitation from the friend to this driver, so the friend push has something to
        // accept.
        JsonObject invite = new JsonObject();
        invite.addProperty("user_id", Store.s(friend, "id"));
        invite.addProperty("friend_id", Store.s(me, "id"));
        invite.addProperty("status", "pending");
        store.add("friends", invite);
        n = push("type", "friend", "name", "Ada", "user_id", Store.s(friend, "id"));
        assertEquals("Ada", n.extras.getString(Notification.EXTRA_TEXT));
        // FLAG_NO_CREATE returns only an existing broadcast PendingIntent matching YES_ACTION and
        // request code 0, else null. So this finds the one registered for the notification's
        // action.
        PendingIntent yes = PendingIntent.getBroadcast(RuntimeEnvironment.getApplication(), 0, new Intent(NotificationService.YES_ACTION), PendingIntent.FLAG_NO_CREATE);
        yes.send(); // the invitation's "Yes"
        // The wait reads the same JsonObject that was handed to `store.add`.
        waitFor("accepted", () -> "accepted".equals(Store.s(invite, "status")));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(FriendLocationDriverActivity.class.getName(), open.getComponent().getClassName());
        Activity friends = Robolectric.buildActivity(FriendLocationDriverActivity.class, open).setup().get();
        RecyclerView list = friends.findViewById(R.id.recycler_view_friend_location_driver_activity);
        waitFor("friend", () -> list.getChildCount() == 1);
        // The name is shown as the third `addUser` argument followed by the second.
        assertEquals("Obi Ada", text(list.getChildAt(0), R.id.name_friend_location_activity));
    }

    @Test
    public void language() {
        Activity home = home();
        assertEquals("History", rowName(home, 1));
        home.findViewById(R.id.language_root_app_bar_main_driver).performClick();
        ListView choices = home.findViewById(R.id.list_view_single_choice_fragment);
        // Choosing the first language stores "ru" under "lang" and starts ContentDriverActivity
        // again. The rebuilt screen is then checked for the Russian drawer label.
        choices.performItemClick(null, 0, 0);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals("ru", prefs().getString("lang", ""));
        assertEquals("История", rowName(Robolectric.buildActivity(ContentDriverActivity.class, next).setup().get(), 1));
    }

    /** A driver the server knows (as api/transition/driver leaves him, 200 naira on his balance), signed in as the app saves it; his taxi home. */
    private AppCompatActivity home() {
        String phone = phone();
        // Each call replaces `me` with a fresh driver. A second call in one test would leave
        // earlier references pointing at the old user.
        me = store.addUser(phone, "Musa", "Bello", "", "1");
        JsonObject car = new JsonObject();
        car.addProperty("car_mark_id", "1");
        car.addProperty("car_model_id", "1");
        car.addProperty("color_id", "1");
        car.addProperty("number", "LAG-123");
        me.add("car", car);
        // `driver_was` and `role` 2 are set on the user together with the car object.
        me.addProperty("driver_was", 1);
        me.addProperty("role", 2);
        store.credit(phone, 200);
        // These prefs copy what the app keeps after sign-in (token, phone, role, city, user id),
        // so the home screen opens already signed in.
        prefs().edit().putString("token", Store.s(me, "token")).putString("phone", phone).putString("role", "driver")
                .putString("driver_city_id", "1").putString("user_id", Store.s(me, "id")).apply();
        // Location permission is granted before the activity is built, so setup does not stop at a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppCompatActivity home = Robolectric.buildActivity(ContentDriverActivity.class).setup().get();
        // The drawer showing "Musa" shows the profile has loaded from the server.
        waitFor("profile", () -> text(home, R.id.name_client_nav_body).equals("Musa"));
        return home;
    }

    private String phone() {
        // The store counter keeps numbers unique. A counter value of 1 gives "23480150" + 10001 =
        // "2348015010001", and the length stays 13 digits while the counter is below 90000.
        return "23480150" + (10000 + store.nextId("driveraccount"));
    }

    /**
     * Builds a `taxi_orders` row for `me` as driver. Only `step` is an int and `price` is a
     * string, and the coordinates are the same for every order.
     */
    private void order(JsonObject passenger, String from, String to, String price, int step) {
        JsonObject o = new JsonObject();
        o.addProperty("step", step);
        o.addProperty("city_id", "1");
        o.addProperty("passenger_id", Store.s(passenger, "id"));
        o.addProperty("driver_id", Store.s(me, "id"));
        o.addProperty("from", from);
        o.addProperty("from_lat", 6.6);
        o.addProperty("from_lon", 3.35);
        o.addProperty("to", to);
        o.addProperty("to_lat", 6.45);
        o.addProperty("to_lon", 3.4);
        o.addProperty("price", price);
        o.addProperty("get_passenger", "0");
        o.addProperty("bonus", "0");
        store.add("taxi_orders", o);
    }

    private static void enterCode(Activity screen, String code) {
        // The text is typed through the screen's content root, then the add button is clicked.
        type(screen.findViewById(android.R.id.content), R.id.promocode_edit_promocode_activity, code);
        screen.findViewById(R.id.add_btn_promocode_activity).performClick();
    }

    private static String rowName(Activity a, int position) {
        // `getChildAt(position)` counts laid-out children, so it matches the adapter position only
        // while the drawer list starts at its first row.
        return text(((RecyclerView) a.findViewById(R.id.recycler_view_client_nav_body)).getChildAt(position), R.id.name_client_nav_body_adapter);
    }

    private static String text(View root, int id) {
        // Fails with an exception if the id is missing under `root` or is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps a drawer row and opens the screen it starts. */
    private static <T extends Activity> T row(Activity from, int position, Class<T> screen) {
        tap((RecyclerView) from.findViewById(R.id.recycler_view_client_nav_body), position);
        Intent next = shadowOf(from).getNextStartedActivity();
        // The started component must be the expected screen. Building from `next` passes its
        // extras on.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static void tap(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // `scrollToPosition` only takes effect on the next layout pass. Idling runs it, and
        // without that `findViewByPosition` can return null.
        shadowOf(Looper.getMainLooper()).idle();
        View v = list.getLayoutManager().findViewByPosition(position);
        long t = SystemClock.uptimeMillis();
        // `getLeft`/`getTop` are relative to the RecyclerView, so (x, y) is the row's centre in
        // the coordinates the list receives touches in.
        float x = v.getLeft() + v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A real DOWN/UP pair 10 ms apart reaches item touch listeners, which `performClick` on
        // the row would bypass.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
    }
}
