/*
 * Serves MoPub banner and interstitial ads through the app's shared adapter base class, from one
 * lazily created instance. The banner view is built once into bannerView and reports its load
 * result through notifyBannerLoaded and notifyBannerFailed. Interstitials share a single field:
 * preloadInterstitial loads one with no listener, showInterstitialNow attaches a listener and
 * shows it only if it is ready, and showInterstitial either shows a ready one or loads a fresh one
 * and shows it once loaded. destroy releases both, so the next calls build new ones.
 */
package ads.mediation;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

public class MoPubAdapter extends BaseAdAdapter{

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static MoPubAdapter instance;
    /**
     * The one interstitial in use; each load path replaces it and destroy clears it.
     */
    private MoPubInterstitial interstitial;

    public static MoPubAdapter getInstance(){
        if(instance == null) instance = new MoPubAdapter();
        return instance;
    }

    public MoPubAdapter(){

    }

    @Override
    public void loadBanner(final Activity activity) {
        // Without a banner unit id nothing is built or loaded, so neither a loaded nor a failed
        // notice is sent.
        if(TextUtils.isEmpty(AdConfig.getInstance().mopubBannerUnitId))
            return;

        // Built only once, so later calls keep the first activity's view and unit id; the view
        // starts GONE.
        if(bannerView == null){
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            MoPubView adView = new MoPubView(activity);
            adView.setAdUnitId(AdConfig.getInstance().mopubBannerUnitId);
            adView.setLayoutParams(layoutParams);
            adView.setVisibility(View.GONE);
            bannerView = adView;
        }

        // The listener is replaced on every call, so only the latest activity receives failure
        // notices.
        if(bannerView instanceof MoPubView){
            ((MoPubView)bannerView).setBannerAdListener(new MoPubView.BannerAdListener() {
                @Override
                public void onBannerLoaded(MoPubView banner) {
                    AppLog.info("Did loaded mopub banner ad");
                    notifyBannerLoaded();
                }

                @Override
                public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                    AppLog.error("Failed load mopub banner ad with error code:" + errorCode);
                    notifyBannerFailed(activity);
                }

                @Override
                public void onBannerClicked(MoPubView banner) {

                }

                @Override
                public void onBannerExpanded(MoPubView banner) {

                }

                @Override
                public void onBannerCollapsed(MoPubView banner) {

                }
            });
            ((MoPubView)bannerView).loadAd();
        }
    }

    @Override
    public View getBannerView(Activity activity){
        // Unlike loadBanner, this builds the view even when the unit id is empty; the view starts
        // GONE.
        if(bannerView == null){
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            MoPubView adView = new MoPubView(activity);
            adView.setAdUnitId(AdConfig.getInstance().mopubBannerUnitId);
            adView.setLayoutParams(layoutParams);
            adView.setVisibility(View.GONE);
            bannerView = adView;
        }
        return bannerView;
    }

    /**
     * Interstitial
     */
    public void showInterstitial(final Activity activity, final AdConfig.AdCallback callback){
        // A missing interstitial unit id fails the callback at once.
        if(TextUtils.isEmpty(AdConfig.getInstance().mopubInterstitialUnitId)){
            if(callback != null) callback.onAdFailed();
            return;
        }

        //Check interstitial already ready and show it right away
        if(interstitial != null && interstitial.isReady()){
            // showInterstitialNow attaches the listener, so the callback also hears closed.
            showInterstitialNow(activity, callback);
            return;
        }

        try{
            // A pending, not-yet-ready interstitial is destroyed and replaced.
            if(this.interstitial != null) this.interstitial.destroy();
            // The new interstitial is bound to the activity passed in.
            this.interstitial=new MoPubInterstitial(activity, AdConfig.getInstance().mopubInterstitialUnitId);
            this.interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                @Override
                public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                    // Shown as soon as it loads, and onAdShown is reported right after show is
                    // called instead of waiting for onInterstitialShown.
                    interstitial.show();
                    if(callback != null) callback.onAdShown();
                }

                @Override
                public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                    AppLog.error("Failed load mopub interstitial ad with error code:" + errorCode);
                    // Clears the listener of the current field, which is this interstitial unless
                    // a later call has replaced it.
                    if(MoPubAdapter.this.interstitial != null)
                        MoPubAdapter.this.interstitial.setInterstitialAdListener(null);
                    if(callback != null) callback.onAdFailed();
                }

                @Override
                public void onInterstitialShown(MoPubInterstitial interstitial) {

                }

                @Override
                public void onInterstitialClicked(MoPubInterstitial interstitial) {

                }

                @Override
                public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                    if(callback != null) callback.onAdClosed();
                }
            });
            // Loading runs in the background, and the listener above receives the result.
            this.interstitial.load();
        }catch (Exception e){
            AppLog.error("Exception: " + e);
            // An exception from creating or loading the interstitial fails the callback as well.
            if(callback != null) callback.onAdFailed();
        }
    }

    /**
     * Creates and loads a new interstitial unless one is already ready.
     * @param activity  The Activity are preloading ad.
     */
    public void preloadInterstitial(final Activity activity){
        if(TextUtils.isEmpty(AdConfig.getInstance().mopubInterstitialUnitId)){
            return;
        }

        //Check interstitial already ready to show
        if(this.interstitial != null && this.interstitial.isReady()){
            return;
        }

        try{
            // No listener is set here, so the load result is not reported; a later show call finds
            // the ad through isReady.
            this.interstitial=new MoPubInterstitial(activity, AdConfig.getInstance().mopubInterstitialUnitId);
            this.interstitial.load();
        }catch (Exception e){
            AppLog.error("Exception: " + e);
        }
    }

    /**
     * Interstitial
     */
    public void showInterstitialNow(Activity activity, final AdConfig.AdCallback callback){
        // Replaces any earlier listener, so this callback hears shown, failed and closed. An
        // interstitial that is not ready fails the callback at once and starts no load.
        if(interstitial != null && interstitial.isReady()){
            interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                @Override
                public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                    // The ad has loaded already; onInterstitialShown reports it.
                }

                @Override
                public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                    AppLog.error("Failed load mopub interstitial ad with error code:" + errorCode);
                    if(callback != null) callback.onAdFailed();
                }

                @Override
                public void onInterstitialShown(MoPubInterstitial interstitial) {
                    if(callback != null) callback.onAdShown();
                }

                @Override
                public void onInterstitialClicked(MoPubInterstitial interstitial) {

                }

                @Override
                public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                    if(callback != null) callback.onAdClosed();
                }
            });
            interstitial.show();
        }else{
            if(callback != null) callback.onAdFailed();
        }

    }

    public void destroy(){
        if(interstitial != null){
            // The listener is removed before destroy, so the destroyed ad reports nothing more.
            this.interstitial.setInterstitialAdListener(null);
            this.interstitial.destroy();
            this.interstitial = null;
        }
        // A banner view that is not a MoPubView is left in place.
        if(bannerView != null && bannerView instanceof MoPubView){
            ((MoPubView)bannerView).destroy();
            bannerView = null;
        }
    }

    public boolean isInterstitialReady(Activity activity){
        // The activity argument is not used; the result depends only on the stored interstitial.
        return interstitial != null && interstitial.isReady();
    }
}
