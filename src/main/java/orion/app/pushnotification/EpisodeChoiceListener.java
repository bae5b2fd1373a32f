/*
 * Maps a title picked from the episode menu back to its position in that menu and opens that
 * episode, ignoring the trailing Cancel entry.
 */
package orion.app.pushnotification;

import ads.mediation.DialogUtils;

import java.util.ArrayList;

import orion.lib.services.musicvideo.model.MusicVideoEntry;

class EpisodeChoiceListener implements DialogUtils.ItemSelectListener {
    final MusicVideoLoadCallback owner;
    final ArrayList list;
    final MusicVideoEntry entry;

    EpisodeChoiceListener(MusicVideoLoadCallback owner, ArrayList list, MusicVideoEntry entry) {
        this.owner = owner;
        this.list = list;
        this.entry = entry;
    }

    @Override
    public void onItemSelected(String value) {
        int index = list.indexOf(value);
        // The Cancel label sits at index episodes.size(), so picking it fails this check.
        // Duplicate titles resolve to the first match.
        if (index < entry.episodes.size()) {
            owner.showEntry(entry, index);
        }
    }
}
