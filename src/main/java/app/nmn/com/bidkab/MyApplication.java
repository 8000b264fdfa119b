/*
 * Sets up process-wide services when the app starts: a Socket.IO client, Firebase, the Fresco
 * image loader and the UI language saved in shared preferences. The socket is built in the
 * constructor and connected in onCreate. Its listeners only log, except the connect listener,
 * which announces the stored token as "online". Other code reaches this object through getInstance
 * once onCreate has run.
 */
package app.nmn.com.bidkab;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import app.nmn.com.bidkab.common.constantas.API;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.firebase.FirebaseApp;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends MultiDexApplication {
    /**
     * Assigned in onCreate, so getInstance returns null before that.
     */
    private static MyApplication mInstance;
    /**
     * Public and shared, so other classes can emit and listen on the same connection.
     */
    public Socket mSocket;
    private SharedPreferences sharedPreferences;
    private API api = new API();

    public MyApplication(){
        try {
            // Takes API.HOST, drops its last character and appends ":3000", so a host ending in
            // one extra character such as a slash becomes host plus ":3000" on the Socket.IO port.
            mSocket = IO.socket(API.HOST.substring(0,API.HOST.length() - 1)+":3000");
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // Listeners registered below attach to the same Socket object, so events after they are
        // added still reach them.
        mSocket.connect();
        // The "ARZANTAKSI" file holds the "token" and "lang" values this class reads, with "noval"
        // as the missing-value default.
        sharedPreferences = getSharedPreferences("ARZANTAKSI", MODE_PRIVATE);
        //INIT DEFAULT FIREBASE APP
        FirebaseApp.initializeApp(this);
        //INIT IMAGE LOADER (FRESCO)
        Fresco.initialize(getApplicationContext());
        //SOCKET EVENTS
        mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.i("SOCK","CON");
                try {
                    // The "noval" default means no token is saved, and then nothing is emitted.
                    if (!sharedPreferences.getString("token","noval").equals("noval")) {
                        JSONObject jsonObject = new JSONObject();

                        jsonObject.put("token", sharedPreferences.getString("token", "noval"));

                        // The payload is sent as a JSON string of the form {"token": ...}, not as
                        // a JSONObject.
                        mSocket.emit("online", jsonObject.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        mSocket.on(Socket.EVENT_ERROR,new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.i("SOCK","ERR");
                // The error listener guards against an empty argument list before reading args[0].
                if (args.length>0){
                    Log.i("SOCKM",args[0].toString());
                }
            }
        });

        mSocket.on(Socket.EVENT_MESSAGE,new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // Unlike the error listener, this reads args[0] without checking the length.
                Log.i("SOCK", args[0].toString());
            }
        });

        mSocket.on(Socket.EVENT_CONNECT_TIMEOUT,new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.i("SOCK","TIMEOUT");
            }
        });

        //CHECK SHARED PREFS IF NO LANG THEN EN
        if (sharedPreferences.getString("lang","noval").equals("noval")){
            // Writes "en" only when no language is stored, so a user's earlier choice is kept.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("lang","en");
            editor.apply();
        }
        // Runs after the default is written, so the Locale below is never built from "noval" on
        // first launch.
        setLanguage();
    }

    public void setLanguage(){
        // The stored code, for example "en", becomes the process default locale and the base
        // context's resource locale.
        Locale locale = new Locale(sharedPreferences.getString("lang","noval"));
        Locale.setDefault(locale);
        Configuration config = getBaseContext().getResources().getConfiguration();
        config.locale = locale;

        // Pushes the changed configuration so strings loaded afterwards resolve in the chosen
        // language.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }


    public static synchronized MyApplication getInstance() {
        return mInstance;
    }
}
