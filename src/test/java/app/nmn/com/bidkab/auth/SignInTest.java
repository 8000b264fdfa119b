/*
 * Drives the sign-in flow end to end against the in-JVM server. A known phone goes straight to the
 * client home, a new phone has to complete the registration form, and backing out of the phone
 * screen leaves the agreement button enabled. signIn walks from a fresh login screen through the
 * agreement's accept button to the Account Kit screen, then feeds that screen's result back into
 * the stopped login screen. assertHome checks the next intent, the saved token and the drawer's
 * name and phone.
 */
package app.nmn.com.bidkab.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import app.nmn.com.bidkab.AppTest;
import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.client.activity.ContentClientActivity;
import app.nmn.com.bidkab.common.activity.auth.LoginActivity;
import backend.Store;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** C-A3 and C-A4: the agreement, the Account Kit phone screen, then API.AUTH or the registration form. */
public class SignInTest extends AppTest {
    @Test
    public void knownPhoneLandsOnClientHome() {
        // The user is added to the server first, so the phone typed below is one the server
        // already knows.
        JsonObject u = store.addUser("2348030000301", "Ada", "Obi", "", "2");
        // The number is typed as a user would, with spaces and without the +234 the screen shows.
        // The known user's stored phone is that prefix followed by these digits.
        LoginActivity login = signIn("803 000 0301");
        waitFor("the client home", login::isFinishing);
        assertHome(login, u);
    }

    @Test
    public void newPhoneRegistersWithNamesAndCity() {
        LoginActivity login = signIn("8030000402");
        // The form is waited for until it both exists and is shown, because the server's answer
        // arrives on another thread.
        waitFor("the registration form", () -> login.findViewById(R.id.create_account_layout_login_activity) != null
                && login.findViewById(R.id.create_account_layout_login_activity).isShown());
        View form = login.findViewById(R.id.create_account_layout_login_activity);
        type(form, R.id.surname_registration_fragment, "Bello");
        type(form, R.id.last_name_registration_fragment, "Ade");
        form.findViewById(R.id.city_fragment_registration).performClick();
        ListView cities = login.findViewById(R.id.list_view_single_choice_fragment);
        // The city list holds one entry per row of the server's cities table.
        assertEquals(rows("ref:cities").size(), cities.getAdapter().getCount());
        // The third entry is picked: Ibadan fills the city field, and the saved city_id becomes 3.
        cities.performItemClick(null, 2, 2);
        assertEquals("Ibadan", text(login, R.id.city_edit_fragment_registration));

        form.findViewById(R.id.submit_registration_fragment).performClick();
        // The first name is still empty, so submitting shows the fill-all-fields toast and no user
        // is created on the server.
        assertEquals(login.getString(R.string.fill_all_fields), lastToast());
        assertNull(store.userByPhone("2348030000402"));

        type(form, R.id.name_registration_fragment, "Musa");
        form.findViewById(R.id.submit_registration_fragment).performClick();
        waitFor("the client home", login::isFinishing);
        JsonObject u = store.userByPhone("2348030000402");
        // Bello, typed in the surname field, is stored as surname, and Ade, from the last-name
        // field, lands in middle_name.
        assertEquals("Musa Bello Ade 3", Store.s(u, "name") + " " + Store.s(u, "surname") + " " + Store.s(u, "middle_name") + " " + Store.s(u, "city_id"));
        assertHome(login, u);
    }

    @Test
    public void cancelledPhoneScreenLetsTheUserAcceptAgain() {
        LoginActivity login = signIn(null);
        // Cancelling returns no data, so only the queued main-looper work has to run before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.findViewById(R.id.accept_deal_fragment).isEnabled());
    }

    /** From the start: the agreement's "accept", the phone typed on the Account Kit screen (null: left with back), its result handed back. */
    private LoginActivity signIn(String number) {
        prefs().edit().putBoolean("splash", false).apply();
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        // The main looper's clock is advanced by five seconds so that delayed work queued by the
        // login screen runs before the agreement is looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor("the agreement", () -> login.findViewById(R.id.accept_deal_fragment) != null);
        login.findViewById(R.id.accept_deal_fragment).performClick();
        // The accept button starts the phone screen for a result. Its intent is used both to build
        // that screen and to route the result back.
        Intent kit = shadowOf(login).getNextStartedActivityForResult().intent;
        // Login is paused and stopped while the phone screen is in front, then restarted after the
        // result is delivered.
        controller.pause().stop();
        AccountKitActivity screen = Robolectric.buildActivity(AccountKitActivity.class, kit).setup().get();
        if (number == null) {
            // Back leaves the phone screen with its cancel result and no phone number.
            screen.onBackPressed();
        } else {
            // The country code shown is checked before the rest of the number is typed.
            assertEquals("+234", text(screen, android.R.id.text1));
            type(screen.getWindow().getDecorView(), android.R.id.input, number);
            screen.findViewById(android.R.id.button1).performClick();
        }
        // The phone screen's result code and data are handed to login as an activity result for
        // the original intent.
        shadowOf(login).receiveResult(kit, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        controller.restart().resume();
        return login;
    }

    private void assertHome(LoginActivity login, JsonObject u) {
        // After sign-in, the login screen must have started the client home.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ContentClientActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Store.s(u, "token"), prefs().getString("token", null));
        ContentClientActivity home = Robolectric.buildActivity(ContentClientActivity.class, next).setup().get();
        // The drawer name comes from an asynchronous load, so the test waits for it.
        waitFor("my name in the drawer", () -> Store.s(u, "name").equals(text(home, R.id.name_client_nav_body)));
        assertEquals("+" + Store.s(u, "phone"), text(home, R.id.phone_client_nav_body));
        // The user_id and client_city_id saved on the device must match the server user's id and
        // city_id.
        assertEquals(Store.s(u, "id") + " " + Store.s(u, "city_id"), prefs().getString("user_id", null) + " " + prefs().getString("client_city_id", null));
    }
}
