package app.nmn.com.bidkab.common.broadcastreceiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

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

public class NotificationBroadcastReceiver extends BroadcastReceiver {
    private API api = new API();
    private SharedPreferences sharedPreferences;
    private String userID = "";
private NotificationManager notificationManager;
    @Override
    public void onReceive(Context context, Intent intent) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        sharedPreferences = context.getSharedPreferences(CONST.SHARED_MAIN, Context.MODE_PRIVATE);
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
        notificationManager.cancel(10);

    }

    private void getInvite(final Context context) {
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, API.ACCEPTFRIEND,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        String resultResponse = new String(response.data);
                        Log.i("ACCCC", resultResponse);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", sharedPreferences.getString(CONST.SHARED_TOKEN, CONST.SHARED_NO_VAL));
                params.put("user_id", userID);
                return params;

            }


        };
api.setDefaultPolicy(multipartRequest);
        VolleySingleton.getInstance(context).addToRequestQueue(multipartRequest);


    }
}
