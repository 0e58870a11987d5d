/*
 * Splits the stored support numbers on commas and adds one inflated row per non-blank number to a
 * LinearLayout. Tapping a row opens the chat link for that number. Leaving the page returns to
 * MainViewActivity with pageName "support".
 */
package app.obrevik.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.obrevik.call.R;
import app.obrevik.db.SharedData;

/**
 * The stored support numbers; each opens its chat link, as the add-credit picker does.
 */
public class ContactSupportActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_support);
        LinearLayout list = findViewById(R.id.ll_support_numbers);
        // Holds a comma-separated list. For example "111, 222,," gives the rows "111" and "222",
        // and the blank pieces are skipped.
        String numbers = new SharedData(getApplicationContext()).getWpnumber();
        for (String number : numbers.split(",")) {
            if (number.trim().isEmpty()) continue;
            // Inflated with attachToRoot false so the row comes back unattached and is added
            // below. The cast needs the root of simple_list_item to be a TextView.
            TextView row = (TextView) LayoutInflater.from(this).inflate(R.layout.simple_list_item, list, false);
            row.setText(number.trim());
            // Each lambda captures the number from its own iteration, so every row opens the link
            // for its own trimmed number.
            row.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://api.whatsapp.com/send?phone=" + number.trim()))));
            list.addView(row);
        }
    }

    public void goBack(View view) {
        Intent intent = new Intent(this, MainViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // pageName "support" marks this page as the one being left.
        intent.putExtra("pageName", "support");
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
