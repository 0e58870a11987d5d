/*
 * Shows the app version and opens the terms or privacy URL read from SharedData through an
 * ACTION_VIEW intent. Leaving the page returns to MainViewActivity with pageName "about".
 */
package app.obrevik.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.obrevik.call.BuildConfig;
import app.obrevik.call.R;
import app.obrevik.db.SharedData;

/**
 * App name and version, with links to the stored terms and privacy pages.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Both click lambdas capture this one SharedData, so each URL is read when its link is
        // tapped, not when the page opens.
        SharedData sharedData = new SharedData(getApplicationContext());
        ((TextView) findViewById(R.id.tv_about_version)).setText("Version " + BuildConfig.VERSION_NAME);
        findViewById(R.id.tv_terms).setOnClickListener(v -> openPage(sharedData.getTermUrl()));
        findViewById(R.id.tv_privacy).setOnClickListener(v -> openPage(sharedData.getPrivacyUrl()));
    }

    private void openPage(String url) {
        // An empty stored URL makes the tap do nothing.
        if (!url.isEmpty()) startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void goBack(View view) {
        Intent intent = new Intent(this, MainViewActivity.class);
        // CLEAR_TOP brings back an existing MainViewActivity in the task and drops the activities
        // above it, so pages do not pile up.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Tells MainViewActivity which page is being left.
        intent.putExtra("pageName", "about");
        startActivity(intent);
        finish();
        // Called after startActivity and finish, so the slide animation applies to this switch.
        overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        goBack(null);
    }
}
