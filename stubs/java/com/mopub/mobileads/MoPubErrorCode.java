// Stand-in for MoPub's error codes (com.mopub.mobileads.MoPubErrorCode; the MoPub SDK is not
// served by any registry).
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL,
    MISSING_AD_UNIT_ID
}
