/*
 * Decides at launch which screen to open, after loading remote settings into SharedData. onCreate
 * shows the version and calls init. On a first launch, init fetches a Firestore document of
 * endpoint URLs; once a config URL is stored, it calls the control API directly after 500 ms. The
 * control API response fills in reward flags, bonus values, intervals and two lists. Only a
 * "Success" result reaches checkUserStatus, which routes to the TOS, email, register or main
 * screen. Each step builds its own SharedData and calls save() after its batch of setters.
 */
package app.obrevik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import app.obrevik.application.MyApplication;
import app.obrevik.call.BuildConfig;
import app.obrevik.call.R;
import app.obrevik.db.SharedData;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    /**
     * Replaces the stored spinning interval only when the new value differs and is at least 15 *
     * 60 = 900 seconds. Example: stored 1800, new 600 differs but is under 900, so 1800 stays; new
     * 3600 is saved. Both ints are compared as decimal strings, so equalsIgnoreCase acts as plain
     * equality.
     */
    private void checkSchedulersForLottery(int sec) {
        SharedData sharedData = new SharedData(getApplicationContext());
        String lastSec = String.valueOf(sharedData.getSpinningIntervalInSec());
        Log.e("LotteryTimeout:", "previous = " + lastSec + " new = " + sec);
        if (!lastSec.equalsIgnoreCase(String.valueOf(sec))) {
            if (sec >= 15 * 60) {
                Log.e("LotteryTimeout:", "re-installation");
                sharedData.setSpinningIntervalInSec(sec);
                sharedData.save();
            }
        }
    }

    /**
     * Same rule for the watch-ad interval: only a changed value of 900 seconds or more replaces
     * the stored one.
     */
    private void checkSchedulersForWatchAds(int sec) {
        SharedData sharedData = new SharedData(getApplicationContext());
        String lastSec = String.valueOf(sharedData.getWatchAdIntervalInSec());
        if (!lastSec.equalsIgnoreCase(String.valueOf(sec))) {
            if (sec >= 15 * 60) {
                sharedData.setWatchAdIntervalInSec(sec);
                sharedData.save();
            }
        }
    }

    private void checkUserStatus() {
        SharedData sharedData = new SharedData(SplashActivity.this);
        // Runs only while the one-time flag is false and then sets it, so later launches skip it.
        // For each reward whose active flag is 1, it raises the matching "should timeout" flag;
        // loadDataFromControlApi stores those active flags just before calling here.
        if (!sharedData.isOneTimeRewardsTimeout()) {
            sharedData.setOneTimeRewardsTimeout(true);
            if (sharedData.getIsActiveDailyReward() == 1) sharedData.setShouldDailyLoginTimeout(true);
            if (sharedData.getIsActiveSpinning() == 1) sharedData.setShouldLotteryTimeout(true);
            if (sharedData.getIsActiveWatchAd() == 1) sharedData.setShouldWatchAdTimeout(true);
            sharedData.save();
        }

        // Routing order: TOS not accepted goes to the TOS page; accepted with an account goes to
        // main; accepted with no account and an empty email goes to the email screen; otherwise it
        // goes to register. TOSActivity.goIntoApp applies the same tree after acceptance.
        if (sharedData.isTos()) {
            if (sharedData.isAccountCreated()) { // main view page
                goToMainPage();
            } else {
                if (sharedData.getEmail().isEmpty()) {
                    goToEmailActivity();
                } else {
                    goToRegisterPage();
                }
            }
        } else {
            goToTosPage();
        }
    }

    /**
     * Reads the document behind MyApplication's ref once. When the document exists, its fields are
     * copied into SharedData and the chain continues to loadDataFromControlApi. A missing document
     * or a failed fetch only shows a toast and leaves the splash open with no navigation.
     */
    private void getConfigFromFireStore() {
        SharedData sharedData = new SharedData(getApplicationContext());
        MyApplication.getInstance().ref.get().addOnSuccessListener(documentSnapshot -> {
            if (documentSnapshot != null && documentSnapshot.exists()) {
                String configUrl = documentSnapshot.getString("ConfigV2URL");
                String loginUrl = documentSnapshot.getString("LoginURL");
                String paymentUrl = documentSnapshot.getString("PaymentURL");
                String transferUrl = documentSnapshot.getString("TransferURL");
                String rechargeUrl = documentSnapshot.getString("RechargeURL");
                String balanceUrl = documentSnapshot.getString("BalanceLinkV2");
                String minuteFlexUrl = documentSnapshot.getString("MinuteFlexURL");
                String rateUrl = documentSnapshot.getString("RateURL");
                String storeUser = documentSnapshot.getString("SSLUser");
                String storePass = documentSnapshot.getString("SSLPass");
                String payPalClientID = documentSnapshot.getString("PayPalClientID");
                String bonusText = documentSnapshot.getString("BonusText");
                String rateListURL = documentSnapshot.getString("RateListURL");
                String controlUrl = documentSnapshot.getString("controlUrl");
                String TermURL = documentSnapshot.getString("TermURL");
                String privacyUrl = documentSnapshot.getString("PrivacyURL");
                String supportNumber = documentSnapshot.getString("SupportNumber");
                String addRewardUrl = documentSnapshot.getString("AddRewardURL");
                String referActivateUrl = documentSnapshot.getString("ReferActivateURL");
                String addLotteryRewardUrl = documentSnapshot.getString("AddLotteryRewardURL");
                String addWatchVideoRewardUrl = documentSnapshot.getString("AddWatchVideoRewardURL");

                // Defaults: SSL off, PayPal on. getBoolean returns a Boolean, so a missing field
                // unboxes null and throws into the catch. If EnableSSLCommerz throws first, the
                // PayPal read is skipped and PayPal keeps its default of true.
                boolean enabledSslCommerz = false;
                boolean payPalEnabled = true;
                try {
                    enabledSslCommerz = documentSnapshot.getBoolean("EnableSSLCommerz");
                    payPalEnabled = documentSnapshot.getBoolean("PayPalEnabled");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Nothing is stored and the chain stops unless ConfigV2URL is non-empty, so init
                // takes the Firestore path again on the next launch. The other fields are passed
                // on as read, even when null.
                if (configUrl != null && !configUrl.isEmpty()) {
                    sharedData.setConfigUrl(configUrl);
                    sharedData.setControlUrl(controlUrl);
                    sharedData.setLoginUrl(loginUrl);
                    sharedData.setPaymentUrl(paymentUrl);
                    sharedData.setTransferUrl(transferUrl);
                    sharedData.setRechargeUrl(rechargeUrl);
                    sharedData.setBalanceUrl(balanceUrl);
                    sharedData.setMinuteFlexUrl(minuteFlexUrl);
                    sharedData.setRateUrl(rateUrl);
                    sharedData.setStoreUser(storeUser);
                    sharedData.setStorePass(storePass);
                    sharedData.setPayPalClientID(payPalClientID);
                    sharedData.setBonusText(bonusText);
                    sharedData.setRateListUrl(rateListURL);
                    sharedData.setPayPalEnabled(payPalEnabled);
                    sharedData.setTermUrl(TermURL);
                    sharedData.setPrivacyUrl(privacyUrl);
                    sharedData.setWpnumber(supportNumber);
                    sharedData.setEnabledSsl(enabledSslCommerz);
                    sharedData.setAddRewardURL(addRewardUrl);
                    sharedData.setReferActivateURL(referActivateUrl);
                    sharedData.setAddLotteryRewardURL(addLotteryRewardUrl);
                    sharedData.setAddWatchVideoRewardURL(addWatchVideoRewardUrl);
                    sharedData.save();

                    // From here the flow matches the path init takes when a config URL is already
                    // stored.
                    loadDataFromControlApi();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Something wrong with google.", Toast.LENGTH_SHORT).show();
            }
        }).addOnFailureListener(e -> {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Somethings wrong with google.", Toast.LENGTH_SHORT).show();
        });
    }

    private void goToEmailActivity() {
        Intent intent = new Intent(SplashActivity.this, EmailActivity.class);
        // CLEAR_TOP plus finish() keeps the splash out of the back stack. The transition override
        // comes after both so the slide animation replaces the default one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    private void goToMainPage() {
        Intent intent = new Intent(SplashActivity.this, MainViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    private void goToRegisterPage() {
        Intent intent = new Intent(SplashActivity.this, RegisterActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    /**
     * An empty stored config URL means Firestore has not yet given a usable config. Otherwise the
     * stored URLs are reused, and the control call is posted 500 ms later on a Handler tied to the
     * calling thread's looper.
     */
    private void init() {
        SharedData sharedData = new SharedData(this);
        if (sharedData.getConfigUrl().isEmpty()) getConfigFromFireStore();
        else new Handler().postDelayed(this::loadDataFromControlApi, 500);
    }

    /**
     * Sends a GET to the stored control URL through the app-wide request queue. None of the
     * failure paths navigate: a non-success result shows the server message, a missing key or bad
     * JSON shows the parse-error toast, and a network error hides the shared progress dialog and
     * toasts.
     */
    private void loadDataFromControlApi() {
        SharedData sharedData = new SharedData(getApplicationContext());
        String controlUrl = sharedData.getControlUrl();

        StringRequest gatewayRequest = new StringRequest(Request.Method.GET, controlUrl, response -> {
            Log.e("controlResponse : ", response);
            try {
                JSONObject respObject = new JSONObject(response);
                String result = respObject.getString("result");
                String message = respObject.getString("message");
                if (result.equalsIgnoreCase("Success")) {
                    JSONObject dataObject = respObject.getJSONObject("data");

                    int isActiveDailyReward = dataObject.getInt("is_active_daily_reward");
                    int isActiveSpinning = dataObject.getInt("is_active_spinning");
                    int isActiveWatchAd = dataObject.getInt("is_active_watch_ad");
                    // The two intervals are not stored in this batch; they go through the check
                    // methods below, which apply the 900-second floor.
                    int spinningIntervalInSec = dataObject.getInt("spinning_interval_in_sec");
                    int watchVdoIntervalInSec = dataObject.getInt("watch_vdo_interval_in_sec");
                    int isActiveReferralBonus = dataObject.getInt("is_active_referral_bonus");
                    int dailyLoginConsecutiveNoOfDays = dataObject.getInt("daily_login_consecutive_no_of_days");

                    String watchVdoBonus = dataObject.getString("watch_vdo_bonus");
                    String refInviteeBonus = dataObject.getString("ref_invitee_bonus");
                    String refInvitorBonus = dataObject.getString("ref_invitor_bonus");
                    String dailyLoginStartBonus = dataObject.getString("daily_login_start_bonus");
                    String afterConsecutivePeriodBonus = dataObject.getString("after_consecutive_period_bonus");

                    sharedData.setIsActiveDailyReward(isActiveDailyReward);
                    sharedData.setIsActiveSpinning(isActiveSpinning);
                    sharedData.setIsActiveWatchAd(isActiveWatchAd);
                    sharedData.setIsActiveReferralBonus(isActiveReferralBonus);
                    sharedData.setDailyLoginConsecutiveNoOfDays(dailyLoginConsecutiveNoOfDays);

                    sharedData.setWatchVdoBonus(watchVdoBonus);
                    sharedData.setRefInviteeBonus(refInviteeBonus);
                    sharedData.setRefInvitorBonus(refInvitorBonus);
                    sharedData.setDailyLoginStartBonus(dailyLoginStartBonus);
                    sharedData.setAfterConsecutivePeriodBonus(afterConsecutivePeriodBonus);

                    // optJSONObject returns null for a missing or non-object value, so these two
                    // keys are optional and only yield empty lists. The getInt/getString keys
                    // above throw into the catch instead.
                    JSONObject dailyLoginJsonObject = dataObject.optJSONObject("daily_login_bonus");
                    JSONObject spinningRewardedJsonObject = dataObject.optJSONObject("spinning_rewarded_value");

                    ArrayList<String> dailyRewardList = new ArrayList<>();
                    ArrayList<String> spinningRewardList = new ArrayList<>();

                    if (dailyLoginJsonObject != null) {
                        // Keys are read as "1" up to length. Example: keys "1".."7" give length
                        // 7, and the list gets the values of "1".."7". A missing key in that range
                        // throws and ends in the parse-error toast.
                        for (int index = 1; index <= dailyLoginJsonObject.length(); index++) {
                            dailyRewardList.add(dailyLoginJsonObject.get(String.valueOf(index)).toString());
                        }
                    }

                    sharedData.setDailyBonusList(dailyRewardList);

                    if (spinningRewardedJsonObject != null) {
                        // The spin list takes the object's key names, not its values. names()
                        // returns null for an empty object, hence the check.
                        JSONArray nameArray = spinningRewardedJsonObject.names();
                        if (nameArray != null) {
                            for (int index = 0; index < nameArray.length(); index++) {
                                spinningRewardList.add(nameArray.get(index).toString());
                            }
                        }
                    }
                    sharedData.setSpinRewardList(spinningRewardList);
                    sharedData.save();

                    // Intervals are updated only for features whose active flag is 1; an inactive
                    // feature keeps whatever interval was stored before.
                    if (isActiveSpinning == 1) checkSchedulersForLottery(spinningIntervalInSec);
                    if (isActiveWatchAd == 1) checkSchedulersForWatchAds(watchVdoIntervalInSec);

                    // Routing happens only here, after the saved batch, so checkUserStatus reads
                    // the active flags just stored.
                    checkUserStatus();
                } else {
                    MyApplication.getInstance().showToast(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                MyApplication.getInstance().showToast("Parse Error, Contact Admin");
            }
        }, error -> {
            // Network or HTTP failure: hides any shared progress dialog and toasts, and the splash
            // stays on screen.
            MyApplication.getInstance().hideProgressDialog();
            MyApplication.getInstance().showToast("Please Check Your Internet");
        });
        MyApplication.getInstance().addToRequestQueue(gatewayRequest);
    }

    void goToTosPage() {
        // Unlike the other navigation methods, no CLEAR_TOP flag is set; finish() still removes
        // the splash.
        Intent intent = new Intent(SplashActivity.this, TOSActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        TextView versionText = findViewById(R.id.tv_version);
        // Failures setting the version text or font are only logged, so init always runs.
        try {
            versionText.setText("Version " + BuildConfig.VERSION_NAME);
            versionText.setTypeface(ResourcesCompat.getFont(this, R.font.poppins_medium));
        } catch (Exception e) {
            e.printStackTrace();
        }

        init();
    }
}
