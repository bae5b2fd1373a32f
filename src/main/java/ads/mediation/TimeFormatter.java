package ads.mediation;

/**
 * Formats a playback position given in milliseconds as m:ss, or h:mm:ss from one hour on.
 */
public final class TimeFormatter {

    private TimeFormatter() {
    }

    public static String format(long millis) {
        return DurationFormatter.format(millis / 1000);
    }
}
