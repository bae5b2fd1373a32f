/*
 * Shows the user's music videos as a list with a header row that holds a total count and play,
 * shuffle and view-toggle buttons. setupHeader inflates the header, adds it to the list as
 * non-selectable and hides it; updateCount shows it only when the adapter has items. Loading
 * follows the grid tab: SongLoader results go through listCallback into setItems, then
 * updateCount. Row taps, play and shuffle post an OpenVideoPlayerEvent with the adapter's videos.
 * The item menu deletes a video from storage and, only on success, from the adapter, then
 * refreshes the list and count.
 */
package ads.mediation;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import orion.app.R;
import orion.app.ui.main.OfflineMainFragment;
import orion.lib.services.musicvideo.model.MusicVideoEntry;

public class MusicVideoListFragment extends BaseMusicVideoFragment {

    /**
     * Header views are filled in setupHeader; updateCount and onActivityCreated use them
     * afterwards.
     */
    private View headerView;
    private TextView titleText;
    private ImageView playImage;
    private ImageView shuffleImage;
    private ImageView toggleImage;

    /**
     * Same handling as the grid tab: isLoaded is set only on success, and the count is refreshed
     * in both outcomes.
     */
    protected MediaLoadListener<BaseEntry> listCallback = new MediaLoadListener<BaseEntry>() {
        @Override
        public void onSuccess(List result) {
            setItems(result);
            updateCount();
            isLoaded = true;
        }

        @Override
        public void onError(Exception error) {
            showError(error);
            updateCount();
        }
    };

    @Override
    protected boolean hasHeader() {
        return true;
    }

    @Override
    protected int getHeaderLayout() {
        // Chooses between two header layouts by the layout setting. Both must contain the ids
        // looked up in setupHeader, or findViewById returns null and the listener setup fails.
        return (AppSettings.getInstance().isSecondLayout() ? R.layout.album_header_item_empty : R.layout.album_header_item);
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.MainTabFragment_Video);
    }

    @Override
    protected String getEmptyMessage() {
        return getResources().getString(R.string.empty_my_videos);
    }


    /**
     * Inflated without a parent because the list view adds it. Passing false to addHeaderView
     * makes the header not selectable, and it starts hidden until updateCount finds items.
     */
    @Override
    protected void setupHeader() {
        int layoutId = getHeaderLayout();
        headerView = inflater.inflate(layoutId, null, false);
        listView.addHeaderView(headerView, null, false);
        listView.setHeaderDividersEnabled(false);
        headerView.setVisibility(View.GONE);
        titleText = (TextView) headerView.findViewById(R.id.ListItem_Title);
        playImage = (ImageView) headerView.findViewById(R.id.ListItem_PlayImageView);
        shuffleImage = (ImageView) headerView.findViewById(R.id.ListItem_ShuffleImageView);
        toggleImage = (ImageView) headerView.findViewById(R.id.ListItem_ToggleImageView);
        // Each header button delegates to a method of this fragment: toggle to notifyParent, play
        // to an ordered start, shuffle to a random start.
        toggleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyParent();
            }
        });

        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVideos(false);
            }
        });

        shuffleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVideos(true);
            }
        });
    }

    @Override
    protected ArrayAdapter createAdapter() {
        if (adapter != null) {
            return adapter;
        } else {
            // Built on the host activity and reused across calls; this fragment becomes its
            // listener for item menu taps.
            adapter = new FooterlessMusicVideoListAdapter(activity);
            ((FooterlessMusicVideoListAdapter) adapter).listener = this;
            return adapter;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The toggle shows the grid icon here, while the grid tab uses the list icon, since each
        // one switches to the other mode.
        DrawableHelper.setIcon(getActivity(), toggleImage, R.drawable.ic_22_view_grid1);
        DrawableHelper.setIcon(getActivity(), playImage, R.drawable.ic_22_play);
        DrawableHelper.setIcon(getActivity(), shuffleImage, R.drawable.ic_22_shuffle);
        // Runs at this point so the header's visibility and count match whatever the adapter
        // already holds.
        updateCount();
    }


    @Override
    protected void loadData(int limit) {
        // Repeat requests are ignored while loading is set; the page limit is not used for this
        // source.
        if (!loading) {
            loading = true;
            SongLoader.loadMedia(activity, MediaType.MusicVideo, 0, 0, listCallback);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        ArrayList<MusicVideoEntry> list = ((MusicVideoListAdapter) adapter).getVideos();
        if (!CollectionUtils.isEmpty(list)) {
            // The list's own rows map position i to its video (past the spacer, the count header
            // and any ad row). The clamp keeps a header position at 0.
            int startPos = Math.max(0, list.indexOf(listView.getItemAtPosition(i)));
            EventBus.getInstance().post(new OpenVideoPlayerEvent(activity, list, startPos, true));
        }
    }

    /**
     * Same delete flow as the grid tab, except that refreshList redraws the list in place of
     * notifyDataSetChanged.
     */
    @Override
    public void onItemMenuClick(final Object item, int position) {
        if (item instanceof BaseEntry) {
            DialogUtils.showMusicVideoMenu(this.activity, (MusicVideoEntry) item,
                    new DialogUtils.ItemSelectListener() {
                        @Override
                        public void onItemSelected(final String selectedItem) {
                            if (selectedItem.equalsIgnoreCase(activity.getResources().getString(R.string.Delete))) {
                                DialogUtils.showDeleteMessageMenu(activity, R.string.Commons_RequireConfirmDeleteVideo, new DialogUtils.ConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        // Only a positive delete count changes the adapter;
                                        // otherwise an error snackbar is shown and the list is
                                        // left as it is.
                                        int res = SongLoader.deleteMedia(activity, ((MusicVideoEntry) item).localId);
                                        if (res > 0) {
                                            if (adapter != null) {
                                                adapter.remove(item);
                                                // The count is recomputed after the list is
                                                // refreshed, so deleting the last video hides the
                                                // header.
                                                refreshList();
                                                updateCount();
                                            }
                                            if (getView() != null)
                                                Snackbar.make(getView(), R.string.Commons_CompletedDelete, Snackbar.LENGTH_SHORT).show();
                                            EventBus.getInstance().post(new MediaChangedEvent());
                                        } else {
                                            if (getView() != null)
                                                Snackbar.make(getView(), R.string.error_title, Snackbar.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        }
                    }
            );
        }
    }

    private void playVideos(boolean playMix) {
        List<MusicVideoEntry> list = ((MusicVideoListAdapter) adapter).getVideos();
        if (!CollectionUtils.isEmpty(list)) {
            // A random start in [0, size) for shuffle, e.g. 0..2 for three videos; the empty check
            // keeps nextInt from getting 0.
            int startPos = playMix ? new Random().nextInt(list.size()) : 0;
            EventBus.getInstance().post(new OpenVideoPlayerEvent(activity, list, startPos, true));
        }
    }

    private void updateCount() {
        // Skipped when detached, since getResources needs an attached fragment; the header views
        // also exist only after setupHeader has run.
        if (isAdded()) {
            if (adapter != null) {
                int count = adapter.getCount();
                //hide the header if there are no videos
                if (count > 0) {
                    headerView.setVisibility(View.VISIBLE);
                    // The count picks the plural form and also fills the format argument.
                    titleText.setText(getResources().getQuantityString(R.plurals.MVFragment_TotalVideo, count, count));
                } else
                    headerView.setVisibility(View.GONE);
            } else
                headerView.setVisibility(View.GONE);
        }
    }

    /**
     * Same walk as the grid tab. The toggle switches the parent, or the OfflineMainFragment's
     * video tab, to the other view mode.
     */
    private void notifyParent() {
        Fragment parent = getParentFragment();
        if (parent != null) {
            if (parent instanceof VideoSwitcherFragment) {
                ((VideoSwitcherFragment) parent).toggleViewMode();
            } else if (parent instanceof TabContainerFragment) {
                Fragment grandParent = parent.getParentFragment();
                if (grandParent instanceof VideoSwitcherFragment) {
                    ((VideoSwitcherFragment) grandParent).toggleViewMode();
                } else if(grandParent instanceof OfflineMainFragment){
                    ((OfflineMainFragment) grandParent).toggleVideoListMode();
                }
            } else if (parent instanceof OfflineMainFragment) {
                ((OfflineMainFragment) parent).toggleVideoListMode();
            }
        }
    }
}
