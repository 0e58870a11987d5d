/* Stand-in for the PayPal payments SDK (billing, not rebuilt): it answers unpaid, the payment screen returns RESULT_CANCELED at once. */
package com.paypal.android.sdk.payments;

import java.io.Serializable;

public class PayPalConfiguration implements Serializable {
    public static final String ENVIRONMENT_PRODUCTION = "live";
    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_NO_NETWORK = "mock";
    private String clientId, environment;
    private boolean rememberUser;

    public PayPalConfiguration clientId(String clientId) {
        this.clientId = clientId;
        return this;
    }

    public PayPalConfiguration environment(String environment) {
        this.environment = environment;
        return this;
    }

    public PayPalConfiguration rememberUser(boolean rememberUser) {
        this.rememberUser = rememberUser;
        return this;
    }
}
