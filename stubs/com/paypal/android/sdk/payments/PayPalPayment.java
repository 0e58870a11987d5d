/* Stand-in for the PayPal payments SDK (billing, not rebuilt): it answers unpaid, the payment screen returns RESULT_CANCELED at once. */
package com.paypal.android.sdk.payments;

import java.io.Serializable;
import java.math.BigDecimal;

public class PayPalPayment implements Serializable {
    public static final String PAYMENT_INTENT_SALE = "sale";
    private final BigDecimal amount;
    private final String currency, description, intent;

    public PayPalPayment(BigDecimal amount, String currency, String description, String intent) {
        this.amount = amount;
        this.currency = currency;
        this.description = description;
        this.intent = intent;
    }
}
