/*
 * Runs a payment either in a WebView or through an SMS-code form that first asks the server for a
 * payment page. init reads the "url", "sms" and "amount" extras, which the launching intent must
 * carry, and shows either the WebView or the confirm form. Submitting a non-empty code calls
 * sendRequest; a "200" reply loads the returned URL into the same WebView and swaps the form for
 * it. The activity closes itself once a loaded page URL contains "api/paystack", or when the up
 * arrow is tapped.
 */
package app.nmn.com.bidkab.common.activity;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.common.constantas.API;
import app.nmn.com.bidkab.helper.VolleyMultipartRequest;
import app.nmn.com.bidkab.helper.VolleySingleton;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends AppCompatActivity {

    private WebView mWebView;
    private String mUrl;
    private SharedPreferences sharedPreferences;
    /**
     * Filled from getBoolean, which returns false when the key is missing, so it is never null
     * after init.
     */
    private Boolean isFromSMS;
    private EditText mConfirmCodeView;
    private Button mConfirmCodeBtn;
    private LinearLayout mConfirmRootLayout;
    /**
     * Passed unchanged into the confirmation request's query string.
     */
    private String mAmount;
    private ProgressBar mProgressBar;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        init();
        viewsListeners();
    }

    private void viewsListeners() {

        mConfirmCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only an empty field is rejected; a code made of spaces is still sent.
                if (!mConfirmCodeView.getText().toString().equals("")) {
                    sendRequest(mAmount, mConfirmCodeView.getText().toString());

                }  else {
                    Toast.makeText(PaymentActivity.this,
                            getString(R.string.fill_field) + " " + getString(R.string.sms_code),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private void init() {

        // getExtras() must not be null here, or the first of these reads throws a
        // NullPointerException.
        mUrl = getIntent().getExtras().getString("url");
        isFromSMS = getIntent().getExtras().getBoolean("sms");
        mAmount = getIntent().getExtras().getString("amount");
        sharedPreferences = getSharedPreferences("ARZANTAKSI", MODE_PRIVATE);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_payment);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mWebView = findViewById(R.id.web_view_payment);
        mConfirmRootLayout = findViewById(R.id.confirm_layout_payment_activity);
        mConfirmCodeView = findViewById(R.id.code_get_payment_fragment);
        mConfirmCodeBtn = findViewById(R.id.confirm_get_payment_fragment);
        mProgressBar = findViewById(R.id.progress_bar);


        // Chooses which of the two views is visible; the other is set to GONE.
        if (isFromSMS) {

            mConfirmRootLayout.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);

        }  else {

            mConfirmRootLayout.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);

        }

        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        // The "url" extra is loaded in both modes, so in SMS mode it loads into the hidden WebView
        // until sendRequest replaces it.
        mWebView.loadUrl(mUrl);



    }

    /**
     * Keeps every navigation inside this WebView and watches page loads for the closing URL.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // An SSL error cancels the load, so that page is not shown.
            handler.cancel();
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load the link itself; this overload and the API 24
            // one below both do so.
            return false;
        }

        @Override
        @RequiresApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return false;
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap facIcon) {
            super.onPageStarted(view, url, facIcon);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // The match can be anywhere in the URL, so any page whose address contains
            // "api/paystack" ends the activity.
            if (url.contains("api/paystack")) {

                finish();
            }
        }
    }


    private void sendRequest(String amount, String smsCode) {

        mProgressBar.setVisibility(View.VISIBLE);

        // Three values fill the %s slots, e.g. token "abc", amount "500", code "1234" give
        // API.HOST + "api/woppay?token=abc&amount=500&sms_code=1234"; with no stored token "noval"
        // is sent.
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.GET,
                String.format(API.HOST + "api/woppay?token=%s&amount=%s&sms_code=%s"
                , sharedPreferences.getString("token", "noval")
                        , amount, smsCode) ,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        String res = new String(response.data);

                        try {
                            JSONObject jsonObject = new JSONObject(res);

                            // The key read includes a trailing space, and the status is compared
                            // as a string; codes other than 200, 401 and 404 show nothing and
                            // leave the form up.
                            if (jsonObject.getString("statusCode ").equals("200")) {

                                // "result" holds the next page; loading it and swapping visibility
                                // moves the user from the form to the web page.
                                mUrl = jsonObject.getString("result");
                                mWebView.loadUrl(mUrl);
                                mConfirmRootLayout.setVisibility(View.GONE);
                                mWebView.setVisibility(View.VISIBLE);

                            } else if (jsonObject.getString("statusCode ").equals("401")) {
                                Toast.makeText(PaymentActivity.this, getString(R.string.not_enough_money), Toast.LENGTH_SHORT).show();

                            } else if (jsonObject.getString("statusCode ").equals("404")) {
                                Toast.makeText(PaymentActivity.this, getString(R.string.user_not_found), Toast.LENGTH_SHORT).show();

                            }

                            mProgressBar.setVisibility(View.GONE);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }



                        // Runs after both success and JSONException, so the spinner is hidden even
                        // when parsing fails.
                        mProgressBar.setVisibility(View.GONE);
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // A network error only hides the spinner; no message is shown.
                        mProgressBar.setVisibility(View.GONE);
                    }
                }
        );

        API.setDefaultPolicy(volleyMultipartRequest);
        VolleySingleton.getInstance(PaymentActivity.this).addToRequestQueue(volleyMultipartRequest);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home){


            // Only the up arrow is handled; the back key keeps its default behaviour.
            finish();

        }
        return super.onOptionsItemSelected(item);
    }
}
