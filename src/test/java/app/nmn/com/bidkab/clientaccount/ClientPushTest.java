/*
 * Checks push notifications and socket presence for a signed-in client. push, from AppTest, hands
 * data to the app, which posts notification id 10; shown reads it back from the
 * NotificationManager shadow and opens gives the activity its content intent starts. Invitations
 * are checked through the notification's custom view: its RemoteViews are applied to a real view,
 * and pressing Yes must accept the matching friends row on the server. The last test reconnects
 * the app's shared socket with a stored token, and expects the server to mark the user online and
 * reset role to client once the client home opens.
 */
package app.nmn.com.bidkab.clientaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.nmn.com.bidkab.AppTest;
import app.nmn.com.bidkab.MyApplication;
import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.client.activity.ContentClientActivity;
import app.nmn.com.bidkab.client.activity.friend.FriendLocationActivity;
import app.nmn.com.bidkab.common.activity.NotificationDetailsActivity;
import app.nmn.com.bidkab.common.activity.auth.LoginActivity;

import backend.Store;
import com.google.gson.JsonObject;

import io.socket.client.Socket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** C-K1..C-K3: pushes (the Firebase stand-in starts NotificationService with the data as extras) and socket presence. */
public class ClientPushTest extends AppTest {
    private static Notification shown() {
        // Every push reuses id 10, so this always returns the latest notification, or null once it
        // is cancelled.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(10);
    }

    private static String opens(Notification n) {
        // The activity named by the intent saved inside the notification's PendingIntent.
        return shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void k1_pushShowsNotificationThatOpensItsScreen() {
        signedIn("2348030000001", "Ada");
        JsonObject news = store.addNotification("Road works", "Allen Avenue is closed on Sunday", null);
        // The id ties the push to the store row the details screen loads.
        push("type", "notification", "title", "Road works", "id", Store.s(news, "id"));
        assertEquals("Road works", shown().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Building the activity from the saved intent plays the tap on the notification.
        Activity d = Robolectric.buildActivity(NotificationDetailsActivity.class, shadowOf(shown().contentIntent).getSavedIntent()).setup().get();
        waitFor("the details", () -> text(d, R.id.text_notification_details_activity).length() > 0);
        assertEquals("Allen Avenue is closed on Sunday", text(d, R.id.text_notification_details_activity));

        // An order push opens LoginActivity, which routes by saved state.
        push("type", "taxi_orders", "step", "order_end", "id", "7");
        assertEquals("Trip finished", shown().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(LoginActivity.class.getName(), opens(shown()));
    }

    @Test
    public void k2_friendInvitationYesAcceptsOnServer() {
        JsonObject bola = store.addUser("2348030000020", "Bola", "Ade", "K", "1");
        JsonObject me = signedIn("2348030000002", "Ada");
        JsonObject invite = new JsonObject(); // Bola's invitation as api/query_friend leaves it (C-D10)
        invite.addProperty("user_id", Store.s(bola, "id"));
        invite.addProperty("friend_id", Store.s(me, "id"));
        invite.addProperty("status", "pending");
        store.add("friends", invite);
        push("type", "invite", "name", "Bola", "user_id", Store.s(bola, "id"));
        // Applying the RemoteViews gives a real view whose buttons run the app's handlers.
        View card = shown().contentView.apply(RuntimeEnvironment.getApplication(), null);
        assertEquals("Accept the friend request from Bola?", ((TextView) card.findViewById(R.id.text_notification_layout)).getText().toString());
        assertEquals(FriendLocationActivity.class.getName(), opens(shown()));
        // Yes sends the acceptance to the server; the store changes later, so the next line waits.
        card.findViewById(R.id.yes_notification_layout).performClick();
        waitFor("the acceptance", () -> "accepted".equals(Store.s(invite, "status")));
        // Answering cancels notification 10.
        assertNull(shown());
    }

    @Test
    public void k1_orderPushCarryingANameIsNoInvitation() {
        signedIn("2348030000004", "Ada");
        // The push carries name and user_id like an invitation, but its type keeps it an order
        // notification.
        push("type", "taxi_orders", "step", "order_accept", "id", "7", "name", "Femi", "user_id", "9");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.driver_accept), shown().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(LoginActivity.class.getName(), opens(shown()));
    }

    @Test
    public void k2_yesAnswersTheLatestInvitationAndSaysWhenItFails() {
        JsonObject me = signedIn("2348030000005", "Ada");
        JsonObject[] invites = new JsonObject[2];
        for (int i = 0; i < 2; i++) {
            // Phones differ in the final digit, the loop index appended to the prefix.
            JsonObject from = store.addUser("234803000005" + i, i == 0 ? "Bola" : "Chidi", "Ade", "K", "1");
            invites[i] = new JsonObject();
            invites[i].addProperty("user_id", Store.s(from, "id"));
            invites[i].addProperty("friend_id", Store.s(me, "id"));
            invites[i].addProperty("status", "pending");
            store.add("friends", invites[i]);
            // The second push replaces the first notification, so only the later invitation
            // remains on screen.
            push("type", "invite", "name", Store.s(from, "name"), "user_id", Store.s(from, "id"));
        }
        View card = shown().contentView.apply(RuntimeEnvironment.getApplication(), null);
        assertEquals("Accept the friend request from Chidi?", ((TextView) card.findViewById(R.id.text_notification_layout)).getText().toString());
        card.findViewById(R.id.yes_notification_layout).performClick();
        waitFor("Chidi's acceptance", () -> "accepted".equals(Store.s(invites[1], "status")));
        // Only the invitation from the last push is answered; the earlier one stays pending.
        assertEquals("pending", Store.s(invites[0], "status"));

        // Removes the row while holding the store's lock, so the change does not interleave with
        // other code that locks it.
        synchronized (store) {
            store.rows("friends").remove(invites[0]); // Bola withdraws his invitation before Ada answers it
        }
        push("type", "invite", "name", "Bola", "user_id", Store.s(invites[0], "user_id"));
        // Yes on the removed invitation fails on the server, which must end in the
        // something_go_wrong toast.
        shown().contentView.apply(RuntimeEnvironment.getApplication(), null).findViewById(R.id.yes_notification_layout).performClick();
        waitFor("the failure", () -> RuntimeEnvironment.getApplication().getString(R.string.something_go_wrong).equals(lastToast()));
    }

    @Test
    public void k3_onlineWithTokenAndClientRole() {
        JsonObject me = store.addUser("2348030000003", "Ada", "Obi", "Ngozi", "1");
        // Driver history and role 2 are set first so the switch back to role 1 can be observed.
        me.addProperty("driver_was", 1);
        me.addProperty("role", 2);
        // The socket reads this token and phone when it connects again.
        prefs().edit().putString("token", Store.s(me, "token")).putString("phone", "2348030000003").apply();
        Socket socket = MyApplication.getInstance().mSocket;
        socket.disconnect(); // the app's socket connects again (as after a network drop), now with a stored token
        socket.connect();
        // The server stores online as the string "1".
        waitFor("online", () -> "1".equals(Store.s(me, "online")));
        // Opening the client home must reset role to 1 on the server and save "client" in prefs.
        Robolectric.buildActivity(ContentClientActivity.class).setup();
        waitFor("the client role", () -> me.get("role").getAsInt() == 1);
        assertEquals("client", prefs().getString("role", ""));
    }
}
