package ads.mediation;

import android.app.Activity;

import orion.app.MainActivity;
import orion.app.R;
import orion.lib.core.CoreApp;
import orion.lib.core.util.EmptyTextSource;

/**
 * The app's answers to the core library: notifications open MainActivity under the app's name.
 */
public class SdkCallbacks extends EmptyTextSource {

    @Override
    public Class<? extends Activity> getActivityClass() {
        return MainActivity.class;
    }

    @Override
    public String getTitle() {
        return CoreApp.appContext.getString(R.string.app_name);
    }
}
