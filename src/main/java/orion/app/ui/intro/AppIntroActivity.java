package orion.app.ui.intro;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ads.mediation.LoginManager;

import orion.app.MainActivity;
import orion.app.R;
import orion.app.ui.login.BaseLoginActivity;

/**
 * The welcome screen shown after logout or once a blocked user may come back. Start signs in
 * (the device's guest account when there is no session) and opens the main screen; a failure
 * stays on screen so it can be tried again.
 */
public class AppIntroActivity extends BaseLoginActivity {

    private Button startButton;
    private TextView statusText;

    @Override
    protected int getLayout() {
        return R.layout.app_intro_activity;
    }

    @Override
    protected void initViews() {
        statusText = (TextView) findViewById(R.id.intro_status_text);
        startButton = (Button) findViewById(R.id.intro_start_button);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start();
            }
        });
    }

    private void start() {
        startButton.setEnabled(false);
        statusText.setText(R.string.Intro_SigningIn);
        LoginManager.getInstance().init(new LoginManager.Callback() {
            @Override
            public void onResult(boolean isSucceeded, Throwable th) {
                if (isFinishing()) {
                    return;
                }
                if (isSucceeded) {
                    Intent intent = new Intent(AppIntroActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    startButton.setEnabled(true);
                    statusText.setText(getString(R.string.Intro_SignInFailed, th != null ? th.getMessage() : ""));
                }
            }
        });
    }
}
