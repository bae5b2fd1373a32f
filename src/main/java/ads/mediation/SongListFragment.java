/*
 * Shows the player's queue in a ListView and keeps it in step through PlayerManager's local UI
 * broadcasts. The receiver is registered in onStart and removed in onStop, and onStart reloads at
 * once so that changes made while the fragment was stopped appear. reloadList replaces the
 * adapter's content and then calls updateNowPlaying, which redraws the rows so the current-track
 * color moves, then scrolls to that track. A row tap asks the service to play the tapped track.
 */
package ads.mediation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import orion.app.R;
import orion.lib.core.BaseFragment;
import orion.lib.musicplayercore.AudioPlaybackService;
import orion.lib.musicplayercore.PlayerManager;
import orion.lib.musicplayercore.Track;

/**
 * The play queue: every track of the running player, the playing one in color1. A tap plays the
 * track. The list follows the player's updates while the fragment is started.
 */
public class SongListFragment extends BaseFragment {
	private ListView listView;
	private QueueAdapter adapter;

	private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A new or reordered queue needs a full reload. A position update only changes which
			// row is current, so a redraw is enough.
			if (intent.hasExtra("InitPager") || intent.hasExtra("NewQueueOrder")) {
				reloadList();
			} else if (intent.hasExtra("UpdatePagerPosition")) {
				updateNowPlaying();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mp_song_list_fragment, container, false);
		listView = (ListView) view.findViewById(R.id.SongListFragment_ListView);
		listView.setEmptyView(view.findViewById(R.id.SongListFragment_EmptyView));
		// The adapter is created here, before onStart, so reloadList finds it; both update methods
		// return early while it is null.
		adapter = new QueueAdapter(inflater.getContext());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				AudioPlaybackService service = PlayerManager.getInstance().getService();
				if (service != null) {
					// A tap does nothing while no service is running.
					service.playTrack(adapter.getItem(position));
				}
			}
		});
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver,
				new IntentFilter(PlayerManager.ACTION_UPDATE_UI));
		reloadList();
	}

	@Override
	public void onStop() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
		super.onStop();
	}

	/**
	 * Reads the queue again.
	 */
	public void reloadList() {
		if (adapter == null) {
			return;
		}
		List<AudioTrack> queue = PlayerManager.getInstance().getQueue();
		adapter.clear();
		if (queue != null) {
			// The adapter holds its own copy of the queue, so its rows change only on the next
			// reload.
			adapter.addAll(new ArrayList<Track>(queue));
		}
		updateNowPlaying();
	}

	/**
	 * Marks the playing track and scrolls to it.
	 */
	public void updateNowPlaying() {
		if (adapter == null) {
			return;
		}
		adapter.notifyDataSetChanged();
		// The index comes from PlayerManager's queue, so it is checked against the adapter count.
		// A missing track gives -1, which also fails the check and leaves the scroll position as
		// it is.
		int index = PlayerManager.getInstance().indexOf(PlayerManager.getInstance().getCurrentTrack());
		if (index >= 0 && index < adapter.getCount()) {
			listView.setSelection(index);
		}
	}

	private static class QueueAdapter extends ArrayAdapter<Track> {
		QueueAdapter(Context context) {
			super(context, R.layout.mp_song_list_item);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are recycled, so the text and color are set on every call to clear the
			// previous track's state.
			View view = convertView != null ? convertView
					: LayoutInflater.from(getContext()).inflate(R.layout.mp_song_list_item, parent, false);
			Track track = getItem(position);
			TextView title = (TextView) view.findViewById(R.id.SongListItem_Title);
			TextView subtitle = (TextView) view.findViewById(R.id.SongListItem_Subtitle);
			title.setText(track.getTitle());
			// Shows the artist when known and the album otherwise.
			subtitle.setText(track.getArtist() != null ? track.getArtist() : track.getAlbum());
			// Compared by reference with the player's current track object.
			boolean playing = track == PlayerManager.getInstance().getCurrentTrack();
			title.setTextColor(playing ? getContext().getResources().getColor(R.color.color1) : 0xFF212121);
			return view;
		}
	}
}
