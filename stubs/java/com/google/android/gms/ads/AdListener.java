// Stand-in for AdMob's AdListener (com.google.android.gms.ads.AdListener, part of Google Play
// services, which no registry serves).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
