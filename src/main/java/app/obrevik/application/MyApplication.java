/*
 * Application singleton, set in onCreate, holding the ad objects, a lazily built Volley queue and
 * the dialogs it tracks. The daily reward runs in this order: showDailyRewardAdDialog shows a
 * message and loads an interstitial. When the ad closes or fails to load, dailyRewardAPICall posts
 * the encoded number and transaction id and shows the reply in a new dialog. Reward timeouts are
 * unique WorkManager jobs named after the reward, so scheduling one again restarts its delay. The
 * daily login job is periodic and is kept across starts.
 */
package app.obrevik.application;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import app.obrevik.call.BuildConfig;
import app.obrevik.call.R;
import app.obrevik.db.SharedData;
import app.obrevik.utils.DailyLoginTimeout;
import app.obrevik.utils.Encryption;
import app.obrevik.utils.RewardTimeout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The application: shared request queue, dialogs, ads, notifications, the server's value encoding
 * and the reward timers, which WorkManager runs (the app initialises WorkManager itself).
 */
public class MyApplication extends Application implements Configuration.Provider {
    /**
     * Used by sendNotification and by CallService's notification. It must match the channel
     * created in onCreate on API 26 and later.
     */
    public static final String CHANNEL_ID = "obrevik";
    private static final String DAILY_LOGIN = "daily_login_timeout";
    /**
     * Set in onCreate; getInstance returns null before that.
     */
    private static MyApplication instance;

    /** The remote config document. */
    public DocumentReference ref;
    /** Key of the XOR encoding shared with the server. */
    public String ssps = "obrevik-call-2020";
    /**
     * Sent unencoded as the "customer" parameter of the reward post.
     */
    public String customer = "obrevik";
    public String i_billing_plan = "1";
    public String customAppID = BuildConfig.APPLICATION_ID;
    public AdRequest adRequest;
    public InterstitialAd mInterstitialAd;
    public RewardedAd mRewardedVideoAd;

    private RequestQueue requestQueue;
    private ProgressDialog progressDialog;
    private Dialog adDialog, dailyDialog;

    public static synchronized MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so code reached from the rest of onCreate can already use getInstance.
        instance = this;
        ref = FirebaseFirestore.getInstance().document("config/app");
        adRequest = new AdRequest.Builder().build();
        mInterstitialAd = new InterstitialAd(this);
        mRewardedVideoAd = new RewardedAd(this, getString(R.string.ad_mob_reward_id));
        // Notification channels exist only from API 26. On earlier versions NotificationCompat
        // ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        // KEEP leaves an already scheduled daily job in place, so each app start does not restart
        // its one-day period.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork(DAILY_LOGIN, ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(DailyLoginTimeout.class, 1, TimeUnit.DAYS).build());
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        // Default settings, handed to WorkManager when it initialises on demand through this
        // provider.
        return new Configuration.Builder().build();
    }

    public <T> void addToRequestQueue(Request<T> request) {
        // The queue and its disk cache in the "volley" cache folder are only created the first
        // time a request is sent.
        if (requestQueue == null) {
            requestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
            requestQueue.start();
        }
        requestQueue.add(request);
    }

    public void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    public void showProgressDialog(Context context, String message) {
        // Any earlier progress dialog is closed first, so at most one is tracked and none is left
        // showing without a reference.
        hideProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void hideProgressDialog() {
        progressDialog = dismiss(progressDialog);
    }

    public void hideAdDialog() {
        adDialog = dismiss(adDialog);
    }

    public void hideDailyDialog() {
        dailyDialog = dismiss(dailyDialog);
    }

    /**
     * Always returns null, so callers can dismiss a dialog and clear its field in one assignment,
     * e.g. progressDialog = dismiss(progressDialog).
     */
    private static <D extends Dialog> D dismiss(D dialog) {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        return null;
    }

    /** A dialog with the watch_ads_layout message; its close button dismisses it. */
    private Dialog messageDialog(Activity activity, String message) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout's own shape show. requireNonNull throws
        // at once if the dialog has no window.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable, so back and outside taps do nothing and only ll_close closes it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.watch_ads_layout);
        ((TextView) dialog.findViewById(R.id.tvMessage)).setText(message);
        // Dismissing here leaves the field that holds the dialog still set. A later hide call
        // finds isShowing false and only clears the field.
        dialog.findViewById(R.id.ll_close).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
        return dialog;
    }

    /** Shows the message while an interstitial ad plays; when it closes the daily reward is claimed. */
    public void showDailyRewardAdDialog(Activity activity, String message) {
        hideAdDialog();
        adDialog = messageDialog(activity, message);
        // mInterstitialAd is shared, so each call replaces the listener. Both a closed ad and a
        // failed load go on to claim the reward.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mInterstitialAd.show();
            }

            @Override
            public void onAdClosed() {
                hideAdDialog();
                dailyRewardAPICall(activity);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                hideAdDialog();
                dailyRewardAPICall(activity);
            }
        });
        // The listener is set before loading, so onAdLoaded cannot be missed.
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Posts the daily login reward claim with the daily transaction id. A reply with "data", or
     * "Time out" for an id already used, clears the daily timeout flag; the message is shown.
     */
    public void dailyRewardAPICall(Activity activity) {
        // The success and error callbacks both hide this dialog.
        showProgressDialog(activity, "Claiming reward...");
        SharedData data = new SharedData(getApplicationContext());
        StringRequest request = new StringRequest(Request.Method.POST, data.getAddRewardURL(), response -> {
            hideProgressDialog();
            try {
                JSONObject jsonObject = new JSONObject(response);
                String message = jsonObject.getString("message");
                // A "data" object in the reply is what marks the reward as granted.
                boolean rewarded = jsonObject.optJSONObject("data") != null;
                if (rewarded) sendNotification(message);
                // For example, a reply with message "Time out" and no "data" sends no notification
                // but still clears the flag. Any other message without "data" leaves the flag set.
                if (rewarded || message.equalsIgnoreCase("Time out")) {
                    data.setShouldDailyLoginTimeout(false);
                    data.save();
                }
                // The result replaces any earlier daily dialog.
                hideDailyDialog();
                dailyDialog = messageDialog(activity, message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> hideProgressDialog()) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // Matches the form encoding Volley uses for the getParams body.
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The number and the transaction id are encoded; customer is sent as it is.
                params.put("username", encodeStringToEncrypted(data.getNumber()));
                params.put("customer", customer);
                params.put("tnx_id", encodeStringToEncrypted(data.getDailyLoginTransactionsID()));
                return params;
            }
        };
        addToRequestQueue(request);
    }

    /** XOR with ssps, then Base64: the form in which the server takes account values. */
    public String encodeStringToEncrypted(String value) {
        String encrypted = Encryption.EncryptOrDecrypt(value, ssps);
        // NO_WRAP keeps the Base64 text on one line, so no line breaks end up in a form value.
        return Base64.encodeToString(encrypted.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public String decodeStringFromEncrypted(String value) {
        // Reverses encodeStringToEncrypted: Base64-decode first, then the same EncryptOrDecrypt
        // call with ssps.
        String encrypted = new String(Base64.decode(value, Base64.DEFAULT), StandardCharsets.UTF_8);
        return Encryption.EncryptOrDecrypt(encrypted, ssps);
    }

    /** Stable for this device and number. */
    public String uniqueDeviceId(String phoneNumber) {
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // nameUUIDFromBytes gives a name-based UUID, so the same ANDROID_ID and number always give
        // the same id.
        return UUID.nameUUIDFromBytes((androidId + phoneNumber).getBytes(StandardCharsets.UTF_8)).toString();
    }

    /** The number followed by the current time in milliseconds. */
    public String generateRandomTransactionsID(String number) {
        // For example, number "123" at time 1000 ms gives "1231000". Two ids differ only if the
        // calls are at least a millisecond apart.
        return number + System.currentTimeMillis();
    }

    public void sendNotification(String message) {
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.icons_dollar)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .build();
        // The notification id is the current time cut to an int, so each new notification usually
        // gets its own id rather than replacing the last one.
        getSystemService(NotificationManager.class).notify((int) System.currentTimeMillis(), notification);
    }

    /**
     * The input data carries the reward name, so RewardTimeout can tell which timer fired.
     */
    private void scheduleTimeout(String reward, int seconds) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(RewardTimeout.class)
                .setInitialDelay(seconds, TimeUnit.SECONDS)
                .setInputData(new Data.Builder().putString(RewardTimeout.REWARD, reward).build())
                .build();
        // The unique work name is the reward itself. REPLACE cancels a pending job of the same
        // name, so only the latest delay counts.
        WorkManager.getInstance(this).enqueueUniqueWork(reward, ExistingWorkPolicy.REPLACE, request);
    }

    public void scheduleOneTimeLottery(int seconds) {
        scheduleTimeout(RewardTimeout.LOTTERY, seconds);
    }

    public void scheduleOneTimeWatchAd(int seconds) {
        scheduleTimeout(RewardTimeout.WATCH_AD, seconds);
    }

    public void cancelOneTimeLottery() {
        WorkManager.getInstance(this).cancelUniqueWork(RewardTimeout.LOTTERY);
    }

    public void cancelOneTimeWatchAd() {
        WorkManager.getInstance(this).cancelUniqueWork(RewardTimeout.WATCH_AD);
    }

    public void cancelLotteryTimeout() {
        // The same as cancelOneTimeLottery; both names cancel the one unique job.
        cancelOneTimeLottery();
    }

    public void cancelWatchAdTimeout() {
        cancelOneTimeWatchAd();
    }

    public void cancelDailyLoginTimeout() {
        // Cancels the periodic job enqueued in onCreate. The next onCreate enqueues it again,
        // because KEEP then finds nothing to keep.
        WorkManager.getInstance(this).cancelUniqueWork(DAILY_LOGIN);
    }
}
