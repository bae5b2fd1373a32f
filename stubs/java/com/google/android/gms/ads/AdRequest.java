// Stand-in for AdMob's AdRequest (com.google.android.gms.ads.AdRequest, part of Google Play
// services, which no registry serves): an empty request.
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
