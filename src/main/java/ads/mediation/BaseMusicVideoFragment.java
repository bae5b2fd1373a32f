package ads.mediation;

import java.util.List;

import orion.app.ui.common.HeaderArrayAdapter;

/**
 * A list of music videos with a header row, loaded in one request; the rows' buttons come to the
 * ItemClickListener methods.
 */
public abstract class BaseMusicVideoFragment extends BaseHeaderListFragment implements HeaderArrayAdapter.ItemClickListener {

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
}
