/* Stand-in for the PayPal payments SDK (billing, not rebuilt): it answers unpaid, the payment screen returns RESULT_CANCELED at once. */
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/** Never handed out by this stand-in, which answers unpaid. */
public class PaymentConfirmation implements Parcelable {
    private final String paymentId;

    PaymentConfirmation(String paymentId) {
        this.paymentId = paymentId;
    }

    public JSONObject toJSONObject() {
        try {
            return new JSONObject().put("response", new JSONObject().put("id", paymentId));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(paymentId);
    }
}
