/*
 * Lets the user add account credit through SSLCommerz or, when SharedData enables it, PayPal, then
 * reports each completed payment to the backend. onCreate shows the balance, starts the PayPal
 * service and wires the pay button. The button enforces a 5 USD minimum, after which
 * purchaseCredit stores the amount and launches the checked gateway. SSLCommerz answers through
 * transactionSuccess and PayPal through onActivityResult; both pass the stored amount and the
 * gateway's transaction id to updateBalance, which posts them and returns to MainViewActivity on
 * success. The service started in onCreate is stopped in onDestroy.
 */
package app.obrevik.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.obrevik.application.MyApplication;
import app.obrevik.call.R;
import app.obrevik.db.SharedData;
import app.obrevik.engine.ZemProfile;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.sslwireless.sslcommerzlibrary.model.initializer.SSLCommerzInitialization;
import com.sslwireless.sslcommerzlibrary.model.response.SSLCTransactionInfoModel;
import com.sslwireless.sslcommerzlibrary.view.singleton.IntegrateSSLCommerz;
import com.sslwireless.sslcommerzlibrary.viewmodel.listener.SSLCTransactionResponseListener;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class SSLActivity extends AppCompatActivity implements SSLCTransactionResponseListener {

    //strings and variables
    private String amount = "0", payPalConfig = "live";
    private RadioButton paypal, ssl;
    private Button btnPay;
    private EditText etAmount;
    private TextView tvUserBalance;
    /**
     * Request code for PayPal's PaymentActivity; onActivityResult acts only on results carrying
     * it.
     */
    private int PP_REQUEST = 20002;


    /**
     * Strips "USD" from the profile balance, parses the rest and shows it with five decimals; for
     * example, "12.5 USD" becomes "12.5 ", which Float.parseFloat accepts because it trims
     * whitespace, and is shown as "$ 12.50000". Any failure is logged and the label keeps its
     * current text.
     */
    private void checkBalance(){

        try {
            String balanceText;

            // Getting balance from the profile
            String balance = ZemProfile.getInstance().getBalance();
            balance = balance.replace("USD", "");


            // Parsing the string original amount to the float amount
            float amount_balance = Float.parseFloat(balance);

            //Log & print balance
            Log.e("balance", amount_balance + "");

            balanceText = "$ " + new DecimalFormat("0.00000").format((amount_balance));

            tvUserBalance.setText(balanceText);

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs only after the pay button has checked that the field is not empty; the amount must
     * parse to at least 5, so "4.99" fails and "5" passes.
     */
    private boolean checkMinimumAddCredit() {

        //Retrieving payment amount
        String payment_amount = Objects.requireNonNull(etAmount.getText()).toString().trim();

        //Parsing payment amount
        float amount_payment = Float.parseFloat(payment_amount);
        return amount_payment >= 5;
    }


    /**
     * Maps the mode string to a client id and environment; "live" takes the client id from
     * SharedData with the production environment, "mock" and "sandbox" use fixed ids, and any
     * other string returns a configuration without setting client id, environment or rememberUser.
     */
    private PayPalConfiguration getPayPalConfig(String payPalConfig) {

        PayPalConfiguration configuration = new PayPalConfiguration();

        switch (payPalConfig) {
            case "mock":
                configuration.clientId("YOUR_PAYPAL_MOCK_CLIENT_ID");
                configuration.environment(PayPalConfiguration.ENVIRONMENT_NO_NETWORK);
                break;
            case "sandbox":
                configuration.clientId("YOUR_PAYPAL_SANDBOX_CLIENT_ID");
                configuration.environment(PayPalConfiguration.ENVIRONMENT_SANDBOX);

                break;
            case "live":
                configuration.clientId(new SharedData(getApplicationContext()).getPayPalClientID());
                configuration.environment(PayPalConfiguration.ENVIRONMENT_PRODUCTION);
                break;
            default:
                return configuration;
        }
        configuration.rememberUser(true);

        return configuration;
    }


    /**
     * Reopens MainViewActivity without a pageName extra, clearing the activities above it, after
     * the backend confirms a top-up.
     */
    private void goToMainActivity() {

        Intent intent = new Intent(SSLActivity.this, MainViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
    }

    /**
     * Charges the amount in USD as an immediate sale, with the SIP user as the short description;
     * the result comes back to onActivityResult under PP_REQUEST.
     */
    private void initPayPalPayment(String amount) {

        /*
         * PAYMENT_INTENT_SALE will cause the payment to complete immediately.
         * Change PAYMENT_INTENT_SALE to
         *   - PAYMENT_INTENT_AUTHORIZE to only authorize payment and capture funds later.
         * - PAYMENT_INTENT_ORDER to create a payment for authorization and capture
         *   later via calls from your server
         */
        PayPalPayment thingToBuy = new PayPalPayment(new BigDecimal(amount), "USD", new SharedData(SSLActivity.this).getSipUser(), PayPalPayment.PAYMENT_INTENT_SALE);

        Intent intent = new Intent(SSLActivity.this, PaymentActivity.class);

        // send the same configuration for restart resiliency
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, getPayPalConfig(payPalConfig));

        intent.putExtra(PaymentActivity.EXTRA_PAYMENT, thingToBuy);

        startActivityForResult(intent, PP_REQUEST);
    }

    /**
     * Starts an SSLCommerz checkout in USD using store credentials from SharedData; a failure such
     * as an amount that cannot be parsed is only logged.
     */
    private void initSSLCommerzPayment(String trxAmount) {

        try {
            SharedData sharedData = new SharedData(getApplicationContext());

            // Joins a fixed prefix, the current time in milliseconds and the SIP user, so a user's
            // ids differ unless two are made in the same millisecond.
            String TRX_ID = "SymCall" + System.currentTimeMillis() + "UU" + sharedData.getSipUser();

            SSLCommerzInitialization sslCommerzInitialization =
                    new SSLCommerzInitialization(sharedData.getStoreUser(),
                            sharedData.getStorePass(),
                            Double.parseDouble(trxAmount),
                            "USD", TRX_ID, "Service",
                            "LIVE");

            // Passing this activity to buildApiCall makes it the listener, so the outcome arrives
            // in transactionSuccess.
            IntegrateSSLCommerz
                    .getInstance(SSLActivity.this)
                    .addSSLCommerzInitialization(sslCommerzInitialization)
                    .buildApiCall(this);
        } catch (Exception e){
            e.printStackTrace();
        }
    }


    private void purchaseCredit(String amount) {

        // Both gateway callbacks report this field rather than an amount from the gateway's reply,
        // so it must be set before either gateway starts.
        this.amount = amount;

        if (paypal.isChecked()) {
            initPayPalPayment(amount);
        } else if (ssl.isChecked()){
            initSSLCommerzPayment(amount);
        }else {
            Toast.makeText(getApplicationContext(), "Please select payment gateway", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the same configuration to the service as initPayPalPayment sends to PaymentActivity,
     * so both run in one mode.
     */
    private void startPayPalService() {
        final Intent intent = new Intent(SSLActivity.this, PayPalService.class);

        // send the same configuration for restart resiliency
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, getPayPalConfig(payPalConfig));

        startService(intent);
    }


    private void stopPayPalService() {
        stopService(new Intent(this, PayPalService.class));
    }

    /**
     * Posts the transaction to the payment URL with type "1" for SSLCommerz and "2" for PayPal;
     * the amount and currency are used only in the success toast and are not sent.
     */
    private void updateBalance(final String PAYMENT_AMOUNT, final String PAYMENT_CURRENCY, final String TRANSACTION_ID, final String type) {

        MyApplication.getInstance().showProgressDialog(SSLActivity.this, "Please wait...");

        SharedData sharedData = new SharedData(SSLActivity.this);

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, sharedData.getPaymentUrl(),
                response -> {
                    MyApplication.getInstance().hideProgressDialog();

                    try {
                        //Creating json object from the response
                        JSONObject jOBJ = new JSONObject(response);
                        String status = jOBJ.getString("result");
                        // Both keys are read before the check, so a reply without "message" goes
                        // to the parse-error toast even when the result is "Success".
                        String message = jOBJ.getString("message");

                        //checking result for success, this is from backend server
                        if (status.equalsIgnoreCase("Success")) {

                            // For an amount of "10" this reads "You added 10 USD in your account".
                            String status_message = "You added " + PAYMENT_AMOUNT + " " + PAYMENT_CURRENCY + " " + "in your account";
                            MyApplication.getInstance().showToast(status_message);
                            goToMainActivity();
                        } else {
                            MyApplication.getInstance().showToast(message);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        MyApplication.getInstance().showToast("Parse Error, Contact Admin");
                    }
                }, error -> {
                    MyApplication.getInstance().hideProgressDialog();
                    MyApplication.getInstance().showToast("Please Check Your Internet");
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The SIP user is sent encoded, customer comes from MyApplication, and tran_id is
                // the id the gateway returned.
                params.put("username", MyApplication.getInstance().encodeStringToEncrypted(sharedData.getSipUser()));
                params.put("customer", MyApplication.getInstance().customer);
                params.put("tran_id", TRANSACTION_ID);
                params.put("type", type);
                return params;
            }
        };

        MyApplication.getInstance().addToRequestQueue(stringRequest);
    }


    //when back button is clicked
    public void goBack(View view) {
        Intent intent = new Intent(SSLActivity.this, MainViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("pageName", "ssl");
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
    }

    //when Hardware back button is pressed
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(SSLActivity.this, MainViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("pageName", "ssl");
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
    }


    @Override
    public void merchantValidationError(String s) {

    }

    @Override
    public void transactionFail(String s) {

    }

    @Override
    public void transactionSuccess(SSLCTransactionInfoModel sslcTransactionInfoModel) {
        // The amount comes from the field set in purchaseCredit, and the transaction id comes from
        // the SSLCommerz model.
        updateBalance(amount, "USD", sslcTransactionInfoModel.getTranId(), "1");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            if (Build.VERSION.SDK_INT >= 23) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorWhite));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        setContentView(R.layout.activity_ssl_new);

        paypal = findViewById(R.id.paypal);
        ssl = findViewById(R.id.ssl);
        etAmount = findViewById(R.id.etAmount);
        btnPay = findViewById(R.id.btnPay);
        tvUserBalance = findViewById(R.id.tvUserBalance);

        SharedData sharedData = new SharedData(getApplicationContext());

        // SSLCommerz is preselected, and the PayPal button stays hidden unless SharedData enables
        // it.
        ssl.setChecked(true);

        if (sharedData.isPayPalEnabled()) {
            paypal.setVisibility(View.VISIBLE);
        } else {
            paypal.setVisibility(View.GONE);
        }

        checkBalance();

        // Started here and stopped in onDestroy, which ties the PayPal service to this screen's
        // lifetime.
        startPayPalService();

        btnPay.setOnClickListener(view -> {
            // An empty field gets its own message first, so the minimum check never parses an
            // empty string.
            if (etAmount.getText().length() > 0){
                if (checkMinimumAddCredit()) {
                    purchaseCredit(etAmount.getText().toString().trim());
                } else {
                    MyApplication.getInstance().showToast("Minimum Credit Amount 5 USD!");
                }
            } else {
                MyApplication.getInstance().showToast("Enter a payment amount!");
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPayPalService();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The backend update runs only for a PP_REQUEST result with RESULT_OK and a non-null
        // confirmation; other results do nothing.
        if (requestCode == PP_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {

                PaymentConfirmation confirm = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
                if (confirm != null) {

                    try {

                        JSONObject paymentDetails = confirm.toJSONObject();

                        //getting response
                        JSONObject jRESPONSE = paymentDetails.getJSONObject("response");

                        // paypal transaction id
                        String paypal_transaction_id = jRESPONSE.getString("id");

                        updateBalance(amount, "USD", paypal_transaction_id, "2");

                    } catch (JSONException ignored) {

                    }
                }
            }
        }
    }

    /**
     * Public with a View parameter, the shape of an XML onClick handler; each preset fills the
     * field and moves the cursor to the end, and payment still waits for the pay button.
     */
    public void purchaseFiveDollar(View view) {
        etAmount.setText("5");
        etAmount.setSelection(etAmount.getText().length());
    }

    public void purchaseTenDollar(View view) {
        etAmount.setText("10");
        etAmount.setSelection(etAmount.getText().length());
    }

    public void purchaseTwentyDollar(View view) {
        etAmount.setText("20");
        etAmount.setSelection(etAmount.getText().length());
    }

    public void purchaseFiftyDollar(View view) {
        etAmount.setText("50");
        etAmount.setSelection(etAmount.getText().length());
    }
}
