package orion.lib.core;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.Window;
import android.widget.TextView;

/**
 * Base of the app's activities: keeps the toolbar, an optional title view inside it, and the
 * options menu the fragments add their items to.
 */
public class BaseActivity extends AppCompatActivity {

    public Toolbar toolbar;
    /** A title label of the layout's own; when set, titles go there instead of the toolbar. */
    public TextView titleView;
    /** The options menu, once the platform has created it. */
    public Menu menu;

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        if (featureId == Window.FEATURE_OPTIONS_PANEL) {
            this.menu = menu;
        }
        return super.onCreatePanelMenu(featureId, menu);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (titleView != null) {
            titleView.setText(title);
        }
    }
}
