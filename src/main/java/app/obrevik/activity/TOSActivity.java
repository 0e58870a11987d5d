/*
 * Shows the bundled terms page and records acceptance when the tos view is clicked, then routes to
 * the main, email or register screen. The routing follows the same rules as
 * SplashActivity.checkUserStatus once TOS is accepted. The sharedData field is created in onCreate
 * before the click listener is set, so goIntoApp always has it.
 */
package app.obrevik.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.obrevik.call.R;
import app.obrevik.db.SharedData;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class TOSActivity extends AppCompatActivity {
    SharedData sharedData;

    private void goIntoApp() {
        // Acceptance is saved before routing, so the next launch passes SplashActivity's isTos
        // check and skips this screen.
        sharedData.setTos(true);
        sharedData.save();
        if(sharedData.isAccountCreated()) { // main view page
            goToMainPage();
        } else {
            if(sharedData.getEmail().isEmpty()) {
                goToEmailActivity();
            } else {
                goToRegisterPage();
            }
        }
    }

    private void goToEmailActivity() {
        Intent intent = new Intent(TOSActivity.this, EmailActivity.class);
        // CLEAR_TOP plus finish() keeps this screen out of the back stack after the user moves on.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    private void goToMainPage() {
        Intent intent = new Intent(TOSActivity.this, MainViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    private void goToRegisterPage() {
        Intent intent = new Intent(TOSActivity.this, RegisterActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so its inflation interceptors apply to views
        // inflated in this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tos);

        sharedData = new SharedData(getApplicationContext());

        TextView versionText = findViewById(R.id.tv_version);
        try {
            // If the package lookup fails, the error is only logged and the text keeps its layout
            // value.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionText.setText("Sample Dialer (V" + packageInfo.versionName + ")");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        WebView webView = findViewById(R.id.web_view);
        // Loads terms.html from the app's assets folder, so no network is needed.
        webView.loadUrl("file:///android_asset/terms.html");

        findViewById(R.id.tos).setOnClickListener(v -> {
            goIntoApp();
        });

    }
}
