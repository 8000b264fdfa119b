// Stand-in for Facebook Account Kit's AccountKitLoginResult (the service was shut down; see AccountKitActivity): the account id, or none when cancelled.
package com.facebook.accountkit;

import android.os.Parcel;
import android.os.Parcelable;

public class AccountKitLoginResult implements Parcelable {
    public static final String RESULT_KEY = "account_kit_log_in_result";
    private final String accountId;

    public AccountKitLoginResult(String accountId) {
        this.accountId = accountId;
    }

    /**
     * Always null here, since this form has no failing path; Account Kit returned the error when a
     * login failed.
     */
    public AccountKitError getError() {
        return null;
    }

    public boolean wasCancelled() {
        return accountId == null;
    }

    public AccessToken getAccessToken() {
        return accountId == null ? null : new AccessToken(accountId);
    }

    public String getAuthorizationCode() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(accountId);
    }

    public static final Creator<AccountKitLoginResult> CREATOR = new Creator<AccountKitLoginResult>() {
        @Override
        public AccountKitLoginResult createFromParcel(Parcel in) {
            return new AccountKitLoginResult(in.readString());
        }

        @Override
        public AccountKitLoginResult[] newArray(int size) {
            return new AccountKitLoginResult[size];
        }
    };
}
