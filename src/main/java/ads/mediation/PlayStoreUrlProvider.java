/*
 * Builds store links by appending the context's package name to a fixed prefix, so the store-app
 * URI and the web URI both end in id= followed by the package name.
 */
package ads.mediation;

import android.content.Context;
import android.net.Uri;

public class PlayStoreUrlProvider implements StoreUrlProvider {

    private static String marketUrlPrefix = "market://details?id=";
    private static String webUrlPrefix = "http://play.google.com/store/apps/details?id=";

    @Override
    public Uri getMarketUri(Context context) {
        return Uri.parse(marketUrlPrefix + context.getPackageName());
    }

    @Override
    public Uri getWebUri(Context context) {
        return Uri.parse(webUrlPrefix + context.getPackageName());
    }
}
