/*
 * Screen that asks the live service for a single entry of type "live" each time its content loads,
 * and opens it at once in the player as a live event. loadLiveMatch shows progress and sends the
 * query. Both the success and the failure callbacks hide progress and call playLiveMatch.
 * playLiveMatch posts a one-item player event when an entry is held, or else shows an OK-only
 * dialog saying there is no live match.
 */
package orion.app.ui.appbongda;

import android.content.DialogInterface;

import shared.app.kit.core.base.common.tools.internal.support.util.BaseLiveFragment;
import ads.mediation.DialogHelper;
import ads.mediation.EventBus;
import ads.mediation.AppComponents;
import ads.mediation.OpenVideoPlayerEvent;
import ads.mediation.ServiceQuery;
import ads.mediation.ListCallback;
import shared.app.kit.core.base.common.tools.internal.support.util.LiveQueryBuilder;
import ads.mediation.JsonHelper;
import ads.mediation.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import orion.app.R;
import orion.lib.core.DialogCallback;
import orion.lib.services.musicvideo.model.MusicVideoEntry;

public class LiveMatchFragment extends BaseLiveFragment {

    private ServiceQuery liveService;
    /**
     * Keeps the last entry that was found. An empty response or a failure leaves it unchanged, so
     * a later load without results plays the earlier entry again.
     */
    private MusicVideoEntry liveMatch;

    protected ServiceQuery getLiveService() {
        if (liveService == null) {
            liveService = new LiveQueryBuilder(AppComponents.getInstance().getApiClient()).build();
        }
        return liveService;
    }

    @Override
    public String getTitle() {
        return getString(R.string.MainTabFragment_Timelines);
    }

    @Override
    protected boolean shouldLoadOnStart() {
        return true;
    }

    @Override
    protected void onLoadContent() {
        loadLiveMatch();
    }

    private void loadLiveMatch() {
        showProgress();
        // Offset 0, limit 1 and no sort order, so only the first entry the service returns is
        // considered.
        JSONObject object = JsonHelper.create("live", "type");
        getLiveService().query(0, 1, null, object, new ListCallback<MusicVideoEntry>() {
            @Override
            public void onLoaded(List<MusicVideoEntry> response) {
                hideProgress();

                if (!CollectionUtils.isEmpty(response)) {
                    liveMatch = response.get(0);
                }

                playLiveMatch();
            }

            @Override
            public void onFailure(Throwable error) {
                hideProgress();
                playLiveMatch();
            }
        });
    }

    private void playLiveMatch() {
        if (liveMatch != null) {
            List<MusicVideoEntry> items = new ArrayList<>();
            items.add(liveMatch);

            OpenVideoPlayerEvent event = new OpenVideoPlayerEvent(activity, items, 0, true);
            // Unlike the events posted by the genre and grid screens, this one has live set to
            // true.
            event.live = true;
            EventBus.getInstance().post(event);
        }
        else {
            showNoMatchDialog();
        }
    }

    private void showNoMatchDialog() {
        hideProgress();

        String content = getResources().getString(R.string.no_live_match);
        // Only a confirm callback is given, and it does nothing, so closing the dialog leaves the
        // screen unchanged.
        DialogHelper.showConfirmDialog(getActivity(), null, content, R.string.Commons_Ok, -1, new DialogCallback() {
            @Override
            public void onConfirm(DialogInterface dialog) {
            }
        });
    }
}
