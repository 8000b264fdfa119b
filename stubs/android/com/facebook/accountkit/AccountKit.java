// Stand-in for Facebook Account Kit's AccountKit (the service was shut down): the current account is the phone number last confirmed in AccountKitActivity, kept in the app's preferences.
package com.facebook.accountkit;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public final class AccountKit {
    public static final String PREFS = "com.facebook.accountkit";

    public static void getCurrentAccount(final AccountKitCallback<Account> callback) {
        SharedPreferences prefs = ActivityThread.currentApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        final String number = prefs.getString("phone_number", null);
        final PhoneNumber phone = new PhoneNumber(prefs.getString("country_code", ""), number, prefs.getString("country_code_iso", ""));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (number == null) callback.onError(new AccountKitError(AccountKitError.Type.LOGIN_INVALIDATED));
            else callback.onSuccess(new Account(phone));
        });
    }
}
