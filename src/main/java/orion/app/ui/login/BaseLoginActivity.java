package orion.app.ui.login;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the account screens (intro, user blocking): shows getLayout() and lets the subclass
 * bind its views in initViews().
 */
public abstract class BaseLoginActivity extends AppCompatActivity {

    protected abstract int getLayout();

    protected abstract void initViews();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());
        initViews();
    }
}
