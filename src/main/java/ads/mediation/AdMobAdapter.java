/*
 * Serves the AdMob banner and interstitial for AdConfig, reading the unit ids from AdConfig at
 * each call. The banner view is built once, hidden, and reused until destroy; loadBanner attaches
 * a listener that reports to the base class's notify methods. At most one InterstitialAd is held:
 * preloadInterstitial loads one without a listener, showInterstitialNow shows it only if it has
 * loaded, and showInterstitial loads and shows one when none is ready. InterstitialListener turns
 * the SDK's failed, opened and closed events into AdCallback calls.
 */
package ads.mediation;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Singleton adapter for an AdMob banner and one interstitial at a time (advertiser 1).
 */
public class AdMobAdapter extends BaseAdAdapter {

    private static AdMobAdapter instance;
    /**
     * Null until a preload or show request; each new load replaces it, so only the latest request
     * is held.
     */
    private InterstitialAd interstitial;

    public static AdMobAdapter getInstance() {
        if (instance == null) instance = new AdMobAdapter();
        return instance;
    }

    @Override
    public void loadBanner(final Activity activity) {
        // With no banner unit id, no AdView is built or loaded.
        if (TextUtils.isEmpty(AdConfig.getInstance().admobBannerUnitId))
            return;

        AdView adView = (AdView) getBannerView(activity);
        // Set on each load, replacing the previous listener on the same reused view.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                AppLog.info("Did loaded admob banner ad");
                notifyBannerLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                AppLog.error("Failed load admob banner ad with error code:" + errorCode);
                notifyBannerFailed(activity);
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public View getBannerView(Activity activity) {
        if (bannerView == null) {
            AdView adView = new AdView(activity);
            adView.setAdUnitId(AdConfig.getInstance().admobBannerUnitId);
            adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Starts GONE, so the banner takes no space until something makes it visible.
            adView.setVisibility(View.GONE);
            bannerView = adView;
        }
        return bannerView;
    }

    /**
     * Loads an interstitial and shows it as soon as it has loaded.
     */
    public void showInterstitial(Activity activity, final AdConfig.AdCallback callback) {
        if (TextUtils.isEmpty(AdConfig.getInstance().admobInterstitialUnitId)) {
            if (callback != null) callback.onAdFailed();
            return;
        }
        // An interstitial preloaded earlier is shown at once instead of loading another.
        if (isInterstitialReady()) {
            showInterstitialNow(activity, callback);
            return;
        }
        // A preload that hasn't finished loading isn't ready, so this new request replaces it.
        interstitial = new InterstitialAd(activity);
        interstitial.setAdUnitId(AdConfig.getInstance().admobInterstitialUnitId);
        interstitial.setAdListener(new InterstitialListener(callback) {
            @Override
            public void onAdLoaded() {
                // Shows as soon as loading finishes; a failed load goes to
                // InterstitialListener.onAdFailedToLoad instead.
                interstitial.show();
            }
        });
        interstitial.loadAd(new AdRequest.Builder().build());
    }

    public void preloadInterstitial(Activity activity) {
        if (TextUtils.isEmpty(AdConfig.getInstance().admobInterstitialUnitId) || isInterstitialReady()) {
            return;
        }
        interstitial = new InterstitialAd(activity);
        interstitial.setAdUnitId(AdConfig.getInstance().admobInterstitialUnitId);
        // No listener is set, so a failed preload is reported nowhere; the next show request
        // simply finds nothing ready.
        interstitial.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows only an interstitial that has already loaded; otherwise fails at once.
     */
    public void showInterstitialNow(Activity activity, AdConfig.AdCallback callback) {
        if (isInterstitialReady()) {
            // Replaces any earlier listener, so opened and closed reach this caller.
            interstitial.setAdListener(new InterstitialListener(callback));
            interstitial.show();
        } else if (callback != null) {
            callback.onAdFailed();
        }
    }

    public boolean isInterstitialReady() {
        return interstitial != null && interstitial.isLoaded();
    }

    public void destroy() {
        if (interstitial != null) {
            // Detaching the listener keeps a load still in progress from calling back into an old
            // callback after destroy.
            interstitial.setAdListener(null);
            interstitial = null;
        }
        if (bannerView instanceof AdView) {
            ((AdView) bannerView).destroy();
            // Cleared so that getBannerView builds a fresh AdView next time.
            bannerView = null;
        }
    }

    private static class InterstitialListener extends AdListener {
        private final AdConfig.AdCallback callback;

        InterstitialListener(AdConfig.AdCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            AppLog.error("Failed load admob interstitial ad with error code:" + errorCode);
            if (callback != null) callback.onAdFailed();
        }

        @Override
        public void onAdOpened() {
            // onAdShown defaults to onAdLoaded, so callers overriding only onAdLoaded still hear
            // that the ad was shown.
            if (callback != null) callback.onAdShown();
        }

        @Override
        public void onAdClosed() {
            if (callback != null) callback.onAdClosed();
        }
    }
}
