package ads.mediation;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import orion.app.ui.common.PagingFragment;

/**
 * Small steps on the current screen: the keyboard, open dialogs, the options menu.
 */
public final class UiHelper {

    private UiHelper() {
    }

    /**
     * Hides the soft keyboard from whatever view has the focus.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        if (imm != null && focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Dismisses the dialog fragments shown on the activity and the loading dialogs of its lists,
     * nested ones included.
     */
    public static void dismissDialogs(Activity activity) {
        if (activity instanceof FragmentActivity) {
            dismissDialogs(((FragmentActivity) activity).getSupportFragmentManager());
        }
    }

    private static void dismissDialogs(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof DialogFragment) {
                ((DialogFragment) fragment).dismissAllowingStateLoss();
            } else if (fragment instanceof PagingFragment) {
                ((PagingFragment) fragment).hideLoading();
            }
            if (fragment.isAdded()) {
                dismissDialogs(fragment.getChildFragmentManager());
            }
        }
    }

    /**
     * Rebuilds the activity's options menu, so menu items show the current state.
     */
    public static void refresh(Activity activity) {
        activity.invalidateOptionsMenu();
    }

    /**
     * A list screen opens with the keyboard hidden and resizes when it shows.
     */
    public static void applyListStyle(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }
}
