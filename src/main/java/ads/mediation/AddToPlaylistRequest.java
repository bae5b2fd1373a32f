package ads.mediation;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import orion.app.entity.DownloadEntity;
import orion.lib.core.SimpleFragmentActivity;
import orion.lib.services.musicvideo.model.MusicVideoEntry;

/**
 * Posted on the EventBus when the user asks to add an entry to a playlist. open() shows the
 * server playlists' picker for it, or the local playlists' one for a device video.
 */
public class AddToPlaylistRequest {
    public final Activity activity;
    public final BaseEntry entry;

    public AddToPlaylistRequest(Activity activity, BaseEntry entry) {
        this.activity = activity;
        this.entry = entry;
    }

    /**
     * Only entries that can travel in an Intent (Parcelable ones) can be picked for. A device
     * video (a MediaStore id) goes in as a song playing its file.
     */
    public void open() {
        if (!(entry instanceof Parcelable)) {
            AppLog.error("Cannot add to a playlist: " + entry);
            return;
        }
        Intent intent = new Intent(activity, SimpleFragmentActivity.class);
        intent.putExtra("frmtClzz", PlaylistInviteFragment.class);
        intent.putExtra("baseEntry", (Parcelable) entry);
        if (entry instanceof MusicVideoEntry && ((MusicVideoEntry) entry).localId > 0) {
            DownloadEntity file = EntityConverter.toDownloadFromVideo((MusicVideoEntry) entry);
            file.setFilePath(((MusicVideoEntry) entry).localPath);
            intent.putExtra("frmtClzz", AddToPlaylistFragment.class);
            intent.putExtra("baseEntry", EntityConverter.toSongFromDownload(file));
        }
        activity.startActivity(intent);
    }
}
