/*
 * Fills three text views: the stored phone number with a "+" in front, the stored account number,
 * and the balance from ZemProfile shown to five decimals. Leaving the page returns to
 * MainViewActivity with pageName "account".
 */
package app.obrevik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.obrevik.call.R;
import app.obrevik.db.SharedData;
import app.obrevik.engine.ZemProfile;

import java.text.DecimalFormat;

/**
 * The stored phone number and account number, and the current balance.
 */
public class AccountActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        SharedData sharedData = new SharedData(getApplicationContext());
        ((TextView) findViewById(R.id.tv_account_phone)).setText("+" + sharedData.getNumber());
        ((TextView) findViewById(R.id.tv_account_number)).setText(sharedData.getAccountNumber());
        try {
            // "USD" is stripped before parsing. For example "12.5USD" becomes 12.5 and is shown as
            // "$ 12.50000". A null balance or non-numeric text throws here and is caught, and the
            // balance view keeps its layout text.
            float balance = Float.parseFloat(ZemProfile.getInstance().getBalance().replace("USD", ""));
            ((TextView) findViewById(R.id.tvUserBalance)).setText("$ " + new DecimalFormat("0.00000").format(balance));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void goBack(View view) {
        Intent intent = new Intent(this, MainViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Same flags and animation as the other pages; only the pageName value differs.
        intent.putExtra("pageName", "account");
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        goBack(null);
    }
}
