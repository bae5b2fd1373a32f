package ads.mediation;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import orion.app.R;
import orion.app.player.DraggablePanelManager;
import orion.app.player.video.service.VideoPlaybackService;
import orion.lib.core.BaseFragment;
import orion.lib.services.musicvideo.model.MusicVideoEntry;

/**
 * Below the video: the playing video with its like, comment, more and download buttons, then the
 * queue. A tap on a queued video plays it. The panel manager expands it to show the queue again
 * and collapses it back to the top when the panel is maximized.
 */
public class VideoBottomFragment extends BaseFragment implements DraggablePanelManager.FragmentCallback,
		VideoQueueAdapter.MusicVideoActionListener {
	private ListView listView;
	private VideoQueueAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.vp_bottom_fragment, container, false);
		listView = (ListView) view.findViewById(R.id.VideoBottom_ListView);
		adapter = new VideoQueueAdapter(inflater.getContext(), new ArrayList<MusicVideoEntry>());
		adapter.listener = this;
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Row 0 is the playing video; rows after it are the queue, shifted by one.
				EventBus.getInstance().post(new PlayVideoFromPositionEvent(Math.max(0, position - 1), position == 0));
			}
		});
		expand();
		return view;
	}

	/**
	 * Shows the current queue.
	 */
	@Override
	public void expand() {
		if (adapter == null) {
			return;
		}
		adapter.clear();
		if (VideoPlaybackService.getInstance().getCurrentEntry() != null) {
			adapter.addAll(VideoPlaybackService.getInstance().getPlaylist());
		}
		adapter.notifyDataSetChanged();
		adapter.updateDownloadButton();
		if (getView() != null) {
			getView().setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Back to the top of the list, where the playing video is.
	 */
	@Override
	public void collapse() {
		if (listView != null) {
			listView.setSelection(0);
		}
	}

	@Override
	public void onMoreClicked(MusicVideoEntry entry) {
		DialogUtils.showEntryMenu(getActivity(), entry);
	}

	@Override
	public void onLikeClicked(final MusicVideoEntry entry) {
		final boolean liked = !entry.liked;
		LikeManager.getInstance().like(entry, liked, new LikeActionEvent.LikeCallback() {
			@Override
			public void onSuccess() {
				entry.liked = liked;
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(Throwable x) {
				AppLog.error("Like video failed: " + x);
			}
		});
	}

	@Override
	public void onCommentClicked(MusicVideoEntry entry) {
		EventBus.getInstance().post(new CommentRequest(getActivity(), entry.type, entry.getId(), true));
	}

	@Override
	public void onDownloadClicked(MusicVideoEntry video) {
		EventBus.getInstance().post(new DownloadEvent(video));
	}
}
