// Stand-in for Google Play services (com.google.android.gms.common.GooglePlayServicesUtil), which
// no registry serves. The stand-in services below are always present, so they are available.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return context != null ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }
}
