/*
 * Drives the driver-registration screens end to end under Robolectric. Each test signs a user in
 * through the shared base class, builds a screen, then types and picks values on it. It follows
 * the intent that screen started into the next one, and checks both the widgets and the JSON
 * records the backend store holds. Screens chain through next(), which takes the last activity a
 * screen started, asserts its class and builds it from the same intent. A screen must therefore
 * have started something before next() is called on it. choose() and pickPhoto() act out the
 * user's work in picker lists and in the external image picker.
 */
package app.nmn.com.bidkab.driverreg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import app.nmn.com.bidkab.AppTest;
import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.client.activity.ContentClientActivity;
import app.nmn.com.bidkab.driver.activity.AdditionalRegistrationDriverActivity;
import app.nmn.com.bidkab.driver.activity.AddSpecCarActivity;
import app.nmn.com.bidkab.driver.activity.AddToyTaksiActivity;
import app.nmn.com.bidkab.driver.activity.ContentDriverActivity;
import app.nmn.com.bidkab.driver.activity.CreateCargoActivity;
import app.nmn.com.bidkab.driver.activity.MySpecCarListActivity;
import app.nmn.com.bidkab.driver.activity.MyToyTaksiListActivity;
import backend.Store;
import com.google.gson.JsonObject;
import com.zfdang.multiple_images_selector.ImagesSelectorActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Random;
import java.util.function.Consumer;
import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Jobs D-A3, D-A4, D-D5, D-E4, D-G4: becoming a driver, the driver profile, the extra cars. */
public class DriverRegistrationTest extends AppTest {

    /**
     * Submits the form first without a plate number, to see the refusal and that no car is stored
     * yet. It then adds the plate and a promo code taken from a second user, and checks the stored
     * car, the middle name, the role, the used code and the driver-city preference.
     */
    @Test
    public void registerAsDriverFromClientDrawer() throws Exception {
        JsonObject u = signedIn("2348030000131", "Ade");
        Activity home = Robolectric.buildActivity(ContentClientActivity.class).setup().visible().get();
        // tapRow sends a touch down and up at the row's centre, so whatever handles touches on the
        // drawer list reacts as it would to a finger.
        tapRow(home.findViewById(R.id.recycler_view_client_nav_body), 9);
        Activity reg = form(next(home, AdditionalRegistrationDriverActivity.class).get());
        // The first name arrives prefilled from the signed-in user's record, before anything is
        // typed.
        assertEquals("Ade", text(reg, R.id.name_add_reg_driver_activity));
        type(reg, R.id.last_name_add_reg_driver_activity, "Bola");
        choose(reg, R.id.city_btn_add_reg_driver_activity, "Abuja");
        choose(reg, R.id.mark_btn_add_reg_driver_activity, "Honda");
        choose(reg, R.id.model_btn_add_reg_driver_activity, "Civic");
        choose(reg, R.id.color_btn_add_reg_driver_activity, "Black");
        type(reg, R.id.year_add_reg_driver_activity, "2015");
        pickPhoto(reg, R.id.car_1_image_add_reg_driver_activity);
        // Once a photo is attached the slot's placeholder text goes GONE, so this wait shows that
        // the picker's result reached the form.
        waitFor("photo shown", () -> reg.findViewById(R.id.car_1_text_add_reg_driver_activity).getVisibility() == View.GONE);
        reg.findViewById(R.id.continue_btn_add_reg_driver_activity).performClick();
        // Without a plate number the toast joins the fill-field message and the field's name with
        // one space, and the user's car must still be JSON null.
        assertEquals(reg.getString(R.string.fill_field) + " " + reg.getString(R.string.number), lastToast());
        assertTrue(u.get("car").isJsonNull());

        type(reg, R.id.number_add_reg_driver_activity, "ABJ-123-XY");
        // The second user exists only to supply a promo code the store issued. It must come back
        // on the new driver as used_promo_code.
        String promo = Store.s(store.addUser("2348030000130", "Tunde", "Test", "", "1"), "promo_code");
        type(reg, R.id.promocode_add_reg_driver_activity, promo);
        reg.findViewById(R.id.continue_btn_add_reg_driver_activity).performClick();
        // The test takes the form finishing as the end of the submission. Only after that does it
        // look for the driver home the form started.
        waitFor("registration sent", reg::isFinishing);
        Activity driverHome = next(reg, ContentDriverActivity.class).get();
        JsonObject car = u.getAsJsonObject("car");
        // The picked model and colour reach the stored car as ids, not as the names chosen in the
        // lists.
        assertEquals("6", car.get("car_model_id").getAsString());
        assertEquals("2", car.get("color_id").getAsString());
        assertEquals("ABJ-123-XY", car.get("number").getAsString());
        assertTrue(car.has("car_photo"));
        assertEquals("Bola", u.get("middle_name").getAsString());
        // Role 2 is the value the taxi tests also wait for as driver mode.
        assertEquals(2, u.get("role").getAsInt());
        assertEquals(promo, u.get("used_promo_code").getAsString());
        // The city preference is waited for rather than read at once, and must hold the id stored
        // for the chosen city.
        waitFor("driver city saved", () -> "2".equals(prefs().getString("driver_city_id", "")));
        assertEquals("Ade", text(driverHome, R.id.name_client_nav_body));
        assertEquals("driver", prefs().getString("role", ""));
    }

    /**
     * Starts from a user who already has a car and driver_was, so the driver home opens and its
     * profile button leads to the same form, prefilled. Changing city and plate must update the
     * user and the car. The driver-city preference must move to the new id, and the previous id is
     * kept under driver_city_id_old.
     */
    @Test
    public void editDriverProfileFromDriverDrawer() {
        JsonObject u = signedIn("2348030000132", "Emeka");
        JsonObject car = new JsonObject();
        // These mark and model ids are ones the form must show as the names asserted below.
        for (String[] kv : new String[][]{{"car_mark_id", "2"}, {"car_model_id", "6"}, {"year", "2012"}, {"color_id", "2"}, {"number", "LAG-1"}})
            car.addProperty(kv[0], kv[1]);
        u.add("car", car);
        u.addProperty("driver_was", 1);
        u.addProperty("middle_name", "Obi");
        Activity home = Robolectric.buildActivity(ContentDriverActivity.class).setup().visible().get();
        // The driver home writes the user's current city to preferences by itself. Waiting for it
        // first gives the value the edit later moves to driver_city_id_old.
        waitFor("driver city", () -> "1".equals(prefs().getString("driver_city_id", "")));
        home.findViewById(R.id.profile_nav_body_client).performClick();
        Activity edit = form(next(home, AdditionalRegistrationDriverActivity.class).get());
        assertEquals("Obi", text(edit, R.id.last_name_add_reg_driver_activity));
        assertEquals("Honda", text(edit, R.id.mark_add_reg_driver_activity));
        assertEquals("Civic", text(edit, R.id.model_add_reg_driver_activity));
        assertEquals("LAG-1", text(edit, R.id.number_add_reg_driver_activity));
        choose(edit, R.id.city_btn_add_reg_driver_activity, "Kano");
        type(edit, R.id.number_add_reg_driver_activity, "KAN-77");
        edit.findViewById(R.id.continue_btn_add_reg_driver_activity).performClick();
        waitFor("profile saved", edit::isFinishing);
        // This reads the car object the test itself put into the user, so it passes only if the
        // server edits that record in place.
        assertEquals("KAN-77", car.get("number").getAsString());
        assertEquals("4", u.get("city_id").getAsString());
        assertEquals("4", prefs().getString("driver_city_id", ""));
        assertEquals("1", prefs().getString("driver_city_id_old", ""));
    }

    /**
     * Saving a cargo car from the form stores a row and sets has_cargo to 1. A freshly built form
     * then hides the cargo button, so it is not offered again.
     */
    @Test
    public void addCargoCarFromRegistration() {
        Activity reg = registration("2348030000133");
        reg.findViewById(R.id.add_cargo_btn_add_reg_driver_activity).performClick();
        Activity add = next(reg, CreateCargoActivity.class).get();
        type(add, R.id.car_info_create_cargo_activity, "Isuzu NQR 5 t");
        type(add, R.id.desc_create_cargo_activity, "Box body, Lagos - Ibadan");
        add.findViewById(R.id.save_btn_create_cargo_activity).performClick();
        waitFor("cargo car saved", add::isFinishing);
        // Taking row 0 assumes the cargo table holds only this test's row.
        JsonObject row = rows("cargo_cars").get(0);
        assertEquals("Isuzu NQR 5 t", row.get("info").getAsString());
        assertEquals(1, store.userByPhone("2348030000133").get("has_cargo").getAsInt());
        // Built directly rather than through next(), since only the button's initial visibility
        // matters here.
        Activity again = Robolectric.buildActivity(AdditionalRegistrationDriverActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.add_cargo_btn_add_reg_driver_activity).getVisibility());
    }

    @Test
    public void addSpecialCarFromRegistration() {
        // The entered info becomes the list row's title, while the description is checked in the
        // stored row's text field.
        Activity list = addFromList("2348030000134", R.id.add_spec_tech_add_reg_driver_activity, MySpecCarListActivity.class,
                AddSpecCarActivity.class, add -> {
                    type(add, R.id.car_info_add_spec_car_activity, "CAT 320 excavator");
                    type(add, R.id.desc_add_spec_car_activity, "Digging, with operator");
                    add.findViewById(R.id.save_btn_add_spec_car_activity).performClick();
                });
        assertEquals("CAT 320 excavator", text(list, R.id.car_toy_taksi_item_and_spec_car_adapter));
        assertEquals("Digging, with operator", rows("special_cars").get(0).get("text").getAsString());
    }

    @Test
    public void addVipCarFromRegistration() {
        // The row title joins mark and model with one space, and the price gets the naira suffix.
        // The stored row keeps the model only as its id.
        Activity list = addFromList("2348030000135", R.id.add_toy_taksi_tech_add_reg_driver_activity, MyToyTaksiListActivity.class,
                AddToyTaksiActivity.class, add -> {
                    choose(add, R.id.mark_btn_add_toy_taksi_activity, "Lexus");
                    choose(add, R.id.model_btn_add_toy_taksi_activity, "RX 350");
                    type(add, R.id.price_add_toy_taksi_activity, "25000");
                    add.findViewById(R.id.save_btn_add_toy_taksi_activity).performClick();
                });
        assertEquals("Lexus RX 350", text(list, R.id.car_toy_taksi_item_and_spec_car_adapter));
        assertEquals("25000 naira", text(list, R.id.price_toy_taksi_item_and_spec_car_adapter));
        assertEquals("20", rows("toy_cars").get(0).get("car_model_id").getAsString());
    }

    /**
     * A phone the backend has no user for must still end with the progress bar hidden and the form
     * shown, so an unknown profile does not leave the screen loading.
     */
    @Test
    public void formShownWhenProfileNotFound() {
        prefs().edit().putString("phone", "2348030000136").apply(); // a number the server does not know
        Activity reg = Robolectric.buildActivity(AdditionalRegistrationDriverActivity.class).setup().visible().get();
        waitFor("profile answered", () -> reg.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, reg.findViewById(R.id.root_add_reg_driver_activity).getVisibility());
    }

    /** A signed-in client's registration form, the car list behind one of its buttons, a car added there; the list after. */
    private Activity addFromList(String phone, int button, Class<? extends Activity> listClass, Class<? extends Activity> addClass, Consumer<Activity> fill) {
        Activity reg = registration(phone);
        reg.findViewById(button).performClick();
        // The controller is kept, not just its activity, so the list can be paused and resumed
        // after the car is saved.
        ActivityController<? extends Activity> list = next(reg, listClass);
        list.get().findViewById(R.id.add_btn_my_car_list_activity).performClick();
        Activity add = next(list.get(), addClass).get();
        fill.accept(add);
        waitFor("car saved", add::isFinishing);
        // Coming back to the list from the add screen is acted out by pause then resume before the
        // rows are counted.
        list.pause().resume();
        RecyclerView rows = list.get().findViewById(R.id.recycler_my_car_list_activity);
        // Exactly one child means the new car is listed, since the account starts with none.
        waitFor("car listed", () -> rows.getChildCount() == 1);
        return list.get();
    }

    /**
     * Signs a fresh user in under the given phone and opens the registration form directly. It
     * returns only once the form has loaded.
     */
    private Activity registration(String phone) {
        signedIn(phone, "Chidi");
        return form(Robolectric.buildActivity(AdditionalRegistrationDriverActivity.class).setup().visible().get());
    }

    private static Activity form(Activity reg) {
        // The form root turns visible only after the profile request has answered, so fields must
        // not be touched before this wait ends.
        waitFor("form loaded", () -> reg.findViewById(R.id.root_add_reg_driver_activity).getVisibility() == View.VISIBLE);
        return reg;
    }

    private static void type(Activity a, int id, String value) {
        // Searches from the window's decor view, so any view in the activity's window can be found
        // by id.
        type(a.getWindow().getDecorView(), id, value);
    }

    /**
     * Scrolls the position into view and waits until the layout manager has bound a view for it.
     * It then sends a down and an up 50 ms apart at that view's centre.
     */
    private static void tapRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitFor("drawer row", () -> list.getLayoutManager().findViewByPosition(position) != null);
        View row = list.getLayoutManager().findViewByPosition(position);
        // Centre in the RecyclerView's coordinates: a row with top 300 and height 100 gives y =
        // 300 + 50 = 350.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * getNextStartedActivity also removes the intent from the queue. A second call with nothing
     * new started would get no intent. The activity is built from the same intent, so its extras
     * carry over.
     */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().visible();
    }

    /** Taps a picker button and the named row of the list it shows (again, until the server's list has it). */
    private static void choose(Activity a, int button, String item) {
        waitFor(item, () -> {
            // Each attempt clicks the button again, so the list is reopened with whatever items
            // the server has returned by then.
            a.findViewById(button).performClick();
            ListView list = a.findViewById(R.id.list_view_single_choice_fragment);
            for (int i = 0; i < list.getAdapter().getCount(); i++)
                if (item.equals(list.getAdapter().getItem(i))) return list.performItemClick(null, i, i);
            return false;
        });
    }

    /** Taps an image slot, picks the first picture in the image picker and hands its answer back. */
    private static void pickPhoto(Activity a, int slot) throws Exception {
        // The picture lives in the public Pictures folder and is written only when absent, so
        // later runs reuse it. Random seeded with 1 gives the same pixels every time.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File photo = new File(dir, "car.png");
        if (!photo.exists()) {
            dir.mkdirs();
            BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
            Random random = new Random(1);
            for (int x = 0; x < 200; x++) for (int y = 0; y < 200; y++) img.setRGB(x, y, random.nextInt());
            ImageIO.write(img, "png", photo);
        }
        a.findViewById(slot).performClick();
        // Clicking the slot starts the picker for a result. That request is captured, and the
        // picker is built from its intent.
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        ActivityController<ImagesSelectorActivity> picker = Robolectric.buildActivity(ImagesSelectorActivity.class, request.intent).setup();
        picker.get().getListView().performItemClick(null, 0, 0);
        // Clicking android.R.id.button1 finishes the selection and sets the result code and data
        // read below.
        picker.get().findViewById(android.R.id.button1).performClick();
        // Handing the picker's code and data back through receiveResult delivers them to the form
        // as a returning picker would.
        shadowOf(a).receiveResult(request.intent, shadowOf(picker.get()).getResultCode(), shadowOf(picker.get()).getResultIntent());
    }
}
