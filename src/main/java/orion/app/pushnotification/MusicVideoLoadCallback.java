/*
 * Receives the result of a music-video lookup started by PushActionHandler and opens the first
 * entry in the player. When that entry has episodes, it first asks the user to pick one. Opening
 * posts an OpenVideoPlayerEvent on the EventBus and then counts a view for the entry.
 */
package orion.app.pushnotification;

import ads.mediation.EventBus;
import ads.mediation.OpenVideoPlayerEvent;
import ads.mediation.ListCallback;
import ads.mediation.CollectionUtils;
import ads.mediation.DialogUtils;
import ads.mediation.AppLog;
import ads.mediation.ErrorReporter;

import java.util.ArrayList;
import java.util.List;

import orion.app.R;
import orion.lib.services.musicvideo.model.EpisodeVideoEntry;
import orion.lib.services.musicvideo.model.MusicVideoEntry;

class MusicVideoLoadCallback implements ListCallback<MusicVideoEntry> {
    final PushActionHandler handler;

    MusicVideoLoadCallback(PushActionHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onLoaded(List<MusicVideoEntry> list) {
        // A null or empty result does nothing, and only the first entry is used.
        if (!CollectionUtils.isEmpty(list)) {
            MusicVideoEntry entry = list.get(0);
            ArrayList<String> episodes = new ArrayList<>();
            if (entry.episodes != null && entry.episodes.size() > 0) {
                for (EpisodeVideoEntry e : entry.episodes) {
                    episodes.add(e.title);
                }
                // The Cancel label goes last, at index episodes.size(), which
                // EpisodeChoiceListener treats as no choice.
                episodes.add(handler.activity.getResources().getString(R.string.Cancel));
                DialogUtils.showListMenuWithoutCancel(handler.activity, episodes, new EpisodeChoiceListener(this, episodes, entry));
            } else {
                // Position -1 is passed when there are no episodes to pick from.
                showEntry(entry, -1);
            }
        }
    }

    void showEntry(MusicVideoEntry entry, int position) {
        List found = new ArrayList<>();
        found.add(entry);
        // The player gets a one-item list starting at index 0. The position field carries the
        // chosen episode index, or -1.
        OpenVideoPlayerEvent ev = new OpenVideoPlayerEvent(handler.activity, found, 0, true);
        ev.position = position;
        // Matched ignoring case, so a status of LIVE or Live also marks the event live.
        ev.live = "live".equalsIgnoreCase(entry.status);
        EventBus.getInstance().post(ev);

        // Report as viewed.
        ErrorReporter.getInstance().incrementView(entry.id, entry.getTitle());
    }

    @Override
    public void onFailure(Throwable error) {
        AppLog.error("Load photo detail has error:" + error);
    }
}
