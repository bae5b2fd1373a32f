/*
 * Checks how AppSettings gets its values: from the app's resources by default, from system
 * properties where those are set, and from a server config, while the pro flag stays off whichever
 * way it is requested. Every test uses the same AppSettings singleton and reads the process-wide
 * system properties, so tearDown clears each property a test may set. The second test sets
 * properties after the instance is obtained and still sees them, so the getters it checks read the
 * properties on each call.
 */
package ads.mediation;

import android.content.Context;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import orion.app.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The application (orion.app.Application) has run AppSettings.init.
 */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    /**
     * JUnit builds a new test object for each test, but getInstance hands every one of them the
     * same settings object.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final AppSettings settings = AppSettings.getInstance();

    @After
    public void tearDown() {
        // System properties live for the whole test process, so an override left here would change
        // what the other tests read.
        System.clearProperty("orion.layoutId");
        System.clearProperty("orion.baseUrl");
        System.clearProperty("orion.hasProVersion");
    }

    @Test
    public void readsTheShippedResource() {
        // Each expected value is read from the same resource the settings use, so the test follows
        // the resource rather than fixing its values.
        assertEquals(app.getString(R.string.settings_layout_id), settings.getLayoutId());
        assertEquals(app.getString(R.string.settings_app_id), settings.getAppId());
        assertEquals(app.getString(R.string.settings_base_url), settings.getBaseUrl());
        assertEquals(app.getResources().getInteger(R.integer.settings_max_limit), settings.getMaxLimit());
        assertEquals(app.getResources().getBoolean(R.bool.settings_download_allowed), settings.isDownloadAllowed());
        // Only the end of the path is checked; what comes before the folder name is not asserted.
        assertTrue(settings.getDownloadDir().endsWith("/" + app.getString(R.string.settings_download_folder)));
        // With no layout override, the shipped layout id is the one isMusyLayout accepts.
        assertTrue(settings.isMusyLayout());
    }

    /**
     * Tests and the start point the app at another layout and at replacement servers.
     */
    @Test
    public void systemPropertyOverridesTheResource() {
        // This layout id makes isFootballLayout true and isMusyLayout false.
        System.setProperty("orion.layoutId", "BongDaLayout1");
        System.setProperty("orion.baseUrl", "http://127.0.0.1:1234");
        assertEquals("BongDaLayout1", settings.getLayoutId());
        assertTrue(settings.isFootballLayout());
        assertFalse(settings.isMusyLayout());
        assertEquals("http://127.0.0.1:1234", settings.getBaseUrl());
    }

    @Test
    public void proVersionIsNotTurnedOnByConfigPropertyOrSetting() throws Exception {
        // The pro flag is requested three ways: a system property, a stored preference and a
        // server config.
        System.setProperty("orion.hasProVersion", "true");
        // commit writes the preference at once, so it is already stored when applyConfig runs.
        app.getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit()
                .putString("hasProVersion", "true").commit();
        settings.applyConfig(new JSONObject().put("hasProVersion", true).put("trustedUser", true));
        // trustedUser from the same config is applied, so the false result below is not caused by
        // the config being ignored as a whole.
        assertTrue(settings.isTrustedUser());
        assertFalse(settings.hasProVersion());
    }
}
