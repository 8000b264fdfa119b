// Stand-in for Facebook Account Kit's AccessToken (the service was shut down; see AccountKitActivity).
package com.facebook.accountkit;

public class AccessToken {
    private final String accountId;

    public AccessToken(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountId() {
        return accountId;
    }
}
