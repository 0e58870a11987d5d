/* Stand-in for Google Mobile Ads (not served here, not rebuilt): every load succeeds, and show() opens, rewards and closes. */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean loaded;

    public RewardedAd(Context context, String adUnitId) {
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        main.post(() -> {
            loaded = true;
            callback.onRewardedAdLoaded();
        });
    }

    /** Plays to the end: opened, one reward, closed; the ad is then used up. */
    public void show(Activity activity, RewardedAdCallback callback) {
        loaded = false;
        main.post(() -> {
            callback.onRewardedAdOpened();
            callback.onUserEarnedReward(() -> 1);
            callback.onRewardedAdClosed();
        });
    }
}
