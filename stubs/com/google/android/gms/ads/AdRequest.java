/* Stand-in for Google Mobile Ads (not served here, not rebuilt): every load succeeds, and show() opens, rewards and closes. */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
