/* Stand-in for the SSLCommerz payment SDK (billing, not rebuilt): its gateway answers unpaid. */
package com.sslwireless.sslcommerzlibrary.view.singleton;

import android.content.Context;

import com.sslwireless.sslcommerzlibrary.model.initializer.SSLCommerzInitialization;
import com.sslwireless.sslcommerzlibrary.model.response.SSLCTransactionInfoModel;
import com.sslwireless.sslcommerzlibrary.viewmodel.listener.SSLCTransactionResponseListener;

public class IntegrateSSLCommerz {
    /** The gateway's answer to a payment: its transaction id when paid, null when not. */
    public interface Gateway {
        String pay(SSLCommerzInitialization initialization);
    }

    /** This stand-in's gateway never takes a payment. */
    public static Gateway gateway = initialization -> null;
    private SSLCommerzInitialization initialization;

    public static IntegrateSSLCommerz getInstance(Context context) {
        return new IntegrateSSLCommerz();
    }

    public IntegrateSSLCommerz addSSLCommerzInitialization(SSLCommerzInitialization initialization) {
        this.initialization = initialization;
        return this;
    }

    public void buildApiCall(SSLCTransactionResponseListener listener) {
        String transactionId = gateway.pay(initialization);
        if (transactionId == null) listener.transactionFail("Payment was not completed");
        else listener.transactionSuccess(new SSLCTransactionInfoModel(transactionId));
    }
}
