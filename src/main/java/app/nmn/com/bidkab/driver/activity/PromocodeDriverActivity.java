/*
 * Lets a driver redeem a promo code and share their own. A code goes to the promo endpoint only
 * when it is exactly seven characters long. A 200 reply calls the parent's getProfileInfo, stores
 * "promo" as "true" in preferences and hides the add button, which viewInit then keeps hidden on
 * later visits. Replies of 403 and 404 only show a message. Sharing builds a text from the
 * driver's code and the app link and opens the system chooser.
 */
package app.nmn.com.bidkab.driver.activity;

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

public class PromocodeDriverActivity extends MainDriverActivity {

    private ProgressBar progressBar;
    private EditText promocodeView;
    private TextView myPromocodeView;
    private Button addBtn;
    private Button shareBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        toolbarTitleDataInit();
        viewInit();
        viewsOnClick();
    }

    private void viewsOnClick() {
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The length must be exactly 7: "ABC1234" is sent, while "ABC123" or "ABC12345"
                // only shows the wrong-code toast.
                if(promocodeView.getText().toString().length()==7 && !promocodeView.getText().toString().equals("")){
                    usePromocode();
                }else {
                    Toast.makeText(context,getString(R.string.wrong_promocode),Toast.LENGTH_SHORT).show();
                }
            }
        });

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two strings are joined before formatting, so the driver's code fills the
                // first placeholder found in either string.
                String shareBody=String.format(getString(R.string.bonus_text)+"\n"+getString(R.string.app_link),myPromocodeView.getText().toString());
                Intent sharingIntent=new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_TEXT,shareBody);
                sharingIntent.setType("text/plain");
                // The chooser lets the user pick any app that accepts plain text.
                startActivity(Intent.createChooser(sharingIntent,PromocodeDriverActivity.this.getResources().getText(R.string.share)));
            }
        });
    }

    private void viewInit() {
        FrameLayout frameLayout=findViewById(R.id.frame_layout_app_bar_main_driver);
        FrameLayout childLayout=(FrameLayout)getLayoutInflater().inflate(R.layout.activity_promocode,frameLayout);

        // childLayout is the parent's frame returned by inflate, so these ids are looked up there.
        progressBar=childLayout.findViewById(R.id.progress_bar);
        promocodeView=childLayout.findViewById(R.id.promocode_edit_promocode_activity);
        myPromocodeView=childLayout.findViewById(R.id.my_promocode_promocode_activity);
        addBtn=childLayout.findViewById(R.id.add_btn_promocode_activity);
        shareBtn=childLayout.findViewById(R.id.share_promocode_activity);

        // A stored "true" means a code was already redeemed, so the add button stays hidden.
        if(sharedPreferences.getString("promo","noval").equals("true")){
            addBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the own-code field from the parent's driver object, so it needs that object to be
     * loaded first.
     */
    public void setPromocode(){
        myPromocodeView.setText(driver.getPromocode());
    }

    private void usePromocode(){
        progressBar.setVisibility(View.VISIBLE);
        VolleyMultipartRequest volleyMultipartRequest=new VolleyMultipartRequest(Request.Method.POST, API.HOST + "api/promo", new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                String resultResponse = new String(response.data);
                Log.i("PROMO",resultResponse);
                try {
                    JSONObject result = new JSONObject(resultResponse);
                    // The status string is read under the key "statusCode ", including its
                    // trailing space; codes other than 200, 403 and 404 show nothing.
                    if (result.getString("statusCode ").equals("200")) {
                        Toast.makeText(context,getString(R.string.promocode_activated),Toast.LENGTH_SHORT).show();
                        getProfileInfo();
                        // The flag is saved so that viewInit hides the add button again the next
                        // time this screen opens.
                        SharedPreferences.Editor editor=sharedPreferences.edit();
                        editor.putString("promo","true");
                        editor.apply();
                        addBtn.setVisibility(View.GONE);
                    } else if(result.getString("statusCode ").equals("403")){
                        Toast.makeText(context,getString(R.string.promocode_already_activated),Toast.LENGTH_SHORT).show();
                    } else if (result.getString("statusCode ").equals("404")){
                        Toast.makeText(context,getString(R.string.promocode_not_found),Toast.LENGTH_SHORT).show();
                    }



                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                }
                // Runs after both the success path and the parse-failure path, so the spinner is
                // hidden either way; the error listener covers network failures.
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
                params.put("token", sharedPreferences.getString("token","noval"));
                // The code is sent exactly as typed, with no trimming or case change.
                params.put("promo_code",promocodeView.getText().toString());
                return params;
            }
        };
        API.setDefaultPolicy(volleyMultipartRequest);
        VolleySingleton.getInstance(context).addToRequestQueue(volleyMultipartRequest);
    }
}
