package ads.mediation;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import orion.lib.core.SimpleFragmentActivity;

/**
 * Posted on the EventBus when the user asks to add an entry to one of the server playlists.
 * open() shows the playlist picker for it.
 */
public class AddToPlaylistRequest {
    public final Activity activity;
    public final BaseEntry entry;

    public AddToPlaylistRequest(Activity activity, BaseEntry entry) {
        this.activity = activity;
        this.entry = entry;
    }

    /**
     * Only entries that can travel in an Intent (Parcelable ones) can be picked for.
     */
    public void open() {
        if (!(entry instanceof Parcelable)) {
            AppLog.error("Cannot add to a playlist: " + entry);
            return;
        }
        Intent intent = new Intent(activity, SimpleFragmentActivity.class);
        intent.putExtra("frmtClzz", PlaylistInviteFragment.class);
        intent.putExtra("baseEntry", (Parcelable) entry);
        activity.startActivity(intent);
    }
}
