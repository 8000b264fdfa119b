package app.nmn.com.bidkab;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.nmn.com.bidkab.common.service.NotificationService;

import backend.Server;
import backend.Store;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Base of the job tests: the replacement server in this JVM, the main looper driven until answers arrive. */
@RunWith(AppRunner.class)
public abstract class AppTest {
    protected Store store;

    @Before
    public void startServer() {
        store = Server.start().store;
        // The host plays no sound: MediaPlayer.create (SoundHelper) needs media info for R.raw.elara.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    /** Each test's application opens its own socket: drop its listeners and close it, so it answers no later test. */
    @After
    public void dropSocket() {
        MyApplication.getInstance().mSocket.off();
        MyApplication.getInstance().mSocket.disconnect();
    }

    /** Runs main-looper work until cond holds; Volley and socket.io answer from other threads. */
    protected static void waitFor(String what, BooleanSupplier cond) {
        long deadline = System.currentTimeMillis() + 30000;
        while (!cond.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        assertTrue("timed out waiting for " + what, cond.getAsBoolean());
    }

    /** A copy of a server table, taken under the store's lock (the server's threads change it). */
    protected List<JsonObject> rows(String table) {
        synchronized (store) {
            return new ArrayList<>(store.rows(table));
        }
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("ARZANTAKSI", Context.MODE_PRIVATE);
    }

    /** A client the server knows, signed in on this device as the app saves it after API.AUTH. */
    protected JsonObject signedIn(String phone, String name) {
        JsonObject u = store.userByPhone(phone);
        if (u == null) u = store.addUser(phone, name, "Test", "", "1");
        prefs().edit().putString("token", Store.s(u, "token")).putString("phone", phone)
                .putString("user_id", Store.s(u, "id")).putString("client_city_id", Store.s(u, "city_id")).apply();
        MyApplication.getInstance().mSocket.emit("online", "{\"token\":\"" + Store.s(u, "token") + "\"}");
        return u;
    }

    /** A push as the Firebase stand-in delivers it: the service started with the data as extras; the notification it shows. */
    protected static Notification push(String... data) {
        Intent intent = new Intent();
        for (int i = 0; i < data.length; i += 2) intent.putExtra(data[i], data[i + 1]);
        Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(NotificationService.NOTIFY_ID);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void type(View root, int id, String value) {
        ((TextView) root.findViewById(id)).setText(value);
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
