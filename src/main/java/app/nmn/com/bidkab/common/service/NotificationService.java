/*
 * Turns Firebase data messages into local notifications, with the payload's "type" field choosing
 * the kind. Admin notices open a details screen. Order status messages open the login screen.
 * Price offers ("order_trade") are saved to the ARZANTAKSI preferences and expire through an
 * alarm. Any other type becomes an invite with yes and no buttons. Every notification uses the
 * "default" channel and the one id NOTIFY_ID, so each new one replaces the one shown before, and
 * the constructor records the instance in a static field that getNotificationService returns.
 */
package app.nmn.com.bidkab.common.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.client.activity.friend.FriendLocationActivity;
import app.nmn.com.bidkab.common.activity.NotificationDetailsActivity;
import app.nmn.com.bidkab.common.activity.auth.LoginActivity;
import app.nmn.com.bidkab.driver.activity.FriendLocationDriverActivity;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationService extends FirebaseMessagingService{

    /**
     * Set by the constructor to the most recently created instance, and null until the system
     * first creates the service.
     */
    private static NotificationService notificationService;
    private NotificationManager notificationManager;
    /**
     * Loaded at the start of each onMessageReceived call; getIntent reads it, so it is only valid
     * once a message has been handled.
     */
    private SharedPreferences sharedPreferences;
    private String TAG = "FIREBASENOT";
    /**
     * Broadcast actions fired by the invite's yes and no buttons; each intent carries the inviting
     * user's id as the "id" extra.
     */
    public static final String YES_ACTION = "app.nmn.com.bidkab.YES_ACTION";
    public static final String NO_ACTION = "app.nmn.com.bidkab.NO_ACTION";
    /**
     * Shared by every notify call, so a new notification replaces the current one; it is also the
     * request code of the offer expiry alarm.
     */
    public static final int NOTIFY_ID = 10;
    /**
     * Holds the user id from the last invite or taxi_orders message.
     */
    public String userID = "";
    public NotificationService(){
        notificationService = this;
    }

    /**
     * Returns the instance recorded by the constructor, or null if none has been created yet.
     */
    public static synchronized NotificationService getNotificationService(){
        return notificationService;
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {

        sharedPreferences = getSharedPreferences("ARZANTAKSI", MODE_PRIVATE);
        Log.d(TAG,"From: " + message.getFrom());

        // Only data payloads are handled; a message with no data entries is just logged.
        if(message.getData().size() > 0){

            // With the data map wrapped in a JSONObject, getString throws JSONException for any
            // missing key, and the catch below then drops the whole message without posting
            // anything.
            JSONObject receiveMessage = new JSONObject(message.getData());
            Log.i("MESSAGE", message.getData().toString());
            try {
                // A missing "type" throws before any branch runs, so such a message shows nothing.
                if (receiveMessage.getString("type").equals("notification")) {
                    String title = receiveMessage.getString("title");
                    String id = receiveMessage.getString("id");
                    sendNotificationFromAdmin(title, id);
                }else if(receiveMessage.getString("type").equals("taxi_orders")){
                    // The "step" value is mapped to display text by notificationMessage; an
                    // unknown step yields an empty text, but a notification is still posted.
                    String status = receiveMessage.getString("step");
                    String text = notificationMessage(status);
                    userID = receiveMessage.getString("id");
                    sendOrderNotificationString(text, false);
                }else if (receiveMessage.getString("type").equals("order_create")) {
                        String status = receiveMessage.getString("step");
                        String text = notificationMessage(status);
                        receiveMessage.getString("id");

                        sendOrderNotificationString(text, false);


                    }else if (receiveMessage.getString("type").equals("order_trade")){

                    // The offer's driver, order and price are stored together with "trade" set to
                    // true; AlarmReceiver later resets only the flag.
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("trade", true);
                    editor.putString("trade_driver_id", receiveMessage.getString("driver_id"));
                    editor.putString("trade_order_id", receiveMessage.getString("id"));
                    editor.putString("trade_price", receiveMessage.getString("price"));
                    editor.apply();

                    String text = getString(R.string.new_price_offer);
                    // Passing true also schedules the 15-second expiry alarm after posting.
                    sendOrderNotificationString(text, true);

                } else {
                    // Every type not matched above is treated as an invite and must carry "name"
                    // and "user_id".
                    String name = receiveMessage.getString("name");
                    userID = receiveMessage.getString("user_id");
                    sendNotification(name, userID);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Picks the friend-location screen by the stored role. A role of "client", or no stored role
     * (read as "noval"), opens FriendLocationActivity, and any other role opens
     * FriendLocationDriverActivity. CLEAR_TOP closes the activities above an existing instance of
     * the target instead of stacking a new copy.
     */
    private Intent getIntent(){
        Intent intent;
        if (sharedPreferences.getString("role", "noval").equals("client") ||
                sharedPreferences.getString("role", "noval").equals("noval")) {
            intent = new Intent(this, FriendLocationActivity.class);
        }else {
            intent = new Intent(this, FriendLocationDriverActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    private void sendNotification(String name, String userID){

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The custom layout shows the invite question and holds the two buttons wired to
        // broadcasts below.
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification_layout);
        remoteViews.setTextViewText(R.id.text_notification_layout,
                getString(R.string.new_invite) + " "  + name + "?");
        Intent yesReceive = new Intent(YES_ACTION);
        Intent noReceive = new Intent(NO_ACTION);
        yesReceive.putExtra("id", userID);
        noReceive.putExtra("id", userID);

        Log.i("EXXX", userID);
        // Both pending intents use request code 0 with FLAG_UPDATE_CURRENT. Their different
        // actions keep them distinct, while a later invite rewrites the "id" extra in both.
        PendingIntent pendingIntentYes = PendingIntent.getBroadcast(this,0,yesReceive,PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingIntentNo = PendingIntent.getBroadcast(this,0,noReceive,PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.yes_notification_layout, pendingIntentYes);
        remoteViews.setOnClickPendingIntent(R.id.no_notification_layout, pendingIntentNo);

        NotificationCompat.Builder notificationCompat;
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Tapping the body opens the screen chosen by getIntent. The "default" channel id must
        // match the channel created below on Android 8.0 and later.
        notificationCompat = new NotificationCompat.Builder(this, "default")
                .setContentIntent(PendingIntent.getActivity(this, 0, getIntent(), PendingIntent.FLAG_UPDATE_CURRENT))
                .setContentTitle(getString(R.string.new_invite))
                .setSmallIcon(R.drawable.notification_icon)
                .setContentText(name)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setCustomContentView(remoteViews);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationCompat.setSmallIcon(R.drawable.notification_icon);
        } else {
            notificationCompat.setSmallIcon(R.drawable.notification_icon);
        }

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26. Creating one whose id already exists is allowed;
        // Android keeps that channel's sound and importance and may update only its name and
        // description.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("default", "Channel name", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("Channel description");

            notificationManager.createNotificationChannel(notificationChannel);
        }

        Notification notification = notificationCompat.build();
        // Uses the same id as every other notification here, so it replaces whichever is showing.
        notificationManager.notify(NOTIFY_ID, notification);
    }


    /**
     * Posts an admin notice whose tap opens NotificationDetailsActivity with the notice id.
     */
    private void sendNotificationFromAdmin(String title, String id){

        Intent intent = new Intent(this, NotificationDetailsActivity.class);
        intent.putExtra("id", id);
        // A unique action per call makes each PendingIntent distinct, because extras alone do not
        // distinguish them; without it, FLAG_UPDATE_CURRENT would rewrite the id inside an earlier
        // notice's pending intent.
        intent.setAction(Long.toString(System.currentTimeMillis()));

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationCompat = new NotificationCompat.Builder(this, "default")
                .setContentIntent(pendingIntent)
                .setContentTitle(getString(R.string.app_name))
                .setSmallIcon(R.drawable.notification_icon)
                .setContentText(title)
                .setAutoCancel(true)
                .setSound(soundUri);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationCompat.setSmallIcon(R.drawable.notification_icon);
        } else {
            notificationCompat.setSmallIcon(R.drawable.notification_icon);
        }

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("default", "Channel name", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("Channel description");

            notificationManager.createNotificationChannel(notificationChannel);
        }

        Notification notification = notificationCompat.build();
        notificationManager.notify(NOTIFY_ID, notification);
    }


    /**
     * Posts order text that opens LoginActivity when tapped; with trade true it then arms the
     * expiry alarm for AlarmReceiver.
     */
    private void sendOrderNotificationString(String notificationMessage, Boolean trade){

        Intent intent = new Intent(this, LoginActivity.class);
        // A unique action per call gives each post its own PendingIntent, for the same reason as
        // in sendNotificationFromAdmin.
        intent.setAction(Long.toString(System.currentTimeMillis()));

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationCompat = new NotificationCompat.Builder(this, "default")
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(notificationMessage)
                .setAutoCancel(true)
                .setSound(soundUri);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationCompat.setSmallIcon(R.drawable.notification_icon);
        } else {
            notificationCompat.setSmallIcon(R.drawable.notification_icon);
        }

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build();
            // On Android 8.0 and later the channel's sound is used rather than the builder's.
            // Because all three methods share the "default" id, the sound set here applies only if
            // this call is the one that first creates the channel.
            NotificationChannel notificationChannel = new NotificationChannel("default", "BidKab", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setSound(soundUri, audioAttributes);
            notificationChannel.setDescription("Channel description");

            notificationManager.createNotificationChannel(notificationChannel);
        }

        Notification notification = notificationCompat.build();
        notificationManager.notify(NOTIFY_ID, notification);

        // A price offer is withdrawn after 15 seconds by AlarmReceiver
        if (trade){
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

            Intent alarmintent = new Intent(AlarmReceiver.ALARM_RECEIVER_TRIGGER);
            alarmintent.setClass(this, AlarmReceiver.class);
            // Reusing request code NOTIFY_ID with the same explicit intent yields the same
            // PendingIntent. A second offer's alarm therefore replaces a pending one instead of
            // adding another.
            PendingIntent pedAlarmintent = PendingIntent.getBroadcast(this, NOTIFY_ID, alarmintent, 0);

            // setExactAndAllowWhileIdle (API 23+) lets the alarm fire during Doze; older versions
            // use setExact. RTC_WAKEUP counts wall-clock milliseconds, so an offer posted at
            // 1,000,000 ms triggers at 1,000,000 + 15,000 = 1,015,000 ms.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis() + (1000 * 15), pedAlarmintent);
            } else {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis() + (1000 * 15), pedAlarmintent);
            }

        }

    }

    /**
     * Maps an order "step" to localized text; any step not listed returns the empty string it
     * starts with.
     */
    private String notificationMessage(String status){

        String notificationString = "";

        switch (status){
            case "order_create":
                notificationString =getString(R.string.new_order);
                break;
            case "order_accept":
                notificationString = getString(R.string.driver_accept);
                break;
            case "order_cancel":
                notificationString = getString(R.string.order_was_canceled);
                break;
            case "order_end":
                notificationString = getString(R.string.trip_finished);
                break;
            case "order_arrived":
                notificationString = getString(R.string.driver_drove_up);
                break;
            case "order_out":
                notificationString = getString(R.string.passenger_out);
                break;
        }

        return notificationString;
    }

}
