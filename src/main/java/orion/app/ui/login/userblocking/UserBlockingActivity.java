/*
 * Shows a blocking screen whose only way out is the logout button, which ends the session and
 * returns to the intro screen. While the screen is alive it listens on the shared event bus, and
 * an app-status event with the joined code also returns to intro, without logging out.
 */
package orion.app.ui.login.userblocking;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import ads.mediation.UserSession;
import ads.mediation.EventBus;
import ads.mediation.Subscribe;

import orion.app.R;
import orion.app.pushnotification.AppStatusInfo;
import orion.app.ui.intro.AppIntroActivity;
import orion.app.ui.login.BaseLoginActivity;

public class UserBlockingActivity extends BaseLoginActivity {
    @Override
    protected int getLayout() {
        return R.layout.user_blocking_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onDestroy; keep both or neither.
        EventBus.getInstance().register(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
    }

    @Override
    protected void initViews() {
        Button logoutButton = (Button) findViewById(R.id.logout_button);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout runs before navigating, so the intro screen starts with no active
                // session.
                UserSession.getInstance().logout();
                goToIntro();
            }
        });
    }


    @Subscribe
    public void gcmSystemNotificationActionEvent(AppStatusInfo appStatusInfo) {
        // Any other status code is ignored and the screen stays.
        if (appStatusInfo.code == AppStatusInfo.ST_JOINED) {
            goToIntro();
        }
    }

    private void goToIntro() {
        Intent intent = new Intent(this, AppIntroActivity.class);
        // CLEAR_TOP removes activities above an existing intro instance, and finish then drops
        // this screen so back cannot return to it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

}
