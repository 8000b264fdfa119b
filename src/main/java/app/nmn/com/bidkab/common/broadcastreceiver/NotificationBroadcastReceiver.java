/*
 * Handles taps on the accept and decline actions of the friend-invite notification. On the accept
 * action with extras, it takes the inviter id from the intent and posts it with the stored token
 * to the accept-friend endpoint through the shared Volley queue. For any action it then cancels
 * the notification. getInvite is private and runs only from onReceive, and its params read the
 * userID field that onReceive has just set.
 */
package app.nmn.com.bidkab.common.broadcastreceiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.common.constantas.API;
import app.nmn.com.bidkab.common.constantas.CONST;
import app.nmn.com.bidkab.common.service.NotificationService;
import app.nmn.com.bidkab.helper.VolleyMultipartRequest;
import app.nmn.com.bidkab.helper.VolleySingleton;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
    private API api = new API();
    private SharedPreferences sharedPreferences;
    private String userID = "";
private NotificationManager notificationManager;
    @Override
    public void onReceive(Context context, Intent intent) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        sharedPreferences = context.getSharedPreferences(CONST.SHARED_MAIN, Context.MODE_PRIVATE);
        // userID is first taken from the running NotificationService if one exists; the accept
        // branch overwrites it with the intent's "id" extra, and that is the value getInvite
        // sends.
        if (NotificationService.getNotificationService() != null)
            userID = NotificationService.getNotificationService().userID;
        if (intent.getAction().equals("app.nmn.com.bidkab.YES_ACTION")) {

            Log.i("TESTSSS", "YESS");
            if(intent.getExtras() != null){
                userID = intent.getExtras().getString("id");
                Log.i("EXTRAA", "sdsd "+intent.getExtras().getString("id"));
                getInvite(context);
            }else
                Log.i("EXTRA", "NULL");
        } else if (intent.getAction().equals("app.nmn.com.bidkab.NO_ACTION"))
            Log.i("TESTSSS", "NOO");
        // This runs for every action, including ones matching neither string, so the notification
        // is removed whether the invite was accepted or declined.
        notificationManager.cancel(NotificationService.NOTIFY_ID);

    }

    /**
     * Builds a multipart POST whose form fields are the stored token and userID; success only
     * shows an error toast when the status is not 200.
     */
    private void getInvite(final Context context) {
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, API.ACCEPTFRIEND,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        String resultResponse = new String(response.data);
                        Log.i("ACCCC", resultResponse);
                        try {
                            // Any statusCode value other than "200" shows the toast; a body that
                            // is not JSON or lacks that key throws JSONException, which is only
                            // logged, so the user sees nothing.
                            if (!new JSONObject(resultResponse).getString("statusCode ").equals("200"))
                                Toast.makeText(context, context.getString(R.string.something_go_wrong), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, context.getString(R.string.something_go_wrong), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // If no token is stored, the placeholder CONST.SHARED_NO_VAL is sent in its place.
                params.put("token", sharedPreferences.getString(CONST.SHARED_TOKEN, CONST.SHARED_NO_VAL));
                params.put("user_id", userID);
                return params;

            }


        };
// The method is static though called through the instance; it sets a 30-second timeout with no
// retries.
api.setDefaultPolicy(multipartRequest);
        // The request runs asynchronously, and its listeners fire later on the main thread using
        // the captured context.
        VolleySingleton.getInstance(context).addToRequestQueue(multipartRequest);


    }
}
