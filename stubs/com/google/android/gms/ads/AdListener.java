// Stand-in for Google's mobile ads SDK: no ad is ever served here.
package com.google.android.gms.ads;

/** Receives ad lifecycle events; every method does nothing unless overridden. */
public abstract class AdListener {
    public void onAdLoaded() {}

    public void onAdFailedToLoad(int errorCode) {}

    public void onAdOpened() {}

    public void onAdClosed() {}

    public void onAdLeftApplication() {}
}
