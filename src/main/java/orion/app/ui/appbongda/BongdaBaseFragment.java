/*
 * Shared base for the genre-list screens. It reads the content type, id and title from the
 * fragment arguments, shows genre entries in a plain list with no dividers, selector highlight,
 * padding or swipe refresh, and handles the two kinds of selection that BongdaGenreAdapter's item
 * views are wired to report. A selected video opens the player through the event bus and is
 * counted as a view. A selected genre opens a BongdaVideoGridFragment for that genre's id.
 */
package orion.app.ui.appbongda;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import ads.mediation.CollectionUtils;
import ads.mediation.EventBus;
import ads.mediation.OpenVideoPlayerEvent;
import ads.mediation.ErrorReporter;

import java.util.ArrayList;
import java.util.List;

import orion.app.R;
import orion.app.ui.common.PagedListFragment;
import orion.lib.services.genre.GenreEntry;
import orion.lib.services.musicvideo.model.MusicVideoEntry;

public abstract class BongdaBaseFragment extends PagedListFragment<GenreEntry> implements BongdaGenreAdapter.ItemListener {
    /**
     * CONTENT_ID and CONTENT_TITLE use the same strings that BongdaVideoGridFragment reads, so a
     * Bundle filled with either class's keys works for both.
     */
    public static final String CONTENT_TYPE = "ContentType";
    public static final String CONTENT_ID = "ContentId";
    public static final String CONTENT_TITLE = "ContentTitle";

    protected String contentTitle;
    protected String contentId;
    protected int contentType;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The arguments are read before super.onActivityCreated, so the fields are set when the
        // parent's setup runs. With no type argument the type is 32, which
        // BongdaCategoryFragment.loadPage sends as "sport".
        if (getActivity() != null) {
            contentType = getArguments().getInt(CONTENT_TYPE, 32);
            contentId = getArguments().getString(CONTENT_ID);
            contentTitle = getArguments().getString(CONTENT_TITLE);
        }

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected String getDefaultTitle() {
        // A missing or empty title argument falls back to the generic video label.
        return (!TextUtils.isEmpty(contentTitle)) ? contentTitle : getResources().getString(R.string.MainTabFragment_Video);
    }

    @Override
    protected String getEntryType() {
        return "Genre";
    }

    @Override
    protected boolean isSwipeRefreshEnabled() {
        return false;
    }

    @Override
    protected boolean applyListPadding() {
        return false;
    }

    @Override
    public String getEmptyMessage() {
        return getResources().getString(R.string.Commons_No_Update);
    }


    @Override
    protected void configureListView(ListView listView) {
        super.configureListView(listView);

        listView.setDividerHeight(0);
        listView.setSelector(android.R.color.transparent);
    }


    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }


    @Override
    public void onVideoSelected(MusicVideoEntry item) {
        // An entry with its own playlist plays that playlist from index 0. Otherwise the entry is
        // wrapped alone in a one-item list, so the player always receives a list that starts at
        // the tapped content.
        if (!CollectionUtils.isEmpty(item.playlist)) {

            EventBus.getInstance().post(new OpenVideoPlayerEvent(activity, item.playlist, 0, true));
        }
        else {
            List<MusicVideoEntry> musicVideoEntries = new ArrayList<>();
            musicVideoEntries.add(item);

            EventBus.getInstance().post(new OpenVideoPlayerEvent(activity, musicVideoEntries, 0, true));
        }
        // The view is counted with the tapped entry's id and title in both branches, even when its
        // playlist is what gets played.
        ErrorReporter.getInstance().incrementView(item.id, item.getTitle());
    }

    @Override public void onGenreSelected(GenreEntry item) {

        // A genre without an id is ignored. Otherwise its id and title go under the grid
        // fragment's own keys.
        if (!TextUtils.isEmpty(item.id)) {
            Bundle data = new Bundle();
            data.putString(BongdaVideoGridFragment.CONTENT_ID, item.id);
            data.putString(BongdaVideoGridFragment.CONTENT_TITLE, item.title);
            openFragment(BongdaVideoGridFragment.class, data);
        }
    }


}
