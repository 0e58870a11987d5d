/*
 * Redeems a voucher code against the stored recharge URL and shows the current balance. onCreate
 * sets up the views and the credit button, which opens SSLActivity or a WhatsApp chat depending on
 * the stored SSL flag, then shows the balance. payWithVoucher posts the code and, on success,
 * returns to MainViewActivity and asks ZemProfile to refresh the balance. The back button, goBack
 * and a successful recharge all start MainViewActivity with the same pageName extra.
 */
package app.obrevik.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import app.obrevik.application.MyApplication;
import app.obrevik.call.R;
import app.obrevik.db.SharedData;
import app.obrevik.engine.ZemProfile;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class VoucherPaymentActivity extends AppCompatActivity {
    private AppCompatEditText etVoucherNumber;
    private TextView tvUserBalance;
    private TextView tvGoCreditPage;

    /**
     * Strips "USD", parses the rest as a float and formats it to five decimals. Example: "12.5
     * USD" becomes "12.5 ", parseFloat ignores the trailing space, and the text shows "$
     * 12.50000". A null or non-numeric balance is only logged and leaves the text unchanged.
     */
    private void checkBalance() {
        try {
            String balStr = ZemProfile.getInstance().getBalance().replace("USD", "");
            float f = Float.parseFloat(balStr);
            DecimalFormat decimalFormat = new DecimalFormat("0.00000");
            String resBal = "$ " + decimalFormat.format(f);
            tvUserBalance.setText(resBal);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void goToSettingsPage() {
        Intent intent = new Intent(VoucherPaymentActivity.this, MainViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("pageName", "vouchar");
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
    }

    public void goBack(View view) {
        Intent intent = new Intent(VoucherPaymentActivity.this, MainViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("pageName", "vouchar");
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() finishes the activity by default; the intent that follows still
        // opens MainViewActivity with the pageName extra.
        super.onBackPressed();
        Intent intent = new Intent(VoucherPaymentActivity.this, MainViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("pageName", "vouchar");
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // On API 23 and up, the status bar turns white with dark icons. Failures are only
            // logged, so the layout is still set.
            if (Build.VERSION.SDK_INT >= 23) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorWhite));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        setContentView(R.layout.activity_voucher_payment);

        etVoucherNumber = findViewById(R.id.et_voucher_number);
        tvUserBalance = findViewById(R.id.tvUserBalance);
        tvGoCreditPage = findViewById(R.id.tvGoCreditPage);

        tvGoCreditPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedData sharedData = new SharedData(getApplicationContext());

                // With SSL enabled, this activity finishes and opens SSLActivity. Without it, a
                // WhatsApp chat link opens through ACTION_VIEW and this activity stays open.
                if (sharedData.isEnabledSsl()) {
                    Intent intent = new Intent(VoucherPaymentActivity.this, SSLActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                } else {
                    String urlWP = "https://api.whatsapp.com/send?phone=" + "+1555000100";
                    Intent wpIntent = new Intent(Intent.ACTION_VIEW);
                    wpIntent.setData(Uri.parse(urlWP));
                    startActivity(wpIntent);
                }
            }
        });

        checkBalance();
    }

    public void payWithVoucher(View view) {
        // requireNonNull throws if the field has no Editable. A code that is empty after trimming
        // only shows a toast and sends no request.
        String voucherId = Objects.requireNonNull(etVoucherNumber.getText()).toString().trim();
        if (!voucherId.isEmpty()) {
            MyApplication.getInstance().showProgressDialog(VoucherPaymentActivity.this, "Recharge in progress...");
            SharedData sharedData = new SharedData(getApplicationContext());
            // POSTs to the stored recharge URL. Both the response and error handlers hide the
            // progress dialog first, so it never stays up after a reply.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, sharedData.getRechargeUrl(), response -> {
                MyApplication.getInstance().hideProgressDialog();
                try {
                    JSONObject respObject = new JSONObject(response);
                    String result = respObject.getString("result");
                    String message = respObject.getString("message");

                    // On success the toast is built from value and voucher_currency, e.g. "5" and
                    // "USD" give "You recharged 5 USD in your account". The screen navigates away
                    // before the balance refresh call.
                    if (result.equalsIgnoreCase("Success")) {
                        JSONObject dataObject = respObject.getJSONObject("data");
                        String value = dataObject.getString("value");
                        String transType = dataObject.getString("voucher_currency");
                        String res = "You recharged " + value + " " + transType + " in your account";
                        MyApplication.getInstance().showToast(res);
                        goToSettingsPage();
                        ZemProfile.getInstance().hitBalanceAPI();
                    } else {
                        MyApplication.getInstance().showToast(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MyApplication.getInstance().showToast("Parse Error, Contact Admin");
                }
            }, error -> {
                MyApplication.getInstance().hideProgressDialog();
                Toast.makeText(this, "Please Check Your Internet", Toast.LENGTH_SHORT).show();
            }) {

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    // The header declares a form body; Volley sends the getParams map below as
                    // that body.
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                    return params;
                }

                @Override
                protected Map<String, String> getParams() {
                    // Built when Volley sends the request, reading the captured sharedData and
                    // voucherId. The username is the stored SIP user passed through the app's
                    // encodeStringToEncrypted; voucher_id is the trimmed input.
                    Map<String, String> params = new HashMap<>();
                    params.put("username", MyApplication.getInstance().encodeStringToEncrypted(sharedData.getSipUser()));
                    params.put("customer", MyApplication.getInstance().customer);
                    params.put("voucher_id", voucherId);
                    return params;
                }
            };
            MyApplication.getInstance().addToRequestQueue(stringRequest);
        } else {
            MyApplication.getInstance().showToast("Coupon Number cannot be empty!");
        }
    }
}
