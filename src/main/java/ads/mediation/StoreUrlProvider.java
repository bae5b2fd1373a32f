/*
 * Supplies the app's store URIs, one for the store app and one for a browser.
 */
package ads.mediation;

import android.content.Context;
import android.net.Uri;

public interface StoreUrlProvider {

    public Uri getMarketUri(Context context);

    public Uri getWebUri(Context context);
}
