/*
 * Shows the user's referral code and the bonus each side earns, both read from SharedData, and
 * lets the user copy or share the code. Tapping the code or the copy icon puts it on the
 * clipboard. The share button runs shareWithFriends, which builds a message with the code and a
 * store link and opens a chooser of the apps that accept plain-text sends. Both back paths return
 * to MainViewActivity with pageName "refer".
 */
package app.obrevik.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.obrevik.application.MyApplication;
import app.obrevik.call.BuildConfig;
import app.obrevik.db.SharedData;

import com.onesignal.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * R in this file is com.onesignal.R, so this app's layout, ids and animations are referenced
 * through the full app.obrevik.call.R.
 */
public class ReferFriendActivity extends AppCompatActivity {

    private TextView tvReferralCode, tv_referral_help;
    private Button btnShareFriend;


    /**
     * Stores the code as a plain-text clip labeled "Refer Code", replacing the clipboard's
     * previous content, then confirms with a toast.
     */
    private void copyToClipBoard(String code) {

        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        ClipData clip = ClipData.newPlainText( "Refer Code", code);

        clipboardManager.setPrimaryClip(clip);
        MyApplication.getInstance().showToast("Refer code copied to clipboard");

    }

    /**
     * Reads the sms_default_application secure setting, gets that package's launch intent and
     * returns the package of the activity it resolves to; requireNonNull throws
     * NullPointerException when either the launch intent or the resolved activity is null.
     */
    private String getDefaultSmsPackage(final Context context) {
        // Get the default SMS package currently configured in the system settings.
        final String packageName = Settings.Secure.getString(context.getContentResolver(), "sms_default_application");
        final Context appContext = context.getApplicationContext();
        final PackageManager manager = appContext.getPackageManager();
        // Resolve the package of the activity that the default SMS package launches.
        return Objects.requireNonNull(manager.resolveActivity(Objects.requireNonNull(manager.getLaunchIntentForPackage(packageName)), 0)).activityInfo.packageName;
    }

    /**
     * Appends " USD" to the invitee bonus from SharedData; for example, a stored 2 gives "2 USD",
     * shown as what the friend will get.
     */
    private String getFriendBonusAmount() {
        SharedData sharedData = new SharedData(getApplicationContext());
        return sharedData.getRefInviteeBonus() + " USD";
    }

    /**
     * Builds a new list of seven fixed messaging-app package names on each call.
     */
    private ArrayList<String> getMessagePackageList(){

        ArrayList<String> packages = new ArrayList<>();

        packages.add("com.google.android.apps.messaging");
        packages.add("com.jb.gosms");
        packages.add("com.concentriclivers.mms.com.android.mms");
        packages.add("fr.slvn.mms");
        packages.add("com.android.mms");
        packages.add("com.sonyericsson.conversations");
        packages.add("com.samsung.android.messaging");

        return packages;
    }

    /**
     * Works like getFriendBonusAmount but uses the inviter bonus, shown as what the user will get.
     */
    private String getReferBonusAmount() {
        SharedData sharedData = new SharedData(getApplicationContext());
        return sharedData.getRefInvitorBonus() + " USD";
    }

    private void shareFilter() {

        SharedData prefManager = new SharedData(getApplicationContext());
        // R is com.onesignal.R in this file, so app_name is looked up through that class's id; the
        // link ends with BuildConfig.APPLICATION_ID.
        String message = "Claim free rewards with this code: " + "\n" + prefManager.getReferralCode() + "\nCheck out " + getResources().getString(R.string.app_name) + " at: https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID;


        List<Intent> shareIntents = new ArrayList<Intent>();
        // Open chooser with specific type
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(share, 0);
        // Makes one explicit intent per resolved activity, pinned to its package with the message
        // attached; a package with several send activities therefore appears more than once.
        for (ResolveInfo resInfo : resInfos) {
            String packageName = resInfo.activityInfo.packageName;
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, message);
            intent.setPackage(packageName);
            shareIntents.add(intent);
        }
        // Convert intentList to array
        Intent chooserIntent = Intent.createChooser(shareIntents.remove(0), "Share with");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, shareIntents.toArray(new Parcelable[shareIntents.size()]));
        startActivity(chooserIntent);

    }


    private void shareWithFriends() {

        shareFilter();

    }

    public void goBack(View view){
        Intent intent = new Intent(ReferFriendActivity.this, MainViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("pageName", "refer");
        startActivity(intent);
        finish();
        overridePendingTransition(app.obrevik.call.R.anim.slide_enter, app.obrevik.call.R.anim.slide_exit);
    }


    /**
     * Runs the default back handling first, then opens MainViewActivity the same way goBack does.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(ReferFriendActivity.this, MainViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("pageName", "refer");
        startActivity(intent);
        finish();
        overridePendingTransition(app.obrevik.call.R.anim.slide_enter, app.obrevik.call.R.anim.slide_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Dark status-bar icons on a white bar need API 23; a failure here is only logged.
            if (Build.VERSION.SDK_INT >= 23) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                getWindow().setStatusBarColor(getResources().getColor(app.obrevik.call.R.color.colorWhite));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        setContentView(app.obrevik.call.R.layout.activity_refer_friend);


        tvReferralCode = findViewById(app.obrevik.call.R.id.tvReferralCode);
        tv_referral_help = findViewById(app.obrevik.call.R.id.tv_referral_help);
        btnShareFriend = findViewById(app.obrevik.call.R.id.btnShareFriend);

        //retrieving shared preference
        SharedData prefManager = new SharedData(getApplicationContext());
        // Read once; this value is displayed, and both copy listeners below capture it.
        String referralCode =   prefManager.getReferralCode();

        tvReferralCode.setText(referralCode);

        String referrerBonus = getReferBonusAmount();
        String refereeBonus = getFriendBonusAmount();

        // With bonuses "2 USD" and "1 USD" this gives four lines, the last two "You will get : 2
        // USD" and "Your friend will get: 1 USD".
        String referralHelp = "Share this code with your Friend to\nclaim free Balance and minutes\n" +
                "You will get : " + referrerBonus + "\nYour friend will get: " + refereeBonus;

        tv_referral_help.setText(referralHelp);

        //called when share button is clicked
        btnShareFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareWithFriends();
            }
        });

        // The copy icon and the code text copy the same captured code.
        findViewById(app.obrevik.call.R.id.iv_copy).setOnClickListener(view -> copyToClipBoard(referralCode));
        tvReferralCode.setOnClickListener(view -> copyToClipBoard(referralCode));

    }

}
