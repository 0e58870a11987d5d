/* Stand-in for Google Mobile Ads (not served here, not rebuilt): every load succeeds, and show() opens, rewards and closes. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private AdListener listener = new AdListener() {
    };

    public InterstitialAd(Context context) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Loads on the next turn of the main loop, so a listener set just after the call hears it. */
    public void loadAd(AdRequest request) {
        main.post(() -> listener.onAdLoaded());
    }

    public void show() {
        main.post(() -> {
            listener.onAdOpened();
            listener.onAdClosed();
        });
    }
}
