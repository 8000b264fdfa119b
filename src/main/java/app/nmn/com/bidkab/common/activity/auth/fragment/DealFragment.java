/*
 * Shows a bundled HTML page with accept and decline buttons, and on acceptance runs an AccountKit
 * phone login and then asks the server whether that phone belongs to an existing account. The
 * accept button starts the AccountKit screen, whose result is only logged in onActivityResult. The
 * continuation happens in onResume, which copies the current account's phone number into the host
 * LoginActivity's shared phoneNumber field and posts it to the auth endpoint. A "200" status
 * stores the session in preferences, subscribes to push topics, announces the user over the socket
 * and opens the client screen; any other parsed status hands over to the host's registration
 * screen.
 */
package app.nmn.com.bidkab.common.activity.auth.fragment;

import app.nmn.com.bidkab.common.constantas.API;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import app.nmn.com.bidkab.MyApplication;
import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.client.activity.ContentClientActivity;
import app.nmn.com.bidkab.common.activity.auth.LoginActivity;
import app.nmn.com.bidkab.helper.VolleyMultipartRequest;
import app.nmn.com.bidkab.helper.VolleySingleton;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitCallback;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.PhoneNumber;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class DealFragment extends Fragment {

    /**
     * Passed to startActivityForResult in phoneLogin and checked in onActivityResult to recognise
     * the AccountKit result.
     */
    public static int APP_REQUEST_CODE = 99;

    /**
     * Host activity, cast in init; it holds the phoneNumber shared with the other auth fragments
     * and can switch to the registration screen.
     */
    private LoginActivity loginActivity;

    private ProgressBar progressBar;

    private WebView webView;
    private Button acceptBtn;
    private Button notAcceptBtn;

    /**
     * Private preferences file; a successful auth reply writes user_id, token, phone and
     * client_city_id into it.
     */
    private SharedPreferences sharedPreferences;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = getActivity().getSharedPreferences("ARZANTAKSI",Context.MODE_PRIVATE);
        MyApplication.getInstance().setLanguage();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_deal, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // init must run before viewsListeners, because the listeners are attached to buttons that
        // init looks up; in the other order acceptBtn would still be null.
        init(view);
        viewsListeners();
    }

    private void viewsListeners(){
        acceptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneLogin();
                // Disabled right after launching so a second tap cannot open another AccountKit
                // screen; it is enabled again on error or cancel in onActivityResult, or by
                // hideProgress after the server call.
                acceptBtn.setEnabled(false);
            }
        });
        notAcceptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining closes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });
    }

    /**
     * Builds a phone-login configuration that asks AccountKit for an access token rather than an
     * authorization code, and opens its screen for a result.
     */
    public void phoneLogin() {
        final Intent intent = new Intent(getActivity(), AccountKitActivity.class);
        AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder =
                new AccountKitConfiguration.AccountKitConfigurationBuilder(
                        LoginType.PHONE,
                        AccountKitActivity.ResponseType.TOKEN);

        // Pre-fills the dialing code +234 and region NG with an empty national number, so the user
        // types only the local part.
        configurationBuilder.setInitialPhoneNumber(new PhoneNumber("+234","",
                "NG"));

        intent.putExtra(AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION, configurationBuilder.build());
        startActivityForResult(intent, APP_REQUEST_CODE);
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        acceptBtn.setEnabled(false);
    }
    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
        acceptBtn.setEnabled(true);
    }

    private void init(View view){
        // The cast expects LoginActivity as host; any other host throws ClassCastException here.
        loginActivity = (LoginActivity) getActivity();

        webView = view.findViewById(R.id.web_view_deal_fragment);
        acceptBtn = view.findViewById(R.id.accept_deal_fragment);
        notAcceptBtn = view.findViewById(R.id.not_accept_deal_fragment);
        progressBar = view.findViewById(R.id.progress_bar);

        webView.loadUrl("file:///android_asset/dog_eng.html");
    }

    /**
     * Sends the number that onResume stored in loginActivity.phoneNumber to the auth endpoint and
     * routes by the reply; progress stays visible and accept stays disabled until a branch calls
     * hideProgress.
     */
    private void checkIsUserExist(){
        showProgress();
        VolleyMultipartRequest request = new VolleyMultipartRequest(Request.Method.POST,
                API.HOST + "api/auth", new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                // A reply can arrive after the fragment is detached, when getActivity would return
                // null, so such late replies are dropped.
                if (!isAdded()) return;
                String resultResponse = new String(response.data);
                try {
                    JSONObject jsonObject = new JSONObject(resultResponse);
                    // getString throws JSONException when a key is absent, so a reply missing
                    // statusCode or any result field falls to the catch, which only hides
                    // progress.
                    if (jsonObject.getString("statusCode ").equals("200")) {
                        JSONObject result = jsonObject.getJSONObject("result");

                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("user_id",result.getString("id"));
                        editor.putString("token",result.getString("token"));
                        editor.putString("phone",result.getString("phone"));
                        editor.putString("client_city_id",result.getString("city_id"));
                        editor.apply();

                        // Subscribes to a topic built from the user's token plus "_a" and to a
                        // shared topic, so per-user and broadcast pushes both reach the device.
                        FirebaseMessaging.getInstance().subscribeToTopic(result.getString("token") + "_a");
                        FirebaseMessaging.getInstance().subscribeToTopic("notificationa");

                        // The socket is optional; without it the online announcement is skipped
                        // and login still completes.
                        if (MyApplication.getInstance().mSocket!=null) {
                            JSONObject object = new JSONObject();
                            object.put("token", result.getString("token"));
                            MyApplication.getInstance().mSocket.emit("online", object.toString());
                        }

                        // finish only schedules destruction, so getActivity still returns the
                        // activity to build the next intent.
                        getActivity().finish();
                        Intent intent = new Intent(getActivity(), ContentClientActivity.class);
                        startActivity(intent);
                    } else {
                        // Any other status is treated as an unknown phone, and the host shows its
                        // registration screen.
                        loginActivity.registrationFragmentInit();
                    }
                    hideProgress();
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgress();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                hideProgress();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("phone", loginActivity.phoneNumber);

                return params;
            }
        };

        // 20-second timeout and zero retries, so the POST is sent once and a slow server ends in
        // onErrorResponse.
        request.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20),
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == APP_REQUEST_CODE) { // confirm that this response matches your request
            // The outcome is only logged here; moving on after a successful login is left to
            // onResume, which runs after this callback when the user returns.
            AccountKitLoginResult loginResult = data.getParcelableExtra("account_kit_log_in_result");
            String toastMessage;
            if (loginResult.getError() != null) {
                toastMessage = loginResult.getError().getErrorType().getMessage();
                // Re-enabled on error or cancel so the user can try again.
                acceptBtn.setEnabled(true);
            } else if (loginResult.wasCancelled()) {
                toastMessage = "Login Cancelled";
                acceptBtn.setEnabled(true);
            } else {
                if (loginResult.getAccessToken() != null) {
                    toastMessage = "Success:" + loginResult.getAccessToken().getAccountId();
                } else {
                    // Reached only without an access token; just the first ten characters of the
                    // authorization code are logged.
                    toastMessage = String.format("Success:%s...",
                            loginResult.getAuthorizationCode().substring(0, 10));
                }
            }
            Log.i("MESSSSS",toastMessage);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from AccountKit; when AccountKit reports a
        // current account the server lookup starts, while an error is only logged.
        AccountKit.getCurrentAccount(new AccountKitCallback<Account>() {
            @Override
            public void onSuccess(final Account account) {
                // Get phone number
                showProgress();
                // Removes every plus sign, so "+2341112223333" becomes "2341112223333", the
                // digits-only form LoginFragment also stores.
                loginActivity.phoneNumber = account.getPhoneNumber().toString().replaceAll("\\+","");
                Log.i("PHHH",loginActivity.phoneNumber);
                checkIsUserExist();
            }

            @Override
            public void onError(final AccountKitError error) {
                Log.i("KITTT",error.toString());
            }
        });
    }

}
