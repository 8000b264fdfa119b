/*
 * Checks that picking a language from the flag's list saves it as the lang preference and restarts
 * the screen in that language. It does this first from the login screen, then, once signed in,
 * from the order history screen. The helper pick clicks the flag, chooses the named entry in the
 * single-choice list and returns the intent of the activity started in place of the finishing
 * screen.
 */
package app.nmn.com.bidkab.auth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import app.nmn.com.bidkab.AppTest;
import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.client.activity.ContentClientActivity;
import app.nmn.com.bidkab.client.activity.OrderHistoryActivity;
import app.nmn.com.bidkab.common.activity.auth.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** C-A2: the language flag on the login screen and on a drawer screen; the screen restarts in the language picked. */
public class LanguageTest extends AppTest {
    @Test
    public void switchFromLoginThenFromDrawer() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The English start label shows the screen's language before any switch.
        assertEquals("Start", text(login, R.id.start_splash_screen));
        Intent next = pick(login, R.id.language_root_login, "Русский");
        // A pick on the login screen restarts LoginActivity itself.
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ru", prefs().getString("lang", null));
        // Building the restarted screen from the returned intent shows that the saved language is
        // applied to its text.
        assertEquals("Начать", text(Robolectric.buildActivity(LoginActivity.class, next).setup().get(), R.id.start_splash_screen));

        // A signed-in client is needed to open the drawer screen; this also emits online on the
        // socket.
        signedIn("2348030000201", "Ada");
        OrderHistoryActivity history = Robolectric.buildActivity(OrderHistoryActivity.class).setup().get();
        assertEquals("История", text(history, R.id.toolbar_title_app_bar_main));
        next = pick(history, R.id.language_root_app_bar_main, "Қазақ");
        // From a drawer screen, the restart goes to the client home rather than back to history.
        assertEquals(ContentClientActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("kk", prefs().getString("lang", null));
        ContentClientActivity home = Robolectric.buildActivity(ContentClientActivity.class, next).setup().get();
        // The order form appears only after asynchronous work, so the main looper is driven until
        // its button exists.
        waitFor("the order form", () -> home.findViewById(R.id.make_order_btn_make_order_fragment) != null);
        assertEquals("Тапсырыс беру", text(home, R.id.make_order_btn_make_order_fragment));
    }

    /** Taps the flag, then the language in the list; returns the screen started in its place. */
    private static Intent pick(Activity screen, int flag, String language) {
        screen.findViewById(flag).performClick();
        ListView list = screen.findViewById(R.id.list_view_single_choice_fragment);
        // The entry is clicked at the index where its label matches, so the order of the list does
        // not matter. If no label matches, the screen never finishes and the next assertion fails.
        for (int i = 0; i < list.getAdapter().getCount(); i++) if (language.equals(list.getAdapter().getItem(i))) list.performItemClick(null, i, i);
        assertEquals(true, screen.isFinishing());
        return shadowOf(screen).getNextStartedActivity();
    }
}
