/*
 * Asks for an email before registration. Saving requires a trimmed, non-empty address that matches
 * Patterns.EMAIL_ADDRESS. Skipping stores an empty string. Both paths save SharedData and then
 * open RegisterActivity.
 */
package app.obrevik.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import app.obrevik.application.MyApplication;
import app.obrevik.call.R;
import app.obrevik.db.SharedData;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class EmailActivity extends AppCompatActivity {

    private AppCompatEditText etEmail;
    private TextView btn_save_email, btn_skip_email;

    @Override
    protected void attachBaseContext(Context context) {
        // Wraps the base context so views inflated by this activity pass through ViewPump's
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(context));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(this.getResources().getColor(R.color.colorWhite));
        }} catch (Exception e){ e.printStackTrace(); }
        setContentView(R.layout.activity_email);

        etEmail = findViewById(R.id.et_email);
        btn_save_email = findViewById(R.id.btn_save_email);
        btn_skip_email = findViewById(R.id.btn_skip_email);
    }

    public void saveEmail(View view) {
        // Trimming comes first, so input of only spaces counts as empty rather than invalid.
        String email = etEmail.getText().toString().trim();
        if(!email.isEmpty()) {
            if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                SharedData sharedData = new SharedData(getApplicationContext());
                sharedData.setEmail(email);
                sharedData.save();
                gotoRegisterPage();
            } else {
                MyApplication.getInstance().showToast("Invalid email address");
            }
        }
        else{
            MyApplication.getInstance().showToast("Email cannot be empty");
        }
    }

    public void skipEmail(View view) {
        SharedData sharedData = new SharedData(getApplicationContext());
        // Overwrites any previously stored email with an empty string.
        sharedData.setEmail("");
        sharedData.save();
        gotoRegisterPage();
    }

    /**
     * finish removes this screen, so back from registration does not return here.
     */
    private void gotoRegisterPage(){
        Intent intent = new Intent(getApplicationContext(), RegisterActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }
}
