package ads.mediation;

import android.app.Activity;
import android.view.View;

/**
 * One ad network's banner: the view is built once and shown only after an ad has loaded into it.
 */
public abstract class BaseAdAdapter {

    protected View bannerView;

    public abstract void loadBanner(Activity activity);

    public abstract View getBannerView(Activity activity);

    protected void notifyBannerLoaded() {
        if (bannerView != null) {
            bannerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A banner that failed to load takes no room.
     */
    protected void notifyBannerFailed(Activity activity) {
        AppLog.info("Banner ad failed to load");
        if (bannerView != null) {
            bannerView.setVisibility(View.GONE);
        }
    }
}
