/*
 * Confirms the phone number held in the host LoginActivity with a Firebase SMS code, then either
 * logs the user in or opens registration. Verification starts as soon as the view is built.
 * Firebase either completes it automatically and passes a credential straight to signIn, or sends
 * a code whose verification id is kept for the confirm button. After a successful Firebase
 * sign-in, the host's userExist flag, set earlier by LoginFragment, decides between fetching the
 * session from the auth endpoint and showing the registration screen. A "200" auth reply stores
 * the session, subscribes to push topics and opens the client screen.
 */
package app.nmn.com.bidkab.common.activity.auth.fragment;

import app.nmn.com.bidkab.common.constantas.API;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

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
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCodeFragment extends Fragment {

    private LoginActivity loginActivity;
    private RelativeLayout getCodeFragment;
    private EditText codeView;
    private Button checkBtn;
    private ProgressBar progressBar;

    /**
     * Empty until onCodeSent fills it; the confirm button builds no credential while it is empty.
     */
    private String verificationId = "";
    /**
     * Kept from onCodeSent together with the verification id.
     */
    private PhoneAuthProvider.ForceResendingToken mResendToken;



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getCodeFragment = (RelativeLayout) getLayoutInflater().inflate(R.layout.fragment_get_code,
                container,false);

        // viewsInit must run first, because it sets the host and the views that the click listener
        // and sendCode's callbacks use.
        viewsInit();
        viewsOnClick();
        // Verification is requested on each view creation, so recreating the view asks for a new
        // code.
        sendCode();

        return getCodeFragment;
    }

    private void viewsOnClick() {
        checkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both a typed code and a verification id are required; before onCodeSent arrives,
                // even a typed code only produces the fill-the-field toast.
                if (!codeView.getText().toString().equals("") && !verificationId.equals("")) {
                    PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId,
                            codeView.getText().toString());
                    signIn(credential);
                } else {
                    Toast.makeText(loginActivity,getString(R.string.fill_field) + " " +
                            getString(R.string.sms_code),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void viewsInit() {
        loginActivity = (LoginActivity) getActivity();
        codeView = getCodeFragment.findViewById(R.id.code_get_code_fragment);
        checkBtn = getCodeFragment.findViewById(R.id.confirm_get_code_fragment);
        progressBar = getCodeFragment.findViewById(R.id.progress_bar);
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        checkBtn.setEnabled(false);
    }
    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
        checkBtn.setEnabled(true);
    }

    private void sendCode() {
        // phoneNumber is stored without a plus sign, e.g. "2341112223333", so one is prefixed
        // here; Firebase gets a 60-second timeout and ties the callbacks to the host activity.
        PhoneAuthProvider.getInstance().verifyPhoneNumber("+"+loginActivity.phoneNumber,
                60, TimeUnit.SECONDS,loginActivity,
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onVerificationCompleted(PhoneAuthCredential credential) {
                        // Automatic verification skips code entry and signs in directly.
                        signIn(credential);
                        Log.i("VERIFIC","COMPLATED");
                    }

                    @Override
                    public void onVerificationFailed(FirebaseException e) {
                        // A failure is only logged; the user sees no message, and the confirm
                        // button has no verification id to use.
                        Log.i("VERIFIC","FAILED");
                        e.printStackTrace();
                    }

                    @Override
                    public void onCodeSent(String verifyId,
                                           PhoneAuthProvider.ForceResendingToken token) {
                        // Stored so the confirm button can pair this id with the code the user
                        // types.
                        verificationId = verifyId;
                        mResendToken = token;
                        Toast.makeText(loginActivity,getString(R.string.code_sent),Toast.LENGTH_SHORT)
                                .show();
                    }
                });
    }

    private void signIn(PhoneAuthCredential credential) {
        FirebaseAuth.getInstance().signInWithCredential(credential)
                .addOnCompleteListener(loginActivity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            task.getResult().getUser();
                            // True only if LoginFragment got status "200" for this number;
                            // otherwise the number is treated as new and registration follows.
                            if (loginActivity.userExist) {
                                checkIsUserExist();
                            } else {
                                loginActivity.registrationFragmentInit();
                            }
                        } else {
                            // Every unsuccessful sign-in, whatever the cause, shows the same
                            // wrong-code toast.
                            Toast.makeText(loginActivity,getString(R.string.wrong_code),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Same server lookup as in DealFragment but without the socket announcement; a non-200 reply
     * only hides progress and leaves the user on this screen.
     */
    private void checkIsUserExist(){
        showProgress();
        VolleyMultipartRequest request = new VolleyMultipartRequest(Request.Method.POST,
                API.HOST + "api/auth", new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                // Drops replies that arrive after the fragment is detached, since getString and
                // startActivity need an attached fragment.
                if (!isAdded()) return;
                String resultResponse = new String(response.data);
                try {
                    JSONObject jsonObject = new JSONObject(resultResponse);
                    if (jsonObject.getString("statusCode ").equals("200")) {
                        JSONObject result = jsonObject.getJSONObject("result");

                        // Writes through the host activity's preferences object, so the host and
                        // this fragment see the same stored session.
                        SharedPreferences.Editor editor = loginActivity.sharedPreferences.edit();
                        editor.putString("user_id",result.getString("id"));
                        editor.putString("token",result.getString("token"));
                        editor.putString("phone",result.getString("phone"));
                        editor.putString("client_city_id",result.getString("city_id"));
                        editor.apply();

                        FirebaseMessaging.getInstance().subscribeToTopic(result.getString("token") + "_a");
                        FirebaseMessaging.getInstance().subscribeToTopic("notificationa");

                        // finish does not destroy the host at once, so it still serves as the
                        // context for the next intent.
                        loginActivity.finish();
                        Intent intent = new Intent(loginActivity, ContentClientActivity.class);
                        startActivity(intent);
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

        // 20-second timeout and no retries, so the POST is sent once.
        request.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20),
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        VolleySingleton.getInstance(loginActivity).addToRequestQueue(request);
    }
}
