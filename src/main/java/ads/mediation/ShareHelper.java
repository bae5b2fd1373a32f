/*
 * Offers two ways to pass on a BaseEntry: the system share chooser, with a plain text of title and
 * link, and the in-app push screen, which is SharePushFragment opened in SimpleFragmentActivity.
 * showShareOptions builds the menu and calls one of them according to the label the user picked.
 */
package ads.mediation;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

import orion.app.R;
import orion.lib.core.SimpleFragmentActivity;

/**
 * Sharing an entry: "share" hands its title and link to other apps, "push" opens the screen that
 * posts it to the user's timeline or a group (SharePushFragment).
 */
public class ShareHelper {

    public static void share(Activity activity, BaseEntry item) {
        shareWithMessage(activity, item, null);
    }

    /**
     * message pre-fills the text of the post; null leaves it empty.
     */
    public static void shareWithMessage(Activity activity, BaseEntry item, String message) {
        // The fragment class travels as the "frmtClzz" extra. The entry is attached only when it
        // is Parcelable, and a null or empty message adds no "sharableMessage" extra.
        Intent intent = new Intent(activity, SimpleFragmentActivity.class);
        intent.putExtra("frmtClzz", SharePushFragment.class);
        if (item instanceof Parcelable) {
            intent.putExtra("baseEntry", (Parcelable) item);
        }
        if (!TextUtils.isEmpty(message)) {
            intent.putExtra("sharableMessage", message);
        }
        activity.startActivity(intent);
    }

    public static void showShareMenu(Activity activity, BaseEntry item) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, item.getTitle());
        send.putExtra(Intent.EXTRA_TEXT, getShareText(item));
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.share)));
    }

    /**
     * Offers share and push; listener hears the option picked (not Cancel) after it ran.
     */
    public static void showShareOptions(final Activity activity, final BaseEntry item,
                                        final DialogUtils.ItemSelectListener listener) {
        if (item == null) {
            return;
        }
        final String share = activity.getString(R.string.share);
        final String push = activity.getString(R.string.Menu_Option_Action_Push);
        ArrayList<String> options = new ArrayList<String>();
        options.add(share);
        // Push is listed only for a logged-in user, so a signed-out user sees share and Cancel.
        if (UserSession.getInstance().isLoggedIn()) {
            options.add(push);
        }
        options.add(activity.getString(R.string.Menu_Option_Action_Cancel));
        DialogUtils.showListMenuWithoutCancel(activity, options, new DialogUtils.ItemSelectListener() {
            @Override
            public void onItemSelected(String option) {
                // Options are matched by label text, ignoring case. The share label opens the
                // system chooser, while the push label goes through share(), which opens the push
                // screen.
                if (option.equalsIgnoreCase(share)) {
                    showShareMenu(activity, item);
                } else if (option.equalsIgnoreCase(push)) {
                    share(activity, item);
                }
                // Runs after the chosen action has been started, with the same label string.
                if (listener != null) {
                    listener.onItemSelected(option);
                }
            }
        });
    }

    /**
     * Gives the title, a space, then the link; e.g. title "Blue" and link "L" give "Blue L". With
     * no link it returns the title alone, and with no title the link alone.
     */
    static String getShareText(BaseEntry item) {
        String title = item.getTitle();
        String link = item.url;
        if (TextUtils.isEmpty(link)) {
            return title;
        }
        return TextUtils.isEmpty(title) ? link : title + " " + link;
    }
}
