/* Stand-in for the SSLCommerz payment SDK (billing, not rebuilt): its gateway answers unpaid. */
package com.sslwireless.sslcommerzlibrary.model.response;

public class SSLCTransactionInfoModel {
    private final String tranId;

    public SSLCTransactionInfoModel(String tranId) {
        this.tranId = tranId;
    }

    public String getTranId() {
        return tranId;
    }
}
