/*
 * Shows the user's music videos as a grid tab and turns taps into player events. SongLoader fills
 * the grid through listCallback, which sets the items, refreshes the count view and marks the
 * fragment loaded; on error it only shows the error and refreshes the count. A cell tap, the play
 * button and the shuffle button each post an OpenVideoPlayerEvent with the adapter's video list
 * and a start index. The item menu can delete a video: it is removed from storage first and from
 * the adapter only when that succeeds. The toggle asks an enclosing fragment to switch view mode.
 */
package ads.mediation;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import orion.app.R;
import orion.app.ui.common.HeaderArrayAdapter;
import orion.app.ui.main.OfflineMainFragment;
import orion.lib.services.musicvideo.model.MusicVideoEntry;

public class MusicVideoFragment extends BaseVideoGridFragment implements HeaderArrayAdapter.ItemClickListener {

    /**
     * Receives the result of loadData. isLoaded is set only on success, so a failed load leaves
     * the fragment marked as not loaded.
     */
    protected MediaLoadListener<BaseEntry> listCallback = new MediaLoadListener<BaseEntry>() {
        @Override
        public void onSuccess(List result) {
            setItems(result);
            // Runs after setItems so the count reflects the new adapter contents; it also runs on
            // error so the count view is hidden or kept in step with what is shown.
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
    public String getTabTitle() {
        return getString(R.string.MainTabFragment_Video);
    }

    @Override
    protected String getEmptyMessage() {
        return getResources().getString(R.string.empty_my_videos);
    }

    @Override
    protected ArrayAdapter createAdapter() {
        // Reuses one adapter per fragment, so repeated calls keep the same items and the listener
        // wiring done below.
        if (adapter != null) {
            return adapter;
        } else {
            // The new adapter gets this fragment as its listener, so taps on a cell's more button
            // arrive in onItemMenuClick.
            adapter = new MusicVideoGridAdapter(getActivity());
            ((MusicVideoGridAdapter) adapter).listener = this;
            return adapter;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DrawableHelper.setIcon(getActivity(), toggleImage, R.drawable.ic_22_view_list1);
        DrawableHelper.setIcon(getActivity(), playImage, R.drawable.ic_22_play);
        DrawableHelper.setIcon(getActivity(), shuffleImage, R.drawable.ic_22_shuffle);
    }

    @Override
    protected void loadData(int limit) {
        // The loading flag drops repeat requests while a load is pending. The limit argument is
        // not passed on; the same fixed arguments are sent every time.
        if (!loading) {
            loading = true;
            SongLoader.loadMedia(activity, MediaType.MusicVideo, 0, 0, listCallback);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        ArrayList<MusicVideoEntry> list = ((MusicVideoGridAdapter) adapter).getVideos();
        if (!CollectionUtils.isEmpty(list)) {
            // Treats grid position i as one past the video index, so i=3 starts at video 2; i=0 is
            // clamped to 0 rather than -1.
            int startPos = Math.max(0, i - 1);
            EventBus.getInstance().post(new OpenVideoPlayerEvent(activity, list, startPos, true));
        }
    }

    @Override
    protected void playVideos(boolean playMix) {
        List<MusicVideoEntry> list = ((MusicVideoGridAdapter) adapter).getVideos();
        if (!CollectionUtils.isEmpty(list)) {
            // For shuffle, a random start in [0, size), e.g. 0..4 for five videos. The empty check
            // above matters here, because nextInt(0) would throw.
            int startPos = playMix ? new Random().nextInt(list.size()) : 0;
            EventBus.getInstance().post(new OpenVideoPlayerEvent(activity, list, startPos, true));
        }
    }

    @Override
    protected void updateCount() {
        // getResources fails on a fragment that is not attached, so nothing is updated when a late
        // load callback arrives after detach.
        if (isAdded()) {
            if (adapter != null) {
                int count = adapter.getCount();
                //hide the count view if there are no videos
                if (count > 0) {
                    countView.setVisibility(View.VISIBLE);
                    // count is passed twice: once to choose the plural form and once as the format
                    // argument shown in the text.
                    countText.setText(getResources().getQuantityString(R.plurals.MVFragment_TotalVideo, count, count));
                } else
                    countView.setVisibility(View.GONE);
            } else
                countView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void notifyParent() {
        // Looks at most two levels up. A VideoSwitcherFragment toggles the view mode. Through a
        // TabContainerFragment the grandparent is checked instead. An OfflineMainFragment switches
        // its video tab to the other view mode.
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

    @Override
    public void onItemMenuClick(final Object item, int position) {
        // The item is checked against BaseEntry but then cast to MusicVideoEntry for the menu and
        // for the delete below.
        if (item instanceof BaseEntry) {
            DialogUtils.showMusicVideoMenu(this.activity, (MusicVideoEntry) item,
                    new DialogUtils.ItemSelectListener() {
                        @Override
                        public void onItemSelected(final String selectedItem) {
                            // Compares the chosen label with the localized Delete string, ignoring
                            // case; any other menu choice does nothing here.
                            if (selectedItem.equalsIgnoreCase(activity.getResources().getString(R.string.Delete))) {
                                DialogUtils.showDeleteMessageMenu(activity, R.string.Commons_RequireConfirmDeleteVideo, new DialogUtils.ConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        // deleteMedia returns a count; only a positive result
                                        // counts as success and changes the adapter.
                                        int res = SongLoader.deleteMedia(activity, ((MusicVideoEntry) item).localId);
                                        if (res > 0) {
                                            if (adapter != null) {
                                                // Remove, then notify, then recount, so the grid and
                                                // the count text both show the list without the
                                                // deleted video.
                                                adapter.remove(item);
                                                adapter.notifyDataSetChanged();
                                                updateCount();
                                            }
                                            // The user confirms asynchronously, and by then the
                                            // fragment's view may be gone, so the snackbar is
                                            // skipped in that case.
                                            if (getView() != null)
                                                Snackbar.make(getView(), R.string.Commons_CompletedDelete, Snackbar.LENGTH_SHORT).show();
                                            // Posted after every successful delete, including when
                                            // the adapter is null, so other subscribers still
                                            // learn that the media changed.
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
}
