package ads.mediation;

import android.view.View;

/**
 * Ids for views built in code, unique and never clashing with the ids aapt gives.
 */
public final class ViewIdHelper {

    private ViewIdHelper() {
    }

    public static int generateId() {
        return View.generateViewId();
    }
}
