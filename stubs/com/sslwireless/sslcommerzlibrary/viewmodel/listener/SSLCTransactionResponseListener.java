/* Stand-in for the SSLCommerz payment SDK (billing, not rebuilt): its gateway answers unpaid. */
package com.sslwireless.sslcommerzlibrary.viewmodel.listener;

import com.sslwireless.sslcommerzlibrary.model.response.SSLCTransactionInfoModel;

public interface SSLCTransactionResponseListener {
    void transactionSuccess(SSLCTransactionInfoModel model);

    void transactionFail(String reason);

    void merchantValidationError(String reason);
}
