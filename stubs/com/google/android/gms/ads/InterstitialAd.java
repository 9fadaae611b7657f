// Stand-in for Google's mobile ads SDK: no ad is ever served here.
package com.google.android.gms.ads;

import android.content.Context;

/** A full-screen ad that never loads: every load fails with a no-fill error. */
public class InterstitialAd {
    private AdListener listener;

    public InterstitialAd(Context context) {}

    public void setAdUnitId(String adUnitId) {}

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Reports a no-fill failure to the listener at once. */
    public void loadAd(AdRequest request) {
        if (listener != null) {
            listener.onAdFailedToLoad(3); // 3: no ad to fill the request
        }
    }

    /** Always false: nothing is ever loaded. */
    public boolean isLoaded() {
        return false;
    }

    /** Does nothing, since nothing is loaded. */
    public void show() {}
}
