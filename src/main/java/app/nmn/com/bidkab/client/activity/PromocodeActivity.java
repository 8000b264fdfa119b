/*
 * Promo-code screen inside the client shell. It inflates its layout into the parent's content
 * frame, lets the user enter a code and share their own. An entered code must have exactly seven
 * characters and is posted with the stored token. A "200" reply shows a confirmation, calls
 * getProfileInfo and stores "promo" = "true", which keeps the add button hidden from then on; 403
 * and 404 get their own messages. Sharing fills a format string with the user's own code, and
 * context, sharedPreferences and user are inherited from MainClientActivity.
 */
package app.nmn.com.bidkab.client.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.common.constantas.API;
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

public class PromocodeActivity extends MainClientActivity {

    private EditText promocodeView;
    private TextView myPromocodeView;
    private Button addBtn;
    private Button shareBtn;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inherited context is set before any helper runs, since toasts and the request queue
        // use it.
        context = this;
        toolbarTitleDataInit();
        viewInit();
        viewsOnClick();
    }

    private void viewsOnClick() {
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Exactly seven characters are required: for example "ABC1234" is sent, while
                // "ABC123" shows the wrong-code toast and sends nothing.
                if (promocodeView.getText().toString().length() == 7 && !promocodeView.getText().toString().equals((""))) {
                    usePromocode();
                }else {
                    Toast.makeText(context, getString(R.string.wrong_promocode), Toast.LENGTH_SHORT).show();
                }
            }
        });
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bonus text and app link are joined by a newline and used as one format
                // string, so a placeholder in either part receives the code shown in
                // myPromocodeView.
                String message = String.valueOf(getString(R.string.bonus_text) + "\n" + getString(R.string.app_link));
                message = String.format(message, myPromocodeView.getText().toString());
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_TEXT, message);
                share.setType("text/plain");
                // A chooser lets the user pick which app receives the plain-text message.
                startActivity(Intent.createChooser(share ,getResources().getText(R.string.share)));
            }
        });
    }

    private void viewInit(){
        FrameLayout view = findViewById(R.id.frame_layout_app_bar_main);
        // With a root given, inflate attaches the layout and returns the root frame, so the views
        // are found inside the parent's content frame.
        FrameLayout promocodeView = (FrameLayout) getLayoutInflater().inflate(R.layout.activity_promocode, view);
        this.promocodeView = promocodeView.findViewById(R.id.promocode_edit_promocode_activity);
        this.myPromocodeView = promocodeView.findViewById(R.id.my_promocode_promocode_activity);
        this.addBtn = promocodeView.findViewById(R.id.add_btn_promocode_activity);
        this.shareBtn = promocodeView.findViewById(R.id.share_promocode_activity);
        this.progressBar = promocodeView.findViewById(R.id.progress_bar);
        // "noval" is the default when nothing is stored; only the exact string "true" hides the
        // add button.
        String promo = sharedPreferences.getString("promo", "noval");
        if (promo.equals("true"))
            addBtn.setVisibility(View.GONE);
    }

    /**
     * Copies the inherited user's promo code into the label that the share button reads.
     */
    public void setPromocode() {
        myPromocodeView.setText(user.getPromoCode());
    }

    private void usePromocode() {
        progressBar.setVisibility(View.VISIBLE);
        VolleyMultipartRequest request = new VolleyMultipartRequest(Request.Method.POST, API.HOST + "api/promo", new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                String resultResponse = new String(response.data);
                Log.i("PROMO", resultResponse);
                try {
                    JSONObject jsonObject = new JSONObject(resultResponse);
                    String statusCode = jsonObject.getString("statusCode ");
                    if (statusCode.equals("200")) {
                        Toast.makeText(context, getString(R.string.promocode_activated), Toast.LENGTH_SHORT).show();
                        // The profile is requested again and the flag is then saved, so the add
                        // button stays hidden on later visits as well.
                        getProfileInfo();
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("promo", "true");
                        // apply() updates the in-memory preferences at once and writes to disk in
                        // the background.
                        editor.apply();
                        addBtn.setVisibility(View.GONE);
                    }else if (statusCode.equals("403")){
                        Toast.makeText(context, getString(R.string.promocode_already_activated), Toast.LENGTH_SHORT).show();
                    }else if (statusCode.equals("404")){
                        // Any other status shows no message, and the spinner is still hidden
                        // below.
                        Toast.makeText(context, getString(R.string.promocode_not_found), Toast.LENGTH_SHORT).show();
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                }
                // Runs after both the success path and the JSON-error path, so the spinner is
                // hidden for every reply that arrives.
                progressBar.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
               progressBar.setVisibility(View.GONE);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The token comes from preferences rather than from user, and "noval" is sent if
                // none was stored.
                params.put("token", sharedPreferences.getString("token","noval"));
                params.put("promo_code", promocodeView.getText().toString());
                return params;
            }
        };
        // Applies the shared request policy defined in API.
        API.setDefaultPolicy(request);
        VolleySingleton.getInstance(context).addToRequestQueue(request);
    }
}
