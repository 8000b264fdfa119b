/*
 * Lets the user invite a friend by phone number. onCreate sets up the toolbar and the send button.
 * The click handler checks that the masked field holds exactly 10 raw digits, then inviteFriend
 * posts the saved token and the prefixed number as a multipart request through the shared Volley
 * queue. The response listener reads the status field from the JSON body and shows a toast for 200
 * (then closes the screen), for 404, or for anything else. The send button stays disabled while a
 * request is in flight, so repeated taps cannot queue duplicate invites.
 */
package app.nmn.com.bidkab.client.activity.friend;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.common.constantas.API;
import app.nmn.com.bidkab.helper.VolleyMultipartRequest;
import app.nmn.com.bidkab.helper.VolleySingleton;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFriendActivity extends AppCompatActivity {

    private MaskedEditText phoneView;
    private Button sendBtn;
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend);

        // getParams later reads the "token" entry from this preferences file, so it must be opened
        // here before any click can start a request.
        sharedPreferences = getSharedPreferences("ARZANTAKSI", Context.MODE_PRIVATE);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_add_friend_activity);
        toolbar.setTitle(getString(R.string.invite_friend));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        phoneView = (MaskedEditText) findViewById(R.id.phone_add_friend_activity);
        sendBtn = (Button) findViewById(R.id.send_btn_add_friend_activity);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getRawText returns the digits without the mask characters, so only a complete
                // 10-digit number is sent; shorter input shows the wrong-phone toast and makes no
                // request.
                if (phoneView.getRawText().length() == 10) {
                    inviteFriend();
                } else {
                    Toast.makeText(AddFriendActivity.this, getString(R.string.wrong_phone), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void inviteFriend() {
        // Stays disabled until one of the two listeners runs, and both of them enable it again.
        sendBtn.setEnabled(false);
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, API.INVITEFRIEND, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                String resultResponse = new String(response.data);
                Log.i("RESSS", resultResponse);
                try {
                    // The key is read exactly as written, including its trailing space. A body
                    // without that key throws JSONException, which is only printed.
                    String statusCode = new JSONObject(resultResponse).getString("statusCode ");
                    if (statusCode.equals("200")) {
                        Toast.makeText(AddFriendActivity.this, getString(R.string.invite_sent), Toast.LENGTH_SHORT).show();
                        finish();
                    } else if (statusCode.equals("404")) {
                        Toast.makeText(AddFriendActivity.this, getString(R.string.user_not_found), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(AddFriendActivity.this, getString(R.string.something_go_wrong), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after every parsed outcome and also after a JSONException, so the button
                // is usable again even when the reply is malformed; on 200 the activity is already
                // finishing.
                sendBtn.setEnabled(true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                sendBtn.setEnabled(true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // If no token was stored, the literal "noval" is sent instead.
                params.put("token", sharedPreferences.getString("token", "noval"));
                // The fixed prefix "234" is put before the 10 raw digits, so 8012345678 is sent as
                // 2348012345678.
                params.put("phone", "234" + phoneView.getRawText());
                return params;
            }
        };
        API.setDefaultPolicy(multipartRequest);
        VolleySingleton.getInstance(this).addToRequestQueue(multipartRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow, enabled in onCreate, arrives as android.R.id.home and simply
        // closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
