/*
 * Shows a dialog where the user enters an amount, picks a payment method with radio buttons and
 * presses pay, and the chosen method decides which backend endpoint gets the request. The radio
 * listener records the method in mCurrentPaymentType and shows the phone input only for the
 * user-to-user transfer, while two options open InstructionActivity instead and reset the
 * selection to the first option. The pay button checks that the amount is non-empty and dispatches
 * to one of the sendRequest methods, each of which builds a VolleyMultipartRequest carrying the
 * token from the "ARZANTAKSI" preferences and queues it through VolleySingleton. Responses are
 * parsed as JSON: a success either opens PaymentActivity with a url, sms flag and amount, or shows
 * a toast, and then closes the dialog; recognised failure codes show a toast and leave the dialog
 * open. Views and preferences are bound in init from onViewCreated, so no request can be sent
 * before the view exists.
 */
package app.nmn.com.bidkab.common.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Toast;

import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.client.activity.InstructionActivity;
import app.nmn.com.bidkab.common.activity.PaymentActivity;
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

public class PaymentTypeDialogFragment extends AppCompatDialogFragment {

    /**
     * Internal method codes kept in mCurrentPaymentType; they are not sent to the server, only
     * used by the pay button's switch to choose an endpoint.
     */
    private static final int PAYMENT_1 = 1;
    private static final int PAYMENT_2 = 2;
    private static final int PAYMENT_3 = 3;
    private static final int PAYMENT_6 = 6;

    private EditText mSumView;
    private MaskedEditText mPhoneView;
    private RadioGroup mRadioGroup;
    private Button mPaymentBtn;
    private TextInputLayout mTextInputLayout;
    private ProgressBar mProgressBar;

    /**
     * Holds one of PAYMENT_1, PAYMENT_2, PAYMENT_3 or PAYMENT_6; the fourth and fifth radio
     * options never store a value here because they re-check the first option.
     */
    private int mCurrentPaymentType;
    /**
     * Set in init and read by every request for the "token" entry, so requests depend on init
     * having run first.
     */
    private SharedPreferences sharedPreferences;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_fragment_payment_type, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // init must run before viewsOnClick, because viewsOnClick attaches listeners to
        // mRadioGroup and mPaymentBtn, which are null until init finds them.
        init(view);
        viewsOnClick(view);
    }

    /**
     * The root view is captured as final so the radio listener can look up the first radio button
     * when it resets the selection.
     */
    private void viewsOnClick(final View view) {
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_1_payment_type_fragment:
                        // Hiding both the TextInputLayout and the MaskedEditText keeps the phone
                        // field out of view for every method except the user transfer.
                        mTextInputLayout.setVisibility(View.GONE);
                        mPhoneView.setVisibility(View.GONE);
                        mCurrentPaymentType = PAYMENT_1;
                        break;
                    case R.id.radio_2_payment_type_fragment:
                        mTextInputLayout.setVisibility(View.GONE);
                        mPhoneView.setVisibility(View.GONE);
                        mCurrentPaymentType = PAYMENT_2;
                        break;
                    case R.id.radio_3_payment_type_fragment:
                        mTextInputLayout.setVisibility(View.VISIBLE);
                        mPhoneView.setVisibility(View.VISIBLE);
                        mCurrentPaymentType = PAYMENT_3;
                        break;
                    // This option starts no payment; it checks the first radio button, which fires
                    // this listener again with the first option's id and so sets PAYMENT_1 and
                    // hides the phone field, and then opens the "kassa" instructions.
                    case R.id.radio_4_payment_type_fragment:
                        AppCompatRadioButton radio = view.findViewById(R.id.radio_1_payment_type_fragment);
                        radio.setChecked(true);
                        Intent intent = new Intent(getContext(), InstructionActivity.class);
                        intent.putExtra("type", "kassa");
                        startActivity(intent);
                        break;
                    // Same pattern as the previous case, but it opens InstructionActivity with
                    // type "qiwi"; the selection returns to the first option first, so pressing
                    // pay later uses PAYMENT_1.
                    case R.id.radio_5_payment_type_fragment:
                        AppCompatRadioButton radio2 = view.findViewById(R.id.radio_1_payment_type_fragment);
                        radio2.setChecked(true);
                        Intent intent2 = new Intent(getContext(), InstructionActivity.class);
                        intent2.putExtra("type", "qiwi");
                        startActivity(intent2);
                        break;
                    case R.id.radio_6_payment_type_fragment:
                        mTextInputLayout.setVisibility(View.GONE);
                        mPhoneView.setVisibility(View.GONE);
                        mCurrentPaymentType = PAYMENT_6;
                        break;
                }
            }
        });

        mPaymentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty string is rejected; text such as spaces passes through and
                // is sent as the amount.
                if (!mSumView.getText().toString().equals("")) {
                    switch (mCurrentPaymentType) {
                        // The codes do not match the method numbers: PAYMENT_1 goes to the
                        // paystack request in sendRequest5 and PAYMENT_6 to the SMS request in
                        // sendRequest4. For example, sum "100" with PAYMENT_6 sends GET
                        // api/woppay/sms?token=<token>&amount=100.
                        case PAYMENT_1:
                            sendRequest5(mSumView.getText().toString());
                            break;
                        case PAYMENT_2:
                            sendRequest2();
                            break;
                        case PAYMENT_3:
                            sendRequest3();
                            break;
                        case PAYMENT_6:
                            sendRequest4(mSumView.getText().toString());
                            break;
                    }
                } else
                    Toast.makeText(getContext(), getString(R.string.fill_field) + " " +
                            getString(R.string.payment_sum), Toast.LENGTH_SHORT).show();
            }
        });
    }

    //payment_request
    private void sendRequest1() {
        // Builds a GET to api/woppay with the token and the amount field placed straight into the
        // query string by String.format; if no token is stored, "noval" is sent.
        VolleyMultipartRequest request = new VolleyMultipartRequest(
                Request.Method.GET,
                String.format(API.HOST + "api/woppay?token=%s&amount=%s",
                        sharedPreferences.getString("token", "noval"),
                        mSumView.getText().toString()),
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        // Volley can deliver the response after the dialog has been dismissed;
                        // getString and startActivity need an attached fragment, so detached
                        // deliveries return here.
                        if (!isAdded()) return;
                        String result = new String(response.data);
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(result);
                            // Only status "200" is handled: the "result" value becomes the url
                            // that PaymentActivity opens, with sms false and an empty amount. Any
                            // other status, and any network error, leaves the dialog as it is.
                            if (jsonObject.getString("statusCode ").equals("200")) {
                                Intent intent = new Intent(getActivity(), PaymentActivity.class);
                                intent.putExtra("url", jsonObject.getString("result"));
                                intent.putExtra("sms", false);
                                intent.putExtra("amount", "");
                                startActivity(intent);
                                mProgressBar.setVisibility(View.GONE);
                                dismiss();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });

        API.setDefaultPolicy(request);
        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
    }

    //balanse/translate/to/price
    private void sendRequest2() {
        // POSTs the entered sum to api/balanse/translate/to/price, with the fields supplied by
        // getParams below.
        VolleyMultipartRequest request = new VolleyMultipartRequest(Request.Method.POST, API.HOST + "api/balanse/translate/to/price",
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        if (!isAdded()) return;
                        String result = new String(response.data);
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(result);
                            // On "200" a success toast is shown and the dialog closes; "401" shows
                            // the not-enough-money toast and keeps the dialog open for another
                            // try; any other code only hides the progress bar.
                            if (jsonObject.getString("statusCode ").equals("200")) {
                                Toast.makeText(getContext(), getString(R.string.success_payment_2), Toast.LENGTH_LONG).show();
                                dismiss();
                            } else if (jsonObject.getString("statusCode ").equals("401")) {
                                Toast.makeText(getContext(), getString(R.string.not_enough_money), Toast.LENGTH_SHORT).show();
                            }
                            mProgressBar.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Runs after the try as well, so the progress bar is hidden even when the
                        // body is not valid JSON or lacks the status key.
                        mProgressBar.setVisibility(View.GONE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mProgressBar.setVisibility(View.GONE);
                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", sharedPreferences.getString("token", "noval"));
                params.put("balanse", mSumView.getText().toString());
                return params;
            }
        };

        API.setDefaultPolicy(request);
        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
    }

    //balanse/translate/to/user
    private void sendRequest3() {
        // POSTs a transfer of the entered sum to the user whose phone number is typed into the
        // masked field.
        VolleyMultipartRequest request = new VolleyMultipartRequest(Request.Method.POST, API.HOST + "api/balanse/translate/to/user",
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        if (!isAdded()) return;
                        String result = new String(response.data);
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(result);
                            // The three recognised codes map to toasts: "200" success (the dialog
                            // closes), "401" not enough money, "404" user not found; the last two
                            // keep the dialog open so the user can correct the input.
                            if (jsonObject.getString("statusCode ").equals("200")) {
                                Toast.makeText(getContext(), getString(R.string.success_payment_3), Toast.LENGTH_SHORT).show();
                                dismiss();
                            } else if (jsonObject.getString("statusCode ").equals("401")) {
                                Toast.makeText(getContext(), getString(R.string.not_enough_money), Toast.LENGTH_SHORT).show();
                            } else if (jsonObject.getString("statusCode ").equals("404")) {
                                Toast.makeText(getContext(), getString(R.string.user_not_found), Toast.LENGTH_SHORT).show();
                            }
                            mProgressBar.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        mProgressBar.setVisibility(View.GONE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mProgressBar.setVisibility(View.GONE);
                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", sharedPreferences.getString("token", "noval"));
                // getRawText gives the digits typed without the mask characters, and "+7" is
                // prepended; for example raw "9001234567" is sent as "+79001234567".
                params.put("phone", "+7" + mPhoneView.getRawText());
                params.put("balanse", mSumView.getText().toString());
                return params;
            }
        };

        API.setDefaultPolicy(request);
        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
    }

    //woppay/sms
    private void sendRequest4(final String amount) {
        // GETs api/woppay/sms with token and amount in the query; the amount parameter is final so
        // the response callback can pass the same value on to PaymentActivity.
        VolleyMultipartRequest request = new VolleyMultipartRequest(Request.Method.GET,
                String.format(API.HOST + "api/woppay/sms?token=%s&amount=%s",
                        sharedPreferences.getString("token", "noval"),
                        amount),
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        if (!isAdded()) return;
                        String result = new String(response.data);
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(result);
                            // On "200" PaymentActivity is opened with an empty url, sms true and
                            // the requested amount, so that screen receives the amount and the sms
                            // flag rather than a page to load.
                            if (jsonObject.getString("statusCode ").equals("200")) {
                                Intent intent = new Intent(getActivity(), PaymentActivity.class);
                                intent.putExtra("url", "");
                                intent.putExtra("sms", true);
                                intent.putExtra("amount", amount);
                                startActivity(intent);
                                dismiss();
                            } else if (jsonObject.getString("statusCode ").equals("401")) {
                                Toast.makeText(getContext(), getString(R.string.not_enough_money), Toast.LENGTH_SHORT).show();
                            } else if (jsonObject.getString("statusCode ").equals("404")) {
                                Toast.makeText(getContext(), getString(R.string.user_not_found), Toast.LENGTH_SHORT).show();
                            }
                            mProgressBar.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        mProgressBar.setVisibility(View.GONE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mProgressBar.setVisibility(View.GONE);
                    }
                });

        API.setDefaultPolicy(request);
        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
    }

    //paystack/pay
    private void sendRequest5(final String amount) {
        // POSTs to api/paystack/pay; String.format has no placeholders in this URL, so token and
        // amount travel only in the getParams fields below.
        VolleyMultipartRequest request = new VolleyMultipartRequest(Request.Method.POST,
                String.format(API.HOST + "api/paystack/pay", sharedPreferences.getString("token", "noval"), amount),
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        if (!isAdded()) return;
                        String result = new String(response.data);
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(result);
                            // This endpoint uses a "status" key with "true"/"false" values instead
                            // of "statusCode ", and the payment url is nested under
                            // data.authorization_url.
                            if (jsonObject.getString("status").equals("true")) {
                                JSONObject object = jsonObject.getJSONObject("data");
                                Intent intent = new Intent(getActivity(), PaymentActivity.class);
                                // PaymentActivity gets the authorization url, sms false and the
                                // amount that was sent.
                                intent.putExtra("url", object.getString("authorization_url"));
                                intent.putExtra("sms", false);
                                intent.putExtra("amount", amount);
                                startActivity(intent);
                                dismiss();
                            } else if (jsonObject.getString("status").equals("false")) {
                                Toast.makeText(getContext(), getString(R.string.not_enough_money), Toast.LENGTH_SHORT).show();
                            }
                            mProgressBar.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        mProgressBar.setVisibility(View.GONE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mProgressBar.setVisibility(View.GONE);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("amount", amount);
                params.put("token", sharedPreferences.getString("token", "noval"));
                return params;
            }
        };

        // Each request gets the shared policy from API before it joins the app-wide queue held by
        // VolleySingleton; every sendRequest method ends with these same two steps.
        API.setDefaultPolicy(request);
        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
    }

    /**
     * Binds every view used by the listeners and requests, so it must run against the inflated
     * dialog_fragment_payment_type layout before any listener is attached.
     */
    private void init(View view) {
        mSumView = view.findViewById(R.id.sum_payment_type);
        mPhoneView = view.findViewById(R.id.phone_number_payment_type_fragment);
        mRadioGroup = view.findViewById(R.id.radio_group_payment_type_fragment);
        mPaymentBtn = view.findViewById(R.id.pay_btn_payment_type);
        mTextInputLayout = view.findViewById(R.id.phone_number_root_payment_type_fragment);
        mProgressBar = view.findViewById(R.id.progress_bar_payment_type);

        // Defaulting to PAYMENT_1 means pressing pay before touching the radio group sends the
        // paystack request.
        mCurrentPaymentType = PAYMENT_1;

        // Reads the preferences through getActivity(), so this relies on the fragment being
        // attached, which holds during onViewCreated.
        sharedPreferences = getActivity().getSharedPreferences("ARZANTAKSI", Context.MODE_PRIVATE);
    }
}
