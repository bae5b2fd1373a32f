package ads.mediation;

import java.text.DateFormat;
import java.util.Date;

/**
 * Dates as the user reads them, and as the backend's filters take them.
 */
public final class DateFormatter {

    private DateFormatter() {
    }

    /**
     * The date and time in the device's locale and time zone.
     */
    public static String format(Date date) {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date);
    }

    /**
     * ISO 8601 in UTC, e.g. 2016-05-01T10:00:00.000Z.
     */
    public static String formatForQuery(Date date) {
        return ApiClient.formatDate(date);
    }
}
