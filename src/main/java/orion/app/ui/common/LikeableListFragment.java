/*
 * Adds like support on top of paging. loadLikedEntries asks LikeManager for the liked state of a
 * list of entries and refreshes the adapter when it arrives. onLikeFailed chooses how to roll back
 * a failed like, but in this class updateLikeCount only logs, so the rollback takes effect only
 * where a subclass overrides it.
 */
package orion.app.ui.common;

import ads.mediation.AppSettings;
import ads.mediation.AppComponents;
import ads.mediation.BaseEntry;
import ads.mediation.LikeManager;
import ads.mediation.LikeService;
import ads.mediation.ListCallback;
import ads.mediation.AppLog;

import java.util.List;

import org.apache.http.client.HttpResponseException;

public abstract class LikeableListFragment extends PagingFragment {

	// ///////////////////////////////////////
	// LIKE SUPPORT

	public <T extends BaseEntry> void loadLikedEntries(List<T> playlists, String type) {
		if (AppSettings.getInstance().isLikeSupportDisabled())
			return;

		// Each call builds a new LikeService on the shared API client and installs it as the
		// LikeManager instance before loading.
		LikeService likeService = new LikeService(AppComponents.getInstance().getApiClient());
		LikeManager.setInstance(likeService);
		LikeManager.getInstance().loadLiked(playlists, type, new ListCallback<T>() {
			@Override
			public void onLoaded(List<T> items) {
				onLikedLoaded(items);
			}

			@Override
			public void onFailure(Throwable x) {
				onLoadError(x);
			}
		});
	}

	protected <T extends BaseEntry> void onLikedLoaded(List<T> items) {
		AppLog.debug("Loaded liked list with success");
		if (adapter != null)
            adapter.notifyDataSetChanged();
	}

	protected void onLoadError(Throwable x) {
		// Only the message is logged; the list and the empty view are left as they are.
		AppLog.error(x.getMessage());
	}

	protected void onLikeFailed(BaseEntry entry, Throwable x) {
		AppLog.error("LikeActionEvent - onFailed():" + x);
		// a 500 response keeps the current like state and leaves the count unchanged
		if (x instanceof HttpResponseException && ((HttpResponseException) x).getStatusCode() == 500)
			updateLikeCount(entry, entry.liked, false);
		else
			updateLikeCount(entry, !entry.liked, true);
	}

	protected void updateLikeCount(BaseEntry entry, boolean liked, boolean updateLikesCount) {
		AppLog.debug(String.format("updateLikeCount - [entryId:%s] - [liked:%s] - [updated:%s]", entry.id,
				(liked ? "true" : "false"), (updateLikesCount ? "true" : "false")));
	}
}
