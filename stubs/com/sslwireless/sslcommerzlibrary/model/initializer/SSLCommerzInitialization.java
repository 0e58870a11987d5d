/* Stand-in for the SSLCommerz payment SDK (billing, not rebuilt): its gateway answers unpaid. */
package com.sslwireless.sslcommerzlibrary.model.initializer;

public class SSLCommerzInitialization {
    private final String storeId, storePassword, currency, transactionId, productCategory, sdkType;
    private final double amount;

    public SSLCommerzInitialization(String storeId, String storePassword, double amount, String currency,
                                    String transactionId, String productCategory, String sdkType) {
        this.storeId = storeId;
        this.storePassword = storePassword;
        this.amount = amount;
        this.currency = currency;
        this.transactionId = transactionId;
        this.productCategory = productCategory;
        this.sdkType = sdkType;
    }
}
