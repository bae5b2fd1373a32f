package ads.mediation;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.imkttb.nrfjzp212878.AdView;

/**
 * Singleton adapter that serves AirPush banners and smartwall requests; it passes itself to the
 * SDK during construction.
 */
public class AirPushAdapter  extends BaseAdAdapter implements com.imkttb.nrfjzp212878.b {

    private static AirPushAdapter instance;
    private com.imkttb.nrfjzp212878.e listener;
    private boolean initialized;
    // The callback of the last showSmartWall; it hears failed until its ad is shown, then closed.
    private AdConfig.AdCallback callback;
    private boolean shown;

    /**
     * Lazy singleton with no locking; the first call builds the adapter and runs the SDK setup.
     */
    public static AirPushAdapter getInstance(){
        if(instance == null) instance = new AirPushAdapter();
        return instance;
    }

    /**
     * Any exception is caught and only logged, so the adapter still exists when SDK setup stopped
     * partway; its config then counts as invalid.
     */
    AirPushAdapter(){
        try{
            // The appKey is kept as a string but must parse as an int: "123" works, while null, ""
            // or "abc" throw and jump to the catch.
            com.imkttb.nrfjzp212878.a.a(Integer.parseInt(AdConfig.getInstance().airPushAppKey));
            com.imkttb.nrfjzp212878.a.a(AdConfig.getInstance().airPushAppId);
            com.imkttb.nrfjzp212878.a.a(this);
            com.imkttb.nrfjzp212878.a.a(true);
            com.imkttb.nrfjzp212878.a.b(0);
            initialized = true;
            AppLog.info(String.format("Init AirPush with appKey: %s - appId: %s", AdConfig.getInstance().airPushAppKey, AdConfig.getInstance().airPushAppId));;
        }catch (Exception ex){
            AppLog.error("Cannot init AirPush ads");
        }
    }

    /**
     * The SDK setup must have run through, and both appId and appKey must be non-empty, and null
     * counts as empty; the result is logged on every call.
     */
    private boolean isConfigValid(){
        boolean valid = initialized && !TextUtils.isEmpty(AdConfig.getInstance().airPushAppId)
                && !TextUtils.isEmpty(AdConfig.getInstance().airPushAppKey);
        AppLog.info("AirPush is " + (valid ? "valid" : "invalid"));
        return valid;
    }

    @Override
    public void loadBanner(final Activity activity) {
        // An invalid config returns without reporting a banner failure.
        if(!isConfigValid()) return;

        // The view is built once and reused, also when getBannerView created it; the listener is
        // attached on every call.
        if(bannerView == null){
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            AdView adView = new AdView(activity);
            adView.setLayoutParams(layoutParams);
            adView.setBannerType("inappad");
            adView.setBannerAnimation("fade");
            adView.showMRinInApp(false);
            adView.setVisibility(View.VISIBLE);
            bannerView = adView;
        }
        // Only b(String) and e() reach the base adapter, as failed and loaded; the other
        // callbacks are ignored.
        ((AdView)bannerView).setNewAdListener(new com.imkttb.nrfjzp212878.b() {
            @Override
            public void a(com.imkttb.nrfjzp212878.a.a_2 type) {

            }

            @Override
            public void a(String s) {

            }

            @Override
            public void b(String s) {
                notifyBannerFailed(activity);
            }

            @Override
            public void a() {

            }

            @Override
            public void b() {

            }

            @Override
            public void c() {

            }

            @Override
            public void d() {

            }

            @Override
            public void e() {
                notifyBannerLoaded();
            }

            @Override
            public void f() {

            }

            @Override
            public void g() {

            }

            @Override
            public void h() {

            }
        });
        ((AdView)bannerView).loadAd();
    }

    @Override
    public View getBannerView(Activity activity) {
        // Returns null when the config is invalid, so callers must handle null.
        if(!isConfigValid()) return null;

        // Created without a listener; loadBanner attaches it, which hides the view if no ad loads.
        if(bannerView == null){
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            AdView adView = new AdView(activity);
            adView.setLayoutParams(layoutParams);
            adView.setBannerType("inappad");
            adView.setBannerAnimation("fade");
            adView.showMRinInApp(false);
            adView.setVisibility(View.VISIBLE);
            bannerView = adView;
        }
        return bannerView;
    }

    public void preload(Activity activity) {
        listener = new com.imkttb.nrfjzp212878.e(activity);
    }

    /**
     * The callback hears shown and closed, or failed, through the SDK's events; failed at once
     * when listener is null.
     */
    public void showSmartWall(Activity activity, AdConfig.AdCallback callback) {
        if(listener != null){
            this.callback = callback;
            shown = false;
            try{
                listener.b(com.imkttb.nrfjzp212878.a.a_2.smartwall);
            }catch(Exception ex){
                listener.a(com.imkttb.nrfjzp212878.a.a_2.smartwall);
            }
        }else if(callback != null){
            callback.onAdFailed();
        }
    }

    /**
     * Callback gets onAdFailed only when b throws. Otherwise, including when listener is null, it
     * gets onAdClosed at once.
     */
    public void showSmartWallStrict(Activity activity, AdConfig.AdCallback callback) {
        if(listener != null){
            try{
                listener.b(com.imkttb.nrfjzp212878.a.a_2.smartwall);
            }catch(Exception ex){
                AppLog.error("Exception:" + ex.getMessage());
                if(callback != null){
                    callback.onAdFailed();
                    return;
                }
            }
        }
        if(callback != null){
            callback.onAdClosed();
        }
    }

    /**
     * True only when the config is valid, listener is set and the call returns without throwing.
     */
    public boolean tryShowSmartWall(Activity activity) {
        boolean checkShow = false;
        if(isConfigValid() && listener != null){
            try{
                listener.b(com.imkttb.nrfjzp212878.a.a_2.smartwall);
                checkShow = true;
            }catch(Exception ex){
                AppLog.error("Exception:" + ex.getMessage());
            }
        }
        return checkShow;
    }

    public void release() {
        listener = null;
        callback = null;
    }

    /**
     * Whatever type arrives, the listener is always called with smartwall.
     */
    @Override
    public void a(com.imkttb.nrfjzp212878.a.a_2 type) {
        if(listener != null){
            try{
                listener.b(com.imkttb.nrfjzp212878.a.a_2.smartwall);
            }catch(Exception ex){
                AppLog.error("Exception:" + ex.getMessage());
            }
        }
    }

    /**
     * A shown ad failed, as b(String) an ad failed to load: both fail the callback until its ad is
     * shown.
     */
    @Override
    public void a(String s) {
        b(s);
    }

    @Override
    public void b(String s) {
        if(callback != null && !shown){
            callback.onAdFailed();
            callback = null;
        }
    }

    @Override
    public void a() {

    }

    @Override
    public void b() {
        shown = true;
        if(callback != null) callback.onAdShown();
    }

    @Override
    public void c() {
        if(callback != null) callback.onAdClosed();
        callback = null;
    }

    @Override
    public void d() {

    }

    @Override
    public void e() {

    }

    @Override
    public void f() {

    }

    @Override
    public void g() {

    }

    @Override
    public void h() {

    }
}
