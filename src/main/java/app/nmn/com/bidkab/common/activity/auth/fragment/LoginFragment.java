/*
 * Collects a ten-digit local phone number, asks the auth endpoint whether it is registered, then
 * moves the host LoginActivity to its deal screen. Only a "200" status sets the host's userExist
 * flag, but every parsed reply stores the full number, prefixed with 234, in the host's
 * phoneNumber for the later fragments. Network failures and unparsable replies re-enable the send
 * button so the user can retry.
 */
package app.nmn.com.bidkab.common.activity.auth.fragment;

import app.nmn.com.bidkab.common.constantas.API;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.nmn.com.bidkab.MyApplication;
import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.common.activity.auth.LoginActivity;
import app.nmn.com.bidkab.helper.VolleyMultipartRequest;
import app.nmn.com.bidkab.helper.VolleySingleton;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment {

    private LoginActivity loginActivity;
    private RelativeLayout loginFragment;
    private MaskedEditText phoneView;
    private Button sendBtn;
    private ProgressBar progressBar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().setLanguage();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        loginFragment = (RelativeLayout) getLayoutInflater().inflate(R.layout.fragment_login,
                container,false);

        viewsInit();
        viewsOnClick();

        return loginFragment;
    }

    private void viewsOnClick() {
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exactly ten raw digits are accepted; a shorter or longer entry shows the
                // wrong-phone toast and sends no request.
                if (!phoneView.getRawText().equals("") && phoneView.getRawText().length() == 10) {
                    checkIsUserExist();
                } else {
                    Toast.makeText(loginActivity, getString(R.string.wrong_phone),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void viewsInit() {
        loginActivity = (LoginActivity) getActivity();
        phoneView = loginFragment.findViewById(R.id.phone_number_login_fragment);
        sendBtn = loginFragment.findViewById(R.id.submit_login_fragment);
        progressBar = loginFragment.findViewById(R.id.progress_bar);
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        sendBtn.setEnabled(false);
    }
    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
        sendBtn.setEnabled(true);
    }

    /**
     * Shows progress, disables send, and POSTs "234" plus the raw digits to the auth endpoint.
     */
    private void checkIsUserExist(){
        showProgress();
        VolleyMultipartRequest request = new VolleyMultipartRequest(Request.Method.POST,
                API.HOST + "api/auth", new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                String resultResponse = new String(response.data);
                try {
                    JSONObject jsonObject = new JSONObject(resultResponse);
                    if (jsonObject.getString("statusCode ").equals("200")) {
                        JSONObject result = jsonObject.getJSONObject("result");
                        // This fragment only ever sets the flag to true; GetCodeFragment reads it
                        // to choose login over registration.
                        loginActivity.userExist = true;
                        Log.i("RESPONSEs", "true");
                    }
                    // Reached for any parsed status, not only "200"; for example raw "1112223333"
                    // gives "2341112223333".
                    loginActivity.phoneNumber = "234" + phoneView.getRawText();
                    loginActivity.dealFragmentInit();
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

                // Uses the same "234" prefix as the number stored in onResponse, so the server and
                // the later fragments see the same number.
                params.put("phone", "234" + phoneView.getRawText());

                return params;
            }
        };

        // 20-second timeout and zero retries, so a slow server ends in onErrorResponse after a
        // single attempt.
        request.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20),
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        VolleySingleton.getInstance(loginActivity).addToRequestQueue(request);
    }

}
