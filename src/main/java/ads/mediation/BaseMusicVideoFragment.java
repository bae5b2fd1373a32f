package ads.mediation;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import orion.app.ui.common.HeaderArrayAdapter;
import orion.lib.services.musicvideo.model.MusicVideoEntry;

/**
 * A list of music videos with a header row, loaded in one request. A tap plays the videos from
 * the tapped one; the rows' buttons come to the ItemClickListener methods.
 */
public abstract class BaseMusicVideoFragment extends BaseListFragment3 implements HeaderArrayAdapter.ItemClickListener {

    /** The adapter createAdapter made, kept under its own name by the subclasses. */
    protected ArrayAdapter listAdapter;

    @Override
    protected void loadPage(int page) {
        loadData(pageSize);
    }

    /** Loads the videos, at most limit of them where the source pages. */
    protected void loadData(int limit) {
    }

    protected void setItems(List items) {
        onItemsLoaded(items);
    }

    protected void showError(Exception error) {
        onError(error);
    }

    protected void refreshList() {
        refreshAdapter();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ArrayList<MusicVideoEntry> videos = new ArrayList<MusicVideoEntry>();
        Object clicked = getListItem(position);
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof MusicVideoEntry) {
                videos.add((MusicVideoEntry) adapter.getItem(i));
            }
        }
        int index = videos.indexOf(clicked);
        if (index >= 0) {
            EventBus.getInstance().post(new OpenVideoPlayerEvent(activity, videos, index, true));
        }
    }
}
