package ads.mediation;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.util.List;
import java.util.Locale;

import common.util.kit.app.work.app.tool.impl.data.core.CountryEntry;
import orion.lib.services.itunes.task.ITunesTopCountryTask;

/**
 * The country whose iTunes charts and store the app reads.
 */
public final class DeviceCountry {

    /**
     * Used when the device's country has no iTunes store.
     */
    public static final String DEFAULT_COUNTRY = "us";

    /**
     * The countries with an iTunes store, once fetchTopCountries has loaded them.
     */
    private static volatile List<CountryEntry> topCountries;

    private DeviceCountry() {
    }

    /**
     * The configured country, else the device's, in lower case; once the store countries are
     * loaded, a country that is not among them gives DEFAULT_COUNTRY.
     */
    public static String getDeviceCountry(Context context) {
        String code = AppSettings.getInstance().getCountryCode();
        if (TextUtils.isEmpty(code)) {
            return DEFAULT_COUNTRY;
        }
        code = code.toLowerCase(Locale.US);
        List<CountryEntry> countries = topCountries;
        if (countries != null && !countries.isEmpty()) {
            for (CountryEntry country : countries) {
                if (code.equalsIgnoreCase(country.code)) {
                    return code;
                }
            }
            return DEFAULT_COUNTRY;
        }
        return code;
    }

    /**
     * Loads the store countries from the bundled list in the background.
     */
    public static void fetchTopCountries(Activity activity) {
        AsyncRunner.execute(new ITunesTopCountryTask(activity.getApplicationContext(), new ResultCallback<ITunesTopCountryTask>() {
            @Override
            public void onResult(ITunesTopCountryTask task) {
                topCountries = task.getResult();
            }
        }), new Void[0]);
    }
}
