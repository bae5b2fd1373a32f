/*
 * Lists the device country's top music videos from an iTunes chart through a YouTubeVideoAdapter,
 * under a header with a video count and play, shuffle and toggle buttons. loadPage fetches the
 * chart on AsyncRunner and passes the results to onItemsLoaded. The header buttons and row taps
 * post an OpenVideoPlayerEvent built from the adapter's getVideos list, and a row's action button
 * opens a download or similar-search menu. The fragment registers itself on the EventBus in
 * onActivityCreated and refreshes the adapter when a DownloadQueuedEvent arrives. Toggle and
 * similar requests are forwarded up the fragment hierarchy to OnlineMainFragment.
 */
package ads.mediation;

import android.content.Intent;
import android.os.Bundle;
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
import orion.app.ui.common.BackHandlingFragment;
import orion.app.ui.main.OnlineMainFragment;
import orion.lib.core.SimpleFragmentActivity;
import orion.lib.services.itunes.task.ITunesTop100VideosTask;
import orion.lib.services.musicvideo.model.MusicVideoEntry;
import orion.lib.services.song.model.SongEntry;

public class TopVideosListFragment extends BaseMusicVideoFragment {

    private View headerView;

    private TextView titleView;
    private ImageView playImageView;
    private ImageView shuffleImageView;
    private ImageView toggleImageView;

    @Override
    protected boolean hasHeaderRow() {
        return true;
    }

    /**
     * isSecondLayout switches to the alternate header layout. The play and shuffle buttons are
     * null-checked in setupHeader so either layout can be used.
     */
    @Override
    protected int getHeaderLayout() {
        int layout = R.layout.album_header_item;
        if (AppSettings.getInstance().isSecondLayout()) {
            layout = R.layout.album_header_item_empty;
        }
        return layout;
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.MainTabFragment_Video);
    }

    @Override
    protected boolean shouldDelayRefresh() {
        return true;
    }

    /**
     * Adds the header as a non-selectable first list row with no divider, hidden until
     * updateHeaderCount finds items. This extra row is why onItemClick subtracts one.
     */
    @Override
    protected void setupHeader() {
        int headerLayout = getHeaderLayout();
        headerView = inflater.inflate(headerLayout, null, false);
        listView.addHeaderView(headerView, null, false);
        listView.setHeaderDividersEnabled(false);
        headerView.setVisibility(View.GONE);

        titleView = (TextView) headerView.findViewById(R.id.ListItem_Title);

        playImageView = (ImageView)headerView.findViewById(R.id.ListItem_PlayImageView);
        if (playImageView != null) {
            playImageView.setVisibility(View.VISIBLE);
            playImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playAll(false);
                }
            });
        }

        shuffleImageView = (ImageView)headerView.findViewById(R.id.ListItem_ShuffleImageView);
        if (shuffleImageView != null) {
            shuffleImageView.setVisibility(View.VISIBLE);
            shuffleImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playAll(true);
                }
            });
        }

        toggleImageView = (ImageView)headerView.findViewById(R.id.ListItem_ToggleImageView);
        toggleImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onToggleClicked();
            }
        });
    }

    /**
     * An existing adapter is reused, and its clickListener is set again each time so the row
     * buttons route to onItemButtonClick. The casts to MusicVideoListAdapter elsewhere rely on
     * this adapter type.
     */
    @Override
    protected ArrayAdapter createAdapter() {
        if (adapter == null) {
            adapter = new YouTubeVideoAdapter(activity);
        }

        ((YouTubeVideoAdapter) adapter).clickListener = this;
        return adapter;
    }

    /**
     * Header icons are set once the views exist, and the header count is updated in case items are
     * already present. Registering on the EventBus here is what lets startedDownloadEvent receive
     * events.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        DrawableHelper.setIcon(getActivity(), toggleImageView, R.drawable.ic_22_view_grid1);

        if (playImageView != null) {
            DrawableHelper.setIcon(getActivity(), playImageView, R.drawable.ic_22_play);
        }

        if (shuffleImageView != null) {
            DrawableHelper.setIcon(getActivity(), shuffleImageView, R.drawable.ic_22_shuffle);
        }

        updateHeaderCount();

        EventBus.getInstance().register(this);
    }

    /**
     * Menu choices are matched back by their localized text, ignoring case. Download appears only
     * when downloads are allowed, while Similar and Cancel are always listed. Cancel matches no
     * branch, so choosing it does nothing here.
     */
    @Override
    public void onItemButtonClick(final Object item, int position) {
        if (item instanceof BaseEntry) {

            final ArrayList<String> menuList = new ArrayList<>();
            if(AppSettings.getInstance().isDownloadAllowed()) {
                menuList.add(activity.getResources().getString(R.string.download_dialog_download));
            }
            menuList.add(activity.getResources().getString(R.string.similar));
            menuList.add(activity.getResources().getString(R.string.Menu_Option_Action_Cancel));

            DialogUtils.showListMenu(activity, menuList,
                    new DialogUtils.ItemSelectListener() {
                        @Override
                        public void onItemSelected(String itemStr) {
                            if (itemStr.equalsIgnoreCase(activity.getResources().getString(R.string.download_dialog_download))) {
                                if(item instanceof SongEntry) {
                                    EventBus.getInstance().post(new DownloadEvent((SongEntry) item));
                                } else if(item instanceof MusicVideoEntry) {
                                    showLoading();
                                    MusicVideoEntry entry = (MusicVideoEntry) item;
                                    entry.downloadRequested = true;
                                    EventBus.getInstance().post(new DownloadEvent(entry));
                                }
                            } else if (itemStr.equalsIgnoreCase(activity.getResources().getString(R.string.similar))) {
                                showSimilar((BaseEntry) item);
                            } else if (itemStr.equalsIgnoreCase(activity.getResources().getString(R.string.add_to_playlist))) {

                                if (item instanceof SongEntry) {
                                    Intent intent = new Intent(activity, SimpleFragmentActivity.class);
                                    intent.putExtra("frmtClzz", AddToPlaylistFragment.class);
                                    intent.putExtra("baseEntry", (SongEntry) item);
                                    activity.startActivity(intent);
                                }
                            }
                        }
                    }
            );

        }
    }

    /**
     * The loading flag blocks overlapping requests. The chart is fetched for the device country
     * code, and reachedEnd is set once the results arrive.
     */
    @Override
    protected void loadPage(int page) {
        if (loading) {
            return;
        }
        loading = true;
        String countryCode = DeviceCountry.getDeviceCountry(activity);
        ITunesTop100VideosTask task = new ITunesTop100VideosTask(countryCode
                , new ResultCallback<ITunesTop100VideosTask>() {
            // Runs when the task completes. updateHeaderCount skips its work if the fragment was
            // detached in the meantime.
            @Override
            public void onResult(ITunesTop100VideosTask task) {
                List<MusicVideoEntry> items = task.getResult();
                onItemsLoaded(items);
                updateHeaderCount();
                reachedEnd = true;
            }
        });
        AsyncRunner.execute(task, new Void[0]);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        List<MusicVideoEntry> musicVideoEntries = ((MusicVideoListAdapter) adapter).getVideos();
        if (!CollectionUtils.isEmpty(musicVideoEntries)) {
            // position - 1 skips the list header
            MusicVideoEntry entry = (MusicVideoEntry) getItemAt(position - 1);
            // Adapter position and list index can differ, because getVideos skips items that
            // are not entries. indexOf compares with equals and returns -1 if the entry is absent.
            int index = musicVideoEntries.indexOf(entry);

            OpenVideoPlayerEvent event = new OpenVideoPlayerEvent(activity, musicVideoEntries, index, true);
            EventBus.getInstance().post(event);
        }
    }


    /**
     * The header is shown only when the adapter has items. The count serves as both the plural
     * quantity and the displayed number, so 40 items gives the plural form for 40 with "40". The
     * isAdded check keeps getResources from running on a detached fragment.
     */
    private void updateHeaderCount() {
        if (!isAdded()) {
            return;
        }

        if (adapter != null) {
            int count = adapter.getCount();
            if (count > 0) {
                headerView.setVisibility(View.VISIBLE);
                titleView.setText(getResources().getQuantityString(R.plurals.MVFragment_TotalVideo,
                        count, count));
            } else {
                headerView.setVisibility(View.GONE);
            }
        } else {
            headerView.setVisibility(View.GONE);
        }
    }

    /**
     * Finds OnlineMainFragment as the parent, or as the grandparent behind a BackHandlingFragment,
     * and toggles its video filter. Any other hierarchy ignores the tap.
     */
    protected void onToggleClicked() {
        Fragment parentFragment = getParentFragment();

        if (parentFragment != null) {
            if (parentFragment instanceof BackHandlingFragment) {
                Fragment grandparentFragment = parentFragment.getParentFragment();
                if (grandparentFragment instanceof OnlineMainFragment) {
                    OnlineMainFragment mainFragment = (OnlineMainFragment) grandparentFragment;
                    mainFragment.toggleVideoFilter();
                }
            } else if (parentFragment instanceof OnlineMainFragment) {
                OnlineMainFragment mainFragment = (OnlineMainFragment) parentFragment;
                mainFragment.toggleVideoFilter();
            }
        }
    }

    /**
     * Uses the same lookup as onToggleClicked and hands the entry to showSearchQuery.
     */
    protected void showSimilar(BaseEntry baseEntry) {
        Fragment parentFragment = getParentFragment();

        if (parentFragment != null) {
            if (parentFragment instanceof BackHandlingFragment) {
                Fragment grandparentFragment = parentFragment.getParentFragment();
                if (grandparentFragment instanceof OnlineMainFragment) {
                    ((OnlineMainFragment) grandparentFragment).showSearchQuery(baseEntry);
                }
            } else if (parentFragment instanceof OnlineMainFragment) {
                ((OnlineMainFragment) parentFragment).showSearchQuery(baseEntry);
            }
        }
    }

    /**
     * Called through the EventBus registration made in onActivityCreated. It refreshes the rows
     * after a download is queued.
     */
    @Subscribe
    public void startedDownloadEvent(DownloadQueuedEvent event) {
        refreshAdapter();
    }

    /**
     * Starts at the first entry, or with shuffle at Random.nextInt(size), which gives 0 to 49 for
     * 50 entries. The whole list goes into the event, and an empty list posts nothing.
     */
    private void playAll(boolean random) {
        if (adapter != null) {
            List<MusicVideoEntry> entries = ((MusicVideoListAdapter) adapter).getVideos();
            if (!CollectionUtils.isEmpty(entries)) {
                int position = 0;
                if (random) {
                    Random r = new Random();
                    position = r.nextInt(entries.size());
                }

                OpenVideoPlayerEvent event = new OpenVideoPlayerEvent(activity, entries, position, true);
                EventBus.getInstance().post(event);
            }
        }
    }
}
