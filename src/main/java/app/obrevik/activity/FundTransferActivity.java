/*
 * Sends part of the user's balance to another number. transferFund checks that the amount is
 * present, at least 3, and no more than the balance from ZemProfile, then checks that both fields
 * are non-empty. It then posts the encrypted sender and recipient with the amount to SharedData's
 * transfer URL. A recipient picked in ContactActivity comes back as a "Number" extra, which
 * onCreate copies into the field. The balance is parsed from ZemProfile's string with "USD"
 * removed, both for display and for the check.
 */
package app.obrevik.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.LinearLayout;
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
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class FundTransferActivity extends AppCompatActivity {

    private AppCompatEditText etNumber, etAmount;
    private LinearLayout ll_search;
    private TextView tvUserBalance;

    private void checkBalance(){
        try {
            // For example, "12.5USD" becomes 12.5 and is shown as "$ 12.50000". If parsing fails,
            // the label is left unchanged.
            String get_balance = ZemProfile.getInstance().getBalance().replace("USD","");
            Float def_balance = Float.parseFloat(get_balance);

            DecimalFormat df = new DecimalFormat("0.00000");
            String formattedValue = df.format(def_balance);

            tvUserBalance.setText("$ "+formattedValue);
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Runs only after checkMinimumTransfer has parsed the same amount, so the amount text is known
     * to be numeric. The balance parse here has no try.
     */
    private boolean validateBalance(){
        String get_balance = ZemProfile.getInstance().getBalance().replace("USD","");
        Float def_balance = Float.parseFloat(get_balance);
        Float enteredAmount = Float.parseFloat(Objects.requireNonNull(etAmount.getText()).toString().trim());

        // Equality passes: a balance of 5.00 allows an amount of 5.
        return def_balance >= enteredAmount;
    }

    private boolean checkMinimumTransfer(){
        try {
            // Text that is not a number returns false, so it shows the minimum-amount toast.
            // "2.99" fails and "3" passes.
            if (Float.parseFloat(Objects.requireNonNull(etAmount.getText()).toString().trim()) >= 3){
                return true;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void goToSettingsPage() {
        Intent intent = new Intent(this, MainViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("pageName","transfer");
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
    }

    /**
     * Converts the network ISO region to a calling code with libphonenumber. An empty or unknown
     * region gives "0". Any exception returns a fixed fallback code.
     */
    @SuppressLint("HardwareIds")
    public String getMyCountryCode(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String countryRegion = tm.getNetworkCountryIso().toUpperCase(Locale.getDefault());
            return "" + PhoneNumberUtil.getInstance().getCountryCodeForRegion(countryRegion);
        } catch (Exception e) {
            return "880";
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Intent intent = new Intent(this, MainViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("pageName","transfer");
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
    }

    public void goBack(View view) {
        Intent intent = new Intent(this, MainViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("pageName","transfer");
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(this.getResources().getColor(R.color.colorWhite));
        }} catch (Exception e){ e.printStackTrace(); }
        setContentView(R.layout.activity_fund_transfer);

        etNumber = findViewById(R.id.et_phone_number);
        etAmount = findViewById(R.id.et_amount);
        ll_search = findViewById(R.id.ll_search);
        tvUserBalance = findViewById(R.id.tvUserBalance);

        // The hint is the calling code followed by masked digits.
        String code = getMyCountryCode(this) + " ********";
        etNumber.setHint(code);

        ll_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker returns here with CLEAR_TOP, and the chosen number arrives as the
                // "Number" extra read below.
                Intent i2 = new Intent(FundTransferActivity.this, ContactActivity.class);
                i2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i2.putExtra("intent","fund");
                startActivity(i2);
            }
        });

        // An empty string from the picker still passes this null test and clears the field.
        if (getIntent().getStringExtra("Number") != null) {
            String num = ""+ getIntent().getStringExtra("Number");
            etNumber.setText(num);
            etNumber.setSelection(Objects.requireNonNull(etNumber.getText()).length());
        }

        checkBalance();
    }

    public void transferFund(View view) {
        // Order of checks: amount present, minimum, balance, then both fields non-empty. The
        // amount was already checked, so the final test matters only for the recipient.
        if(!Objects.requireNonNull(etAmount.getText()).toString().isEmpty()) {
            if(checkMinimumTransfer()) {
                if (validateBalance()) {
                    SharedData sharedData = new SharedData(this);
                    final String to_user = etNumber.getText().toString().trim();
                    final String amount = etAmount.getText().toString().trim();

                    if (!to_user.isEmpty() && !amount.isEmpty()) {
                        MyApplication.getInstance().showProgressDialog(FundTransferActivity.this, "Transfer in progress...");

                        StringRequest stringRequest = new StringRequest(Request.Method.POST, sharedData.getTransferUrl(),
                                response -> {
                                    MyApplication.getInstance().hideProgressDialog();
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        String status = jsonObject.getString("result");
                                        String msg = jsonObject.getString("message");
                                        // "result" is compared case-insensitively. Any other value
                                        // shows the server message and stays on this screen.
                                        if (status.equalsIgnoreCase("Success")) {
                                            MyApplication.getInstance().showToast(msg);
                                            // Leaves for the transfer page first, then asks
                                            // ZemProfile to refresh the balance.
                                            goToSettingsPage();
                                            ZemProfile.getInstance().hitBalanceAPI();
                                        } else {
                                            MyApplication.getInstance().showToast(msg);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        MyApplication.getInstance().showToast("Parse Error, Contact Admin");
                                    }
                                }, error -> {
                            // Any Volley error hides the progress dialog and shows the
                            // connectivity toast.
                            MyApplication.getInstance().hideProgressDialog();
                            Toast.makeText(this, "Please Check Your Internet", Toast.LENGTH_SHORT).show();
                        }) {

                            @Override
                            public Map<String, String> getHeaders() {
                                Map<String, String> headers = new HashMap<String, String>();
                                headers.put("Content-Type", "application/x-www-form-urlencoded");
                                return headers;
                            }

                            @Override
                            protected Map<String, String> getParams() {
                                Map<String, String> paramV = new HashMap<>();
                                // The sender is the stored SIP user, not a typed value. Both
                                // numbers are encrypted, and the amount is sent as trimmed text.
                                paramV.put("from_user", MyApplication.getInstance().encodeStringToEncrypted(sharedData.getSipUser()));
                                paramV.put("to_user", MyApplication.getInstance().encodeStringToEncrypted(to_user));
                                paramV.put("amount", amount);
                                paramV.put("customer",MyApplication.getInstance().customer);
                                return paramV;
                            }
                        };
                        MyApplication.getInstance().addToRequestQueue(stringRequest);
                    } else {
                        MyApplication.getInstance().showToast("Fields cannot be empty");
                    }
                } else {
                    MyApplication.getInstance().showToast("Insufficient Balance!");
                }
            }
            else{
                MyApplication.getInstance().showToast("Minimum Transfer Amount 3 USD!");
            }
        }
        else{
            MyApplication.getInstance().showToast("Enter amount..");
        }
    }
}
