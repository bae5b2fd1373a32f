package ads.mediation;

/**
 * The ad networks AdConfig can serve; the settings' advertiser codes are 1 (ADMOD, AdMob),
 * 4 (AIRPUSH) and 5 (MOPUB).
 */
public enum AdType {
    ADMOD,
    AIRPUSH,
    MOPUB
}
