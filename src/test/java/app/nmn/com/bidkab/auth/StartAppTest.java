/*
 * Walks a first run of LoginActivity with no saved prefs: five onboarding slides, the start
 * button, the welcome screen with the app bar hidden, the agreement page, and accepting it, which
 * starts Account Kit for a result. At each stage print writes the texts a user would see to
 * standard output. walk visits the view tree depth first, skipping any subtree that isn't shown
 * and any siblings lying under a later full-size child with a background.
 */
package app.nmn.com.bidkab.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import app.nmn.com.bidkab.AppTest;
import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.common.activity.auth.LoginActivity;
import com.facebook.accountkit.ui.AccountKitActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** C-A1, and the app's start as a user starts it: LoginActivity on a first run up to the phone screen, printing what each screen shows. */
public class StartAppTest extends AppTest {
    @Test
    public void firstRunShowsSlidesThenWelcomeThenAgreement() {
        // No prefs are set here, so the app takes the first-run path and shows the slides.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor("the slides", () -> login.findViewById(R.id.view_pager_splash_screen) != null);
        assertEquals(5, ((ViewPager) login.findViewById(R.id.view_pager_splash_screen)).getAdapter().getCount());
        print("Onboarding", login.getWindow().getDecorView());

        login.findViewById(R.id.start_splash_screen).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The start button must store splash=false; the default of true makes a missing key fail
        // the check.
        assertFalse(prefs().getBoolean("splash", true));
        assertEquals(View.GONE, login.findViewById(R.id.app_bar_layout).getVisibility());
        print("Welcome", login.getWindow().getDecorView());

        // Advances the clock 5 seconds so the welcome screen's timer moves on to the agreement.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor("the agreement", () -> login.findViewById(R.id.accept_deal_fragment) != null);
        // The agreement is a local asset page, checked by the last URL the WebView loaded.
        assertEquals("file:///android_asset/dog_eng.html", shadowOf((WebView) login.findViewById(R.id.web_view_deal_fragment)).getLastLoadedUrl());
        print("Agreement", login.getWindow().getDecorView());

        login.findViewById(R.id.accept_deal_fragment).performClick();
        // Account Kit is started for a result, so it is read with getNextStartedActivityForResult,
        // not getNextStartedActivity.
        Intent kit = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(AccountKitActivity.class.getName(), kit.getComponent().getClassName());
        print("Phone number (Account Kit)", Robolectric.buildActivity(AccountKitActivity.class, kit).setup().get().getWindow().getDecorView());
    }

    /** Prints the texts a user sees on the screen (shown TextViews not under a covering sibling; a web page by its address). */
    private static void print(String screen, View root) {
        System.out.println("== " + screen);
        walk(root);
    }

    private static void walk(View v) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // dropped whole.
        if (!v.isShown()) return;
        // A TextView's text wins; its hint is printed in brackets only when the text is empty.
        if (v instanceof TextView && ((TextView) v).length() > 0) System.out.println("  " + ((TextView) v).getText());
        else if (v instanceof TextView && ((TextView) v).getHint() != null) System.out.println("  [" + ((TextView) v).getHint() + "]");
        if (v instanceof WebView) System.out.println("  page " + shadowOf((WebView) v).getLastLoadedUrl());
        if (!(v instanceof ViewGroup)) return;
        ViewGroup g = (ViewGroup) v;
        // Later children draw on top. The scan runs from the last child down to index 1 for the
        // topmost covering child, and only it and later children are walked. With three children
        // where index 2 covers, only index 2 is walked; with none covering, top ends at 0 and all
        // are walked.
        int top = g.getChildCount() - 1;
        while (top > 0 && !covers(g.getChildAt(top), g)) top--;
        for (int i = Math.max(top, 0); i < g.getChildCount(); i++) walk(g.getChildAt(i));
    }

    private static boolean covers(View child, ViewGroup parent) {
        // A child covers only if shown, with a background, and exactly the parent's size; a
        // full-size child without a background lets what is under it show through.
        return child.isShown() && child.getBackground() != null && child.getWidth() == parent.getWidth() && child.getHeight() == parent.getHeight();
    }
}
