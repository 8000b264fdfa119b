/*
 * Saves the fields of an Order to the "ARZANTAKSI" preferences together with a repeat mode, and
 * later rebuilds an Order either as stored or with its endpoints swapped. The integer under
 * order_repeat marks a saved order as pending. Each rebuild method resets it to 0, so
 * isRepeatOrder reports a pending order only until one of them is called.
 */
package app.nmn.com.bidkab.helper;

import android.content.Context;
import android.content.SharedPreferences;

import app.nmn.com.bidkab.client.bean.Order;

import com.google.android.gms.maps.model.LatLng;

public class OrderShared {

    /**
     * Key of the mode integer; 0 or an absent key means no order is pending.
     */
    public static String SHARED_ORDER_REPEATE = "order_repeat";

    public static final int REPEATE = 1;
    public static final int REPEATE_REVERSE = 2;
    public static final int REPEATE_NEW = 3;

    /**
     * Calls getFromLatLng and getToLatLng directly, so an order whose LatLng getters return null
     * throws before anything is applied. apply writes to disk in the background.
     */
    public static void saveShared(Context context,Order order,int cmd){
        SharedPreferences.Editor editor = context.getSharedPreferences("ARZANTAKSI", Context.MODE_PRIVATE).edit();

        editor.putString("from",order.getFromAddress());
        // The float cast limits coordinates to float precision, about 4e-6 degrees near 40°, which
        // is under a metre.
        editor.putFloat("from_lat",(float) order.getFromLatLng().latitude);
        editor.putFloat("from_lon",(float) order.getFromLatLng().longitude);

        editor.putString("to",order.getToAddress());
        editor.putFloat("to_lat",(float) order.getToLatLng().latitude);
        editor.putFloat("to_lon",(float) order.getToLatLng().longitude);

        editor.putString("price",order.getPrice());
        editor.putString("count_passenger",order.getPassengerCount());
        editor.putString("get_passenger",order.getGetPassenger());

        editor.putString("bonus", order.getWithBonus());

        // Any other cmd overwrites the order fields but leaves the previous mode untouched.
        switch (cmd){
            case REPEATE:
                editor.putInt(SHARED_ORDER_REPEATE,REPEATE);
                break;
            case REPEATE_REVERSE:
                editor.putInt(SHARED_ORDER_REPEATE,REPEATE_REVERSE);
                break;
            case REPEATE_NEW:
                editor.putInt(SHARED_ORDER_REPEATE,REPEATE_NEW);
                break;
            default:
                break;
        }

        editor.apply();
    }

    public static boolean isRepeatOrder(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("ARZANTAKSI", Context.MODE_PRIVATE);
        // Any nonzero value counts as a pending repeat, including values outside 1 to 3.
        return sharedPreferences.getInt(SHARED_ORDER_REPEATE,0) == 0 ? false :true;
    }

    public static Order repeateOrder(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("ARZANTAKSI", Context.MODE_PRIVATE);

        Order order = new Order();

        // Missing keys give the string "noval" and coordinates of 0.0 instead of null.
        order.setFromAddress(sharedPreferences.getString("from","noval"));
        order.setFromLatLng(new LatLng(sharedPreferences.getFloat("from_lat",0.0f),sharedPreferences.getFloat("from_lon",0.0f)));
        order.setToAddress(sharedPreferences.getString("to","noval"));
        order.setToLatLng(new LatLng(sharedPreferences.getFloat("to_lat",0.0f),sharedPreferences.getFloat("to_lon",0.0f)));
        order.setPrice(sharedPreferences.getString("price","noval"));
        order.setPassengerCount(sharedPreferences.getString("count_passenger","noval"));
        order.setGetPassenger(sharedPreferences.getString("get_passenger","noval"));
        order.setWithBonus(sharedPreferences.getString("bonus","noval"));

        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Only the flag is cleared; the order fields stay stored and can be read again.
        editor.putInt(SHARED_ORDER_REPEATE, 0);
        editor.apply();

        return order;
    }

    public static Order repeateReverseOrder(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("ARZANTAKSI", Context.MODE_PRIVATE);

        Order order = new Order();

        // Endpoints are swapped: the stored start becomes the destination. Price, passenger fields
        // and bonus carry over unchanged.
        order.setToAddress(sharedPreferences.getString("from","noval"));
        order.setToLatLng(new LatLng(sharedPreferences.getFloat("from_lat",0.0f),sharedPreferences.getFloat("from_lon",0.0f)));
        order.setFromAddress(sharedPreferences.getString("to","noval"));
        order.setFromLatLng(new LatLng(sharedPreferences.getFloat("to_lat",0.0f),sharedPreferences.getFloat("to_lon",0.0f)));

        order.setPrice(sharedPreferences.getString("price","noval"));
        order.setPassengerCount(sharedPreferences.getString("count_passenger","noval"));
        order.setGetPassenger(sharedPreferences.getString("get_passenger","noval"));
        order.setWithBonus(sharedPreferences.getString("bonus", "noval"));

        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putInt(SHARED_ORDER_REPEATE, 0);
        editor.apply();

        return order;
    }

}
