// Stand-in for Facebook Account Kit's AccountKitCallback (the service was shut down; see AccountKitActivity).
package com.facebook.accountkit;

public interface AccountKitCallback<RESULT> {
    void onSuccess(RESULT result);

    void onError(AccountKitError error);
}
