// Stand-in for Facebook Account Kit's AccountKitError (the service was shut down; see AccountKitActivity).
package com.facebook.accountkit;

public class AccountKitError {
    /**
     * Account Kit's enum has several more error kinds; only this one exists here.
     */
    public enum Type {
        LOGIN_INVALIDATED("No account is logged in");

        private final String message;

        Type(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    private final Type errorType;

    public AccountKitError(Type errorType) {
        this.errorType = errorType;
    }

    public Type getErrorType() {
        return errorType;
    }

    @Override
    public String toString() {
        return errorType + ": " + errorType.getMessage();
    }
}
