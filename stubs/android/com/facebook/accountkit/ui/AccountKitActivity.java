// Stand-in for Facebook Account Kit's login screen (the service was shut down): country code (android.R.id.text1) and number (android.R.id.input) fields and a button (android.R.id.button1); the number confirmed becomes the current account.
package com.facebook.accountkit.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.PhoneNumber;

public class AccountKitActivity extends Activity {
    public static final String ACCOUNT_KIT_ACTIVITY_CONFIGURATION = "AccountKitActivity.AccountKitConfiguration";

    public enum ResponseType { TOKEN }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccountKitConfiguration configuration = (AccountKitConfiguration) getIntent().getSerializableExtra(ACCOUNT_KIT_ACTIVITY_CONFIGURATION);
        final PhoneNumber initial = configuration == null ? null : configuration.getInitialPhoneNumber();
        final EditText countryCode = field(android.R.id.text1, initial == null ? "+" : initial.getCountryCode());
        final EditText number = field(android.R.id.input, initial == null ? "" : initial.getPhoneNumber());
        Button next = new Button(this);
        next.setId(android.R.id.button1);
        next.setText(android.R.string.ok);
        // Any number with a country code, at least six digits and at most fifteen digits in all is
        // accepted without the SMS code Account Kit sent to confirm it; its digits become the
        // account id, so +1 and 555-1234 give 15551234.
        next.setOnClickListener(v -> {
            String digits = number.getText().toString().replaceAll("[^0-9]", "");
            String code = countryCode.getText().toString().replaceAll("[^0-9]", "");
            if (code.isEmpty() || digits.length() < 6 || code.length() + digits.length() > 15) {
                number.setError("Invalid phone number");
                return;
            }
            PhoneNumber phone = new PhoneNumber("+" + code, digits, initial == null ? "" : initial.getCountryCodeIso());
            getSharedPreferences(AccountKit.PREFS, MODE_PRIVATE).edit().putString("country_code", phone.getCountryCode())
                    .putString("phone_number", digits).putString("country_code_iso", phone.getCountryCodeIso()).apply();
            setResult(RESULT_OK, new Intent().putExtra(AccountKitLoginResult.RESULT_KEY, new AccountKitLoginResult(phone.toString().substring(1))));
            finish();
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(countryCode);
        root.addView(number);
        root.addView(next);
        setContentView(root);
        setResult(RESULT_CANCELED, new Intent().putExtra(AccountKitLoginResult.RESULT_KEY, new AccountKitLoginResult(null)));
    }

    private EditText field(int id, String text) {
        EditText field = new EditText(this);
        field.setId(id);
        field.setInputType(InputType.TYPE_CLASS_PHONE);
        field.setText(text);
        return field;
    }
}
