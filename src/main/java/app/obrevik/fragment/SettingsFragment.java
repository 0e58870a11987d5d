/*
 * Runs the account screen: the user's number and balance, four reward tiles (watch ads, lottery,
 * daily login, refer a friend), and a list of settings rows that each open another screen. The
 * fragment registers with ZemProfile as balance listener in onResume and clears that in onDestroy.
 * Each balance notification reformats the balance and decides which reward tiles show. When the
 * balance is below 1, it also preloads a rewarded ad and starts a repeating poller that can reveal
 * tiles later. Watching an ad first uses the application's shared rewarded ad and then an ad owned
 * by this fragment; a completed view posts a reward claim to the server.
 */
package app.obrevik.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.obrevik.activity.AboutActivity;
import app.obrevik.activity.AccountActivity;
import app.obrevik.activity.ClaimRewardActivity;
import app.obrevik.activity.ContactSupportActivity;
import app.obrevik.activity.FundTransferActivity;
import app.obrevik.activity.LotteryActivity;
import app.obrevik.activity.MainViewActivity;
import app.obrevik.activity.RateActivity;
import app.obrevik.activity.ReferFriendActivity;
import app.obrevik.activity.SSLActivity;
import app.obrevik.activity.SplashActivity;
import app.obrevik.activity.VoucherPaymentActivity;
import app.obrevik.adapter.SettingsAdapter;
import app.obrevik.application.MyApplication;
import app.obrevik.call.R;
import app.obrevik.db.SharedData;
import app.obrevik.engine.ZemProfile;
import app.obrevik.model.SettingsModel;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.firebase.auth.FirebaseAuth;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsFragment extends Fragment implements SettingsAdapter.OnItemClickListener, ZemProfile.BalanceListener {
    private RecyclerView rvSettings;
    private TextView tvUserName, tvUserNumber, tvUserBalance, tvAddCredit;
    private ImageView imgUserIcon;
    private RelativeLayout ll_watch_ads,ll_lottery,ll_daily_login,ll_refer_friend;
    /**
     * Created in onAttach from the host activity; onCreateView reads the SIP user from it, so
     * attach must come first, which the fragment lifecycle provides.
     */
    private SharedData zem;
    /**
     * Starts empty and is replaced in onCreateView by getStaticSettingsData; the adapter gets this
     * list, so its row titles are the keys onItemClick switches on.
     */
    private ArrayList<SettingsModel> settingsList  = new ArrayList<>();
    private SettingsAdapter adapter;
    /**
     * Both stay null until the first balance below 1 reaches checkLotteryTimeout; onDestroy uses
     * the handler to stop the poller.
     */
    private Handler timeoutHandler;
    private Runnable timeoutRunnable;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        zem = new SharedData(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View settingsLayout = inflater.inflate(R.layout.fragment_settings, container, false);

        rvSettings = settingsLayout.findViewById(R.id.rvSettings);
        tvUserName = settingsLayout.findViewById(R.id.tvUserName);
        tvUserNumber = settingsLayout.findViewById(R.id.tvUserNumber);
        tvUserBalance = settingsLayout.findViewById(R.id.tvUserBalance);
        tvAddCredit = settingsLayout.findViewById(R.id.tvAddCredit);
        imgUserIcon = settingsLayout.findViewById(R.id.imgUserIcon);
        ll_watch_ads = settingsLayout.findViewById(R.id.ll_watch_ads);
        ll_lottery = settingsLayout.findViewById(R.id.ll_lottery);
        ll_daily_login = settingsLayout.findViewById(R.id.ll_daily_login);
        ll_refer_friend = settingsLayout.findViewById(R.id.ll_refer_friend);
        // Makes the shown number start with a plus: "123" becomes "+123", while "+123" is shown
        // unchanged. startsWith throws if getSipUser returns null.
        if (zem.getSipUser().startsWith("+")){
            tvUserNumber.setText(zem.getSipUser());
        } else {
            tvUserNumber.setText("+" + zem.getSipUser());
        }

        // Built once per view creation, so a change to the refer-used flag only shows up when the
        // view is recreated.
        settingsList = getStaticSettingsData();
        adapter = new SettingsAdapter(getActivity(), settingsList , this);
        rvSettings.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvSettings.setHasFixedSize(true);
        rvSettings.setClipToPadding(true);
        rvSettings.setAdapter(adapter);

        // The tile and header listeners below only forward to methods further down; the name, the
        // number and the icon all open the account screen.
        tvAddCredit.setOnClickListener(v -> {
            goToAddMoney();
        });

        ll_daily_login.setOnClickListener(v -> {
            dailyLogin();
        });
        ll_lottery.setOnClickListener(v -> {
            lottery();
        });
        ll_refer_friend.setOnClickListener(v -> {
            referFriend();
        });

        ll_watch_ads.setOnClickListener(v -> {
            watchAds();
        });

        tvUserName.setOnClickListener(v -> {
            goToAccount();
        });

        tvUserNumber.setOnClickListener(v -> {
            goToAccount();
        });

        imgUserIcon.setOnClickListener(v -> {
            goToAccount();
        });

        ((MainViewActivity)Objects.requireNonNull(getActivity())).showOnlineStatus(false);
        return settingsLayout;
    }

    /**
     * Turns the profile's balance text into a number, shows it and passes it on to
     * updateUIWithBalance. Any exception, such as a missing balance or text that is not a number
     * after "USD" is removed, is printed and leaves the shown balance and tiles as they were.
     */
    private void checkBalance() {
        try {
            // Only the "USD" token is removed; Float.parseFloat ignores the surrounding
            // whitespace, so "0.5 USD" parses as 0.5.
            float balance = Float.parseFloat(ZemProfile.getInstance().getBalance().replace("USD", ""));
            Log.e("balance", "" + balance);

            // Always five decimals with DecimalFormat's default half-even rounding: 0.5 shows as
            // "$ 0.50000" and 1.234567 as "$ 1.23457".
            DecimalFormat decim = new DecimalFormat("0.00000");
            String amountString = "$ " + decim.format(balance);
            tvUserBalance.setText(amountString);

            updateUIWithBalance(balance);
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Delay in milliseconds between runs of the tile poller; it is read on each reschedule, so a
     * new value applies from the next run.
     */
    public long HANDLER_INTERVAL = 5000;
    /**
     * Called on every balance update below 1. Each call removes the previous poller, then creates
     * a new Handler and Runnable and stores them in the fields. onDestroy clears the stored ones.
     */
    private void checkLotteryTimeout() {
        // Immediate pass: each of the two tiles is shown only when its timeout flag and its active
        // flag are both set, and hidden otherwise.
        SharedData data = new SharedData(getActivity().getApplicationContext());
        if (data.shouldLotteryTimeout() && data.getIsActiveSpinning() == 1){
            ll_lottery.setVisibility(View.VISIBLE);
        }else {
            ll_lottery.setVisibility(View.GONE);
        }
        if (data.shouldWatchAdTimeout() && data.getIsActiveWatchAd() == 1){
            ll_watch_ads.setVisibility(View.VISIBLE);
        }else {
            ll_watch_ads.setVisibility(View.GONE);
        }
        // Drops the previous poller's pending runs, so repeated balance updates keep a single
        // runnable chain instead of stacking several.
        if (timeoutHandler != null) timeoutHandler.removeCallbacksAndMessages(null);
        // The no-argument Handler binds to the calling thread's Looper, so the runs happen on the
        // thread that delivered the balance update.
        timeoutHandler = new Handler();
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // The poller only reveals tiles and never hides them. Hiding happens in
                // watchVideoRewardAPICall or for a balance of 1 or more, and a hidden watch-ad
                // tile comes back on the next run once its timeout flag is set again.
                if (data.shouldLotteryTimeout() && data.getIsActiveSpinning() == 1){
                    ll_lottery.setVisibility(View.VISIBLE);
                }
                if (data.shouldWatchAdTimeout() && data.getIsActiveWatchAd() == 1){
                    ll_watch_ads.setVisibility(View.VISIBLE);
                }
                // Reposts itself, so it repeats every HANDLER_INTERVAL until
                // removeCallbacksAndMessages runs, either in the next checkLotteryTimeout or in
                // onDestroy.
                timeoutHandler.postDelayed(this, HANDLER_INTERVAL);
            }
        };
        // Start repeating execution
        timeoutHandler.post(timeoutRunnable);
    }

    /**
     * Builds the row list. "Claim Rewards" comes first and appears only while the refer-used flag
     * is false; the other six rows are always present, in this order.
     */
    private ArrayList<SettingsModel> getStaticSettingsData() {
        ArrayList<SettingsModel> settings = new ArrayList<>();
        SharedData data = new SharedData(Objects.requireNonNull(getActivity()).getApplicationContext());
        if (!data.isReferUsed()){
            settings.add(new SettingsModel("Claim Rewards", R.drawable.ic_claim_reward));
        }
        settings.add(new SettingsModel("Balance Transfer", R.drawable.ic_balance_transfer));
        settings.add(new SettingsModel("Check Rate", R.drawable.ic_check_rate));
        settings.add(new SettingsModel("Voucher Recharge",R.drawable.ic_recharge));
        settings.add(new SettingsModel("About us", R.drawable.ic_about_us));
        settings.add(new SettingsModel("Contact Support", R.drawable.ic_contact_support));
        settings.add(new SettingsModel("Logout",R.drawable.ic_logout));
        return settings;
    }

    /**
     * Dispatches on the exact row title, so every case must match getStaticSettingsData character
     * for character. An unknown title does nothing, and a null title throws from the string
     * switch.
     */
    @Override
    public void onItemClick(SettingsModel model) {
        String title = model.getTitle();
        switch (title){
            case "Balance Transfer":
                goToFundTransfer();
                break;
            case "Check Rate":
                goToCheckRates();
                break;
            case "About us":
                goToAboutUs();
                break;
            case "Claim Rewards":
                claimReward();
                break;
            case "Contact Support":
                gotoContactSupport();
                break;
            case "Voucher Recharge":
                goToVoucherPayment();
                break;
            case "Logout":
                logout();
                break;
        }
    }

    /**
     * Opens the target with FLAG_ACTIVITY_CLEAR_TOP, finishes the host activity, and only then
     * sets the slide animation for the transition; the goTo methods below follow the same pattern.
     */
    private void gotoContactSupport() {
        Intent intent = new Intent(getActivity(), ContactSupportActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // requireNonNull throws if the fragment is detached; the next line calls getActivity again
        // without a check.
        Objects.requireNonNull(getActivity()).finish();
        getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    public void goToFundTransfer() {
        Intent intent = new Intent(getActivity(), FundTransferActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        Objects.requireNonNull(getActivity()).finish();
        getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    public void goToVoucherPayment() {
        Intent intent = new Intent(getActivity(), VoucherPaymentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        Objects.requireNonNull(getActivity()).finish();
        getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    public void goToAboutUs() {
        Intent intent = new Intent(getActivity(), AboutActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        Objects.requireNonNull(getActivity()).finish();
        getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    /**
     * The first tap sets and saves the daily-rewarded flag before offering the ad dialog; once the
     * flag is set, later taps call the daily reward API directly. Nothing in this fragment clears
     * the flag.
     */
    public void dailyLogin() {
        SharedData data = new SharedData(getActivity());
        if (!data.isDailyRewarded()) {
            data.setDailyRewarded(true);
            data.save();
            MyApplication.getInstance().showDailyRewardAdDialog(getActivity(),"Watch Ads to claim daily free bonus!");
        } else {
            MyApplication.getInstance().dailyRewardAPICall(getActivity());
        }
    }

    /**
     * Unlike the goTo methods, this one and the two below start their screen without intent flags.
     */
    public void lottery() {
        startActivity(new Intent(getActivity(), LotteryActivity.class));
        Objects.requireNonNull(getActivity()).finish();
        getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }
    public void claimReward() {
        startActivity(new Intent(getActivity(), ClaimRewardActivity.class));
        Objects.requireNonNull(getActivity()).finish();
        getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    public void referFriend() {
        startActivity(new Intent(getActivity(), ReferFriendActivity.class));
        Objects.requireNonNull(getActivity()).finish();
        getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    public void goToCheckRates() {
        Intent intent = new Intent(getActivity(), RateActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Tells the rate screen that it was opened from settings.
        intent.putExtra("PageName", "settings");
        startActivity(intent);
        Objects.requireNonNull(getActivity()).finish();
        getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    /**
     * Picks the ad source: the application's shared rewarded ad while isFirstAdAttempt is true,
     * and the fragment's own ad after that.
     */
    public void watchAds() {
        if(isFirstAdAttempt){
            showRewardedVideo();
        }else{
            showRewardedCancelVideo();
        }
    }
    /**
     * Kept per fragment instance and only ever set to false, once the shared ad has closed or
     * failed to show. From then on updateUIWithBalance stops preloading the shared ad and every
     * later tap uses the fragment's ad.
     */
    boolean isFirstAdAttempt = true;
    /**
     * Set true only in onUserEarnedReward and reset to false by the load callbacks and before each
     * showing of this fragment's own ad. It is read when an ad closes to decide whether to claim.
     */
    private boolean userEarnedReward = false;

    /**
     * A balance under 1 turns reward features on: for 0.75, the watch-ad, lottery and daily tiles
     * whose active flag equals 1 are shown, the shared ad is preloaded and the poller starts. For
     * 1.0 or more, those three tiles are hidden.
     */
    private void updateUIWithBalance(float balance) {
        SharedData data = new SharedData(getActivity());
        // This branch only makes tiles visible. checkLotteryTimeout then sets the watch-ad and
        // lottery tiles again, so those two stay visible only if their timeout flags are also set.
        if (balance<1){
            if (data.getIsActiveWatchAd() == 1) {
                ll_watch_ads.setVisibility(View.VISIBLE);
            }
            if (data.getIsActiveSpinning() == 1) {
                ll_lottery.setVisibility(View.VISIBLE);
            }
            if (data.getIsActiveDailyReward() == 1) {
                ll_daily_login.setVisibility(View.VISIBLE);
            }
            if (isFirstAdAttempt) {
                loadRewardedAd();
            }
            checkLotteryTimeout();
        }else{
            ll_watch_ads.setVisibility(View.GONE);
            ll_lottery.setVisibility(View.GONE);
            ll_daily_login.setVisibility(View.GONE);
        }
        // The refer tile depends only on its active flag, not on the balance.
        if (data.getIsActiveReferralBonus() == 1) {
            ll_refer_friend.setVisibility(View.VISIBLE);
        }else{
            ll_refer_friend.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the application-wide ad only when the request and the ad object exist, the ad is not
     * already loaded, and the watch-ad timeout flag is set; otherwise it does nothing.
     */
    private void loadRewardedAd() {
        if (MyApplication.getInstance().adRequest != null && MyApplication.getInstance().mRewardedVideoAd != null && !MyApplication.getInstance().mRewardedVideoAd.isLoaded()) {
            SharedData data = new SharedData(Objects.requireNonNull(getActivity()).getApplicationContext());
            if (data.shouldWatchAdTimeout()) {
                MyApplication.getInstance().mRewardedVideoAd.loadAd(MyApplication.getInstance().adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onRewardedAdLoaded() {
                        Log.e("reward ad", "loaded");
                        userEarnedReward = false;
                    }

                    @Override
                    public void onRewardedAdFailedToLoad(LoadAdError loadAdError) {
                        Log.e("reward ad", "failed");
                        userEarnedReward = false;
                    }
                });
            }
        }
    }

    /**
     * The fragment's own rewarded ad; each load method below replaces it with a new instance built
     * from the reward ad unit string.
     */
    RewardedAd rewardedCancelAd;
    /**
     * Preloads a new fragment ad for a later tap, under the same request and timeout checks as
     * loadRewardedAd, without showing it.
     */
    private void loadRewardedCancelAds() {
        rewardedCancelAd = new RewardedAd(getActivity(), getString(R.string.ad_mob_reward_id));
        if (MyApplication.getInstance().adRequest != null && !rewardedCancelAd.isLoaded()) {
            SharedData data = new SharedData(getActivity().getApplicationContext());
            if (data.shouldWatchAdTimeout()) {
                rewardedCancelAd.loadAd(MyApplication.getInstance().adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onRewardedAdLoaded() {
                        Log.e("reward_cancel", "loaded");
                        userEarnedReward = false;
                    }

                    @Override
                    public void onRewardedAdFailedToLoad(LoadAdError loadAdError) {
                        Log.e("reward_cancel", "failed");
                        userEarnedReward = false;
                    }
                });
            }
        }
    }

    /**
     * Same as loadRewardedCancelAds, but it shows the ad as soon as it loads. A tap with nothing
     * loaded therefore still ends in an ad if loading succeeds; if loading fails, the user sees
     * nothing.
     */
    private void loadRewardedCancelAdsAtFirst() {
        rewardedCancelAd = new RewardedAd(getActivity(), getString(R.string.ad_mob_reward_id));
        if (MyApplication.getInstance().adRequest != null && !rewardedCancelAd.isLoaded()) {
            SharedData data = new SharedData(getActivity());
            if (data.shouldWatchAdTimeout()) {
                rewardedCancelAd.loadAd(MyApplication.getInstance().adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onRewardedAdLoaded() {
                        Log.e("reward_cancel 1", "loaded");
                        userEarnedReward = false;
                        showRewardedCancelVideo();
                    }

                    @Override
                    public void onRewardedAdFailedToLoad(LoadAdError loadAdError) {
                        Log.e("reward_cancel 1", "failed");
                        userEarnedReward = false;
                    }
                });
            }
        }
    }

    private void proceedAfterRewardAds() {
        watchVideoRewardAPICall();
    }

    /**
     * Shows the fragment's ad if it is loaded; otherwise it starts a load that shows the ad when
     * it arrives.
     */
    private void showRewardedCancelVideo() {
        if (rewardedCancelAd != null && rewardedCancelAd.isLoaded()) {
            RewardedAdCallback adCallback = new RewardedAdCallback() {
                @Override
                public void onRewardedAdOpened() {
                    // Ad opened.
                    Log.e("reward_cancel", "onRewardedAdOpened");
                    // Starts loading the next fragment ad as soon as this one opens, replacing the
                    // field so that a later tap finds an ad ready.
                    loadRewardedCancelAds();
                }

                @Override
                public void onRewardedAdClosed() {
                    // Ad closed.
                    Log.e("reward_cancel", "onRewardedAdClosed");
                    // The claim is made only if onUserEarnedReward set the flag after the reset
                    // that comes before show; closing early shows the hint toast instead.
                    if (userEarnedReward) {
                        proceedAfterRewardAds();
                    } else {
                        Toast.makeText(getActivity(), "Watch videos completely to get rewards!", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onUserEarnedReward(RewardItem reward) {
                    // User earned reward.
                    Log.e("reward_cancel", "onUserEarnedReward: " + reward.getAmount());
                    userEarnedReward = true;
                }

                @Override
                public void onRewardedAdFailedToShow(AdError adError) {
                    // Ad failed to display.
                    Log.e("reward ad", "onRewardedAdFailedToShow");
                    // Loads a replacement ad without telling the user anything.
                    loadRewardedCancelAds();
                }
            };
            // A reward from an earlier showing must not count for this one.
            userEarnedReward = false;
            rewardedCancelAd.show(getActivity(), adCallback);
        } else {
            loadRewardedCancelAdsAtFirst();
        }
    }

    /**
     * Shows the shared application ad if it is loaded, and otherwise goes straight to the
     * fragment's ad; its callbacks mirror those in showRewardedCancelVideo.
     */
    private void showRewardedVideo() {
        if (MyApplication.getInstance().mRewardedVideoAd.isLoaded()) {
            RewardedAdCallback adCallback = new RewardedAdCallback() {
                @Override
                public void onRewardedAdOpened() {
                    // Ad opened.
                    Log.e("reward ad", "onRewardedAdOpened");
                    // Even while the shared ad is on screen, the next ad is preloaded as a
                    // fragment ad, because later taps use that source.
                    loadRewardedCancelAds();
                }

                @Override
                public void onRewardedAdClosed() {
                    // Ad closed.
                    Log.e("reward ad", "onRewardedAdClosed");
                    // Set before the reward check, so every later tap uses the fragment's ad
                    // whether or not this view earned a reward.
                    isFirstAdAttempt = false;
                    if (userEarnedReward) {
                        proceedAfterRewardAds();
                    } else {
                        Toast.makeText(getActivity(), "Watch videos completely to get rewards!", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onUserEarnedReward(RewardItem reward) {
                    // User earned reward.
                    Log.e("reward ad", "onUserEarnedReward: " + reward.getAmount());
                    userEarnedReward = true;
                }

                @Override
                public void onRewardedAdFailedToShow(AdError adError) {
                    // Ad failed to display.
                    Log.e("reward ad", "onRewardedAdFailedToShow");
                    // A failure here also clears the reward flag and moves later taps to the
                    // fragment ad.
                    userEarnedReward = false;
                    isFirstAdAttempt = false;
                    loadRewardedCancelAds();
                }
            };
            MyApplication.getInstance().mRewardedVideoAd.show(getActivity(), adCallback);
        } else {
            showRewardedCancelVideo();
        }
    }

    /**
     * Claims the watch-video reward with a form POST to the URL stored in SharedData, and keeps a
     * progress dialog open until the response or the error arrives.
     */
    private void watchVideoRewardAPICall() {
        MyApplication.getInstance().showProgressDialog(getActivity(), "Claiming reward...");
        SharedData data = new SharedData(getActivity().getApplicationContext());
        String reqUrl = data.getAddWatchVideoRewardURL();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, reqUrl, response -> {
            MyApplication.getInstance().hideProgressDialog();
            try {
                JSONObject jsonObject = new JSONObject(response);
                // A missing "message" key or a body that is not JSON throws JSONException. That is
                // printed after the dialog is hidden, and no toast or flag change follows.
                String message = jsonObject.getString("message");
                JSONObject dataObj = jsonObject.optJSONObject("data");
                // A "data" object marks success: the watch-ad timeout flag is cleared, the tile is
                // hidden, and the one-time watch-ad job is cancelled and rescheduled with the
                // stored interval in seconds. Only whether "data" is present decides this, not the
                // message text.
                if (dataObj != null) {
                    if (dataObj.has("rewarded_amount")) {
                        double rewarded_amount = dataObj.getDouble("rewarded_amount");
                    }
                    MyApplication.getInstance().sendNotification(message);
                    data.setShouldWatchAdTimeout(false);
                    data.save();
                    ll_watch_ads.setVisibility(View.GONE);
                    MyApplication.getInstance().cancelOneTimeWatchAd();
                    MyApplication.getInstance().scheduleOneTimeWatchAd(data.getWatchAdIntervalInSec());
                } else {
                    // Without "data", only the message "Time out" (in any case) clears the flag
                    // and hides the tile, and no job is rescheduled; any other message leaves the
                    // state unchanged.
                    if (message.equalsIgnoreCase("Time out")) {
                        data.setShouldWatchAdTimeout(false);
                        data.save();
                        ll_watch_ads.setVisibility(View.GONE);
                    }
                }
                // Runs for both branches, so the user always sees the server's message text once
                // parsing succeeds.
                Toast.makeText(getActivity(), "" + message, Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            // Network or server errors only close the dialog; the flag and the tile stay as they
            // were.
            MyApplication.getInstance().hideProgressDialog();
        }) {
            // Declares the body as form-encoded; Volley builds that body from the map returned by
            // getParams.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The username and transaction id pass through the application's encoding before
                // sending; customer is sent as the application holds it.
                String uName = MyApplication.getInstance().encodeStringToEncrypted(data.getNumber());
                String tran_id = MyApplication.getInstance().encodeStringToEncrypted(data.getWatchAdTransactionsID());
                params.put("username", uName);
                params.put("customer", MyApplication.getInstance().customer);
                params.put("tnx_id", tran_id);
                return params;
            }
        };
        MyApplication.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * With SSL payment enabled, opens the SSL screen like the other goTo methods; otherwise shows
     * the WhatsApp number picker and keeps the host activity open.
     */
    public void goToAddMoney() {
        SharedData databaseHelper = new SharedData(getActivity());
        if (databaseHelper.isEnabledSsl()) {
            Intent intent = new Intent(getActivity(), SSLActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            Objects.requireNonNull(getActivity()).finish();
            getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        } else {
            gotoWhatsApp(databaseHelper);
        }
    }

    /**
     * Lists the configured support numbers in a dialog and opens a WhatsApp chat for the chosen
     * one.
     */
    public void gotoWhatsApp(SharedData databaseHelper) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle("Please select a support number");
        String wpNumbers = databaseHelper.getWpnumber();
        // Fall back to a default support number when none is configured
        if(wpNumbers.equals("")){
            wpNumbers = "+15550100000";
        }
        // The stored value is a comma-separated list: "a,b" gives two entries, and a value with no
        // comma gives one.
        final String[] phnNumber = wpNumbers.split(",");
        String[] name = new String[phnNumber.length];
        for (int i = 0; i < phnNumber.length; i++) {
            // Each label is the number plus a trailing space; the link is built from the entry in
            // phnNumber, not from the label.
            name[i] = phnNumber[i] + " ";
        }
        // item is the tapped index, and it indexes phnNumber because both arrays have the same
        // length and order.
        builder.setItems(name, (dialog, item) -> {
            dialog.dismiss();
            try {
                String url = "https://api.whatsapp.com/send?phone=" + phnNumber[item];
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        builder.create().show();
    }

    public void goToAccount() {
        Intent intent = new Intent(getActivity(), AccountActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        Objects.requireNonNull(getActivity()).finish();
        getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    /**
     * Signs out of Firebase, clears the account-created flag and the email, saves them, then
     * starts the splash screen and finishes the host activity.
     */
    public void logout() {
        // The transition is set before the new activity starts, unlike the navigation methods,
        // which set it after finish.
        Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
        SharedData databaseHelper = new SharedData(getActivity());
        FirebaseAuth.getInstance().signOut();
        databaseHelper.setAccountCreated(false);
        databaseHelper.setEmail("");
        databaseHelper.save();
        Intent intent = new Intent(getActivity(), SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        Objects.requireNonNull(getActivity()).finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // While registered, every profile balance change reaches notifyBalanceChange and so
        // checkBalance; this fragment clears the registration only in onDestroy, not in onPause.
        ZemProfile.getInstance().setBalanceListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ZemProfile.getInstance().setBalanceListener(null);
        // timeoutHandler is still null if no balance below 1 ever arrived, so the exception in
        // that case is caught; otherwise all pending poller runs are dropped.
        try {
            timeoutHandler.removeCallbacksAndMessages(null);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Entry point for balance updates from ZemProfile; each call redoes the whole balance display
     * and tile logic.
     */
    @Override
    public void notifyBalanceChange() {
        checkBalance();
    }
}
