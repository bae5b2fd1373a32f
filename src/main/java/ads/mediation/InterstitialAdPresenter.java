package ads.mediation;

import java.util.Random;

import orion.app.ui.main.MainPlayerFragmentActivity;

/**
 * Back-press exit of the main screen: the exit is confirmed first (ExitDialogHelper); then, at
 * random, a ready interstitial is shown before the exit dialog; either way the exit dialog follows.
 */
public class InterstitialAdPresenter {

    private final MainPlayerFragmentActivity activity;
    private final Random random = new Random();

    public InterstitialAdPresenter(MainPlayerFragmentActivity activity) {
        this.activity = activity;
    }

    public void showRandomAd() {
        ExitDialogHelper.showExitConfirm(activity, new ExitDialogHelper.ExitDialogListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                if (random.nextBoolean()) {
                    activity.showExitAdThenDialog();
                } else {
                    activity.showExitDialog();
                }
            }
        });
    }
}
