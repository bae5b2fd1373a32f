package ads.mediation;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * The ad network in use and its unit ids, and the one entry point through which screens place a
 * banner and show interstitials; each call goes to the adapter of the network set last.
 */
public class AdConfig {

    private static AdConfig instance;

    public AdType adType;
    public String admobBannerUnitId;
    public String admobInterstitialUnitId;
    public String airPushAppKey;
    public String airPushAppId;
    public String mopubBannerUnitId;
    public String mopubInterstitialUnitId;

    public static AdConfig getInstance() {
        if (instance == null) instance = new AdConfig();
        return instance;
    }

    /**
     * The two ids are, per network: ADMOD banner and interstitial unit, AIRPUSH api key and app
     * id, MOPUB banner and interstitial unit.
     */
    public void init(AdType type, String firstId, String secondId) {
        adType = type;
        if (type == AdType.ADMOD) {
            admobBannerUnitId = firstId;
            admobInterstitialUnitId = secondId;
        } else if (type == AdType.AIRPUSH) {
            airPushAppKey = firstId;
            airPushAppId = secondId;
        } else if (type == AdType.MOPUB) {
            mopubBannerUnitId = firstId;
            mopubInterstitialUnitId = secondId;
        }
    }

    private BaseAdAdapter getAdapter() {
        if (adType == AdType.ADMOD) return AdMobAdapter.getInstance();
        if (adType == AdType.AIRPUSH) return AirPushAdapter.getInstance();
        if (adType == AdType.MOPUB) return MoPubAdapter.getInstance();
        return null;
    }

    /**
     * The network's banner view, taken out of the container it was placed in before, or null when
     * no network is set or its ids are missing.
     */
    public View createAdView(Context context) {
        BaseAdAdapter adapter = getAdapter();
        View view = adapter != null ? adapter.getBannerView((Activity) context) : null;
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    /**
     * Loads the banner and gets an interstitial ready.
     */
    public void loadAd(Context context) {
        BaseAdAdapter adapter = getAdapter();
        if (adapter == null) return;
        Activity activity = (Activity) context;
        adapter.loadBanner(activity);
        if (adapter instanceof AdMobAdapter) {
            ((AdMobAdapter) adapter).preloadInterstitial(activity);
        } else if (adapter instanceof MoPubAdapter) {
            ((MoPubAdapter) adapter).preloadInterstitial(activity);
        } else if (adapter instanceof AirPushAdapter) {
            ((AirPushAdapter) adapter).preload(activity);
        }
    }

    /**
     * Lets the banner that was just placed load its ad.
     */
    public void releaseAd(Activity activity) {
        BaseAdAdapter adapter = getAdapter();
        if (adapter != null) adapter.loadBanner(activity);
    }

    /**
     * Loads an interstitial and shows it; the callback hears loaded (shown), failed and closed.
     */
    public void showInterstitial(Activity activity, AdCallback callback) {
        BaseAdAdapter adapter = getAdapter();
        if (adapter instanceof AdMobAdapter) {
            ((AdMobAdapter) adapter).showInterstitial(activity, callback);
        } else if (adapter instanceof MoPubAdapter) {
            ((MoPubAdapter) adapter).showInterstitial(activity, callback);
        } else if (adapter instanceof AirPushAdapter) {
            ((AirPushAdapter) adapter).preload(activity);
            ((AirPushAdapter) adapter).showSmartWall(activity, callback);
        } else if (callback != null) {
            callback.onAdFailed();
        }
    }

    /**
     * Shows the interstitial that is ready, then the callback hears closed, or failed when none
     * could be shown.
     */
    public void showInterstitialThen(Activity activity, AdCallback callback) {
        BaseAdAdapter adapter = getAdapter();
        if (adapter instanceof AdMobAdapter) {
            ((AdMobAdapter) adapter).showInterstitialNow(activity, callback);
        } else if (adapter instanceof MoPubAdapter) {
            ((MoPubAdapter) adapter).showInterstitialNow(activity, callback);
        } else if (adapter instanceof AirPushAdapter) {
            ((AirPushAdapter) adapter).preload(activity);
            ((AirPushAdapter) adapter).showSmartWallStrict(activity, callback);
        } else if (callback != null) {
            callback.onAdFailed();
        }
    }

    /**
     * True when an interstitial can be shown now; AirPush serves its smartwall on demand once its
     * ids are set.
     */
    public boolean isAdReady(Activity activity) {
        if (adType == AdType.ADMOD) return AdMobAdapter.getInstance().isInterstitialReady();
        if (adType == AdType.MOPUB) return MoPubAdapter.getInstance().isInterstitialReady(activity);
        if (adType == AdType.AIRPUSH)
            return !android.text.TextUtils.isEmpty(airPushAppKey) && !android.text.TextUtils.isEmpty(airPushAppId);
        return false;
    }

    public void destroy() {
        if (adType == AdType.ADMOD) {
            AdMobAdapter.getInstance().destroy();
        } else if (adType == AdType.MOPUB) {
            MoPubAdapter.getInstance().destroy();
        } else if (adType == AdType.AIRPUSH) {
            AirPushAdapter.getInstance().release();
        }
    }

    /**
     * What happens to an ad; an ad that is shown has loaded.
     */
    public static abstract class AdCallback {
        public abstract void onAdLoaded();

        public abstract void onAdClosed();

        public abstract void onAdFailed();

        public void onAdShown() {
            onAdLoaded();
        }
    }
}
