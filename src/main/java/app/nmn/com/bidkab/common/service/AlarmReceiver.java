/*
 * Clears every notification this app is showing and sets the "trade" flag in the ARZANTAKSI
 * preferences to false. NotificationService schedules this receiver to run 15 seconds after it
 * posts a price offer.
 */
package app.nmn.com.bidkab.common.service;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {
    public static final String ALARM_RECEIVER_TRIGGER = "bidkab_alarm_receiver_trigger";


    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("ALALALA", "HERE");
        final NotificationManager manager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        manager.cancelAll();
        SharedPreferences sharedPreferences = context.getSharedPreferences("ARZANTAKSI",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Only the flag is reset; trade_driver_id, trade_order_id and trade_price stay stored
        // until the next offer overwrites them.
        editor.putBoolean("trade", false);
        editor.apply();

    }

}
