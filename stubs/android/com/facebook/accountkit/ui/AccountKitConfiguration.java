// Stand-in for Facebook Account Kit's AccountKitConfiguration (the service was shut down; see AccountKitActivity): the number to start the form with.
package com.facebook.accountkit.ui;

import com.facebook.accountkit.PhoneNumber;

import java.io.Serializable;

public class AccountKitConfiguration implements Serializable {
    private final PhoneNumber initialPhoneNumber;

    private AccountKitConfiguration(PhoneNumber initialPhoneNumber) {
        this.initialPhoneNumber = initialPhoneNumber;
    }

    public PhoneNumber getInitialPhoneNumber() {
        return initialPhoneNumber;
    }

    public static class AccountKitConfigurationBuilder {
        private PhoneNumber initialPhoneNumber;

        /**
         * Both arguments are ignored here, while Account Kit used them to choose phone or email
         * login and token or code response.
         */
        public AccountKitConfigurationBuilder(LoginType loginType, AccountKitActivity.ResponseType responseType) {}

        public AccountKitConfigurationBuilder setInitialPhoneNumber(PhoneNumber phoneNumber) {
            initialPhoneNumber = phoneNumber;
            return this;
        }

        public AccountKitConfiguration build() {
            return new AccountKitConfiguration(initialPhoneNumber);
        }
    }
}
