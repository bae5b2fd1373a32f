/*
 * Loads a list page by page. onScroll marks when the last row comes into view, and
 * onScrollStateChanged requests pageNumber once scrolling stops. Subclasses fetch the page in
 * loadPage and report to onItemsLoaded or onError. Three flags gate paging: loading blocks
 * overlapping requests, reachedEnd stops them after a short or failed page, and scrolledToEnd
 * carries the bottom-reached state from one scroll callback to the other. reload starts again from
 * START_PAGE, and a first page replaces the adapter's contents instead of being appended.
 */
package orion.app.ui.common;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.afollestad.materialdialogs.MaterialDialog;

import ads.mediation.AppSettings;

import java.util.List;

import orion.app.R;
import orion.lib.core.ProgressFragment;
import orion.lib.core.util.EmptyTextSource;

public abstract class PagingFragment extends ProgressFragment implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener {

    protected static final int START_PAGE = 1;

    /**
     * Replaced in onActivityCreated by the app's max limit; a page shorter than this ends paging.
     */
    protected int pageSize = 20;
    protected int pageNumber;
    protected boolean reachedEnd;
    protected boolean loading;
    protected boolean scrolledToEnd;

    protected ArrayAdapter adapter;

    // ///////////////////////////////////////
    // LOADING DIALOG

    protected MaterialDialog loadingDialog;

    private void createLoadingDialog() {
        // Any earlier dialog is dismissed before a new one replaces it, so repeated creation does
        // not leave one showing.
        if (loadingDialog != null)
            loadingDialog.dismiss();

        loadingDialog = new MaterialDialog.Builder(activity).content(R.string.message_loading)
                .progress(true, 0).build();
    }

    protected void showLoading() {
        // Does nothing before the dialog exists or while the fragment is not added.
        if (!isAdded() || loadingDialog == null)
            return;

        loadingDialog.show();
    }

    public void hideLoading() {
        if (!isAdded() || loadingDialog == null)
            return;

        if (loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    // ////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // pageSize is set before super.onActivityCreated so it is in place for any load started
        // there.
        pageSize = AppSettings.getInstance().getMaxLimit();
        super.onActivityCreated(savedInstanceState);

        createLoadingDialog();
        // Paging starts off; only a later full-size page sets reachedEnd back to false.
        reachedEnd = true;
        loading = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        hideLoading();
    }

    protected abstract int getLayoutId();

    protected abstract ArrayAdapter createAdapter();

    @Override
    protected String getEmptyText() {
        return getString(R.string.Commons_No_Update);
    }

    // ////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onRefresh() {
        refresh();
    }

    // ///////////////////////////////////////
    // ON SCROLL (for paging)

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Paging waits for the list to stop, so one fling to the bottom yields one request; the
        // flag is cleared even when loading or reachedEnd blocks the request.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (scrolledToEnd) {
                scrolledToEnd = false;

                if (!reachedEnd && !loading) {
                    onScrollLoadStart();
                    requestPage(pageNumber);
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: firstVisibleItem 15 with 5 visible rows and 20 in total gives 20 >= 20, so the
        // end is marked; the total counts header and footer views too.
        if (!reachedEnd && !loading && ((firstVisibleItem + visibleItemCount) >= totalItemCount)) {
            scrolledToEnd = true;
        }
    }

    @Override
    public void onEmptyRefresh() {
        // Reloads only when the adapter has no rows; an adapter with a header row never reports 0,
        // a case SearchListFragment handles.
        if (adapter != null && adapter.getCount() == 0) {
            showProgress(true);
            reload();
        }
    }

    @Override
    public void onRetry() {
        showProgressAnimated(true);
        reload();
    }

    // ////////////////////////////////////////////////////////////////////////////////////

    @SuppressWarnings("unchecked")
    protected void onItemsLoaded(final List items) {
        Activity activity = this.activity;
        if (activity != null) {
            // Results are applied on the UI thread; when the fragment has no activity they are
            // dropped.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgressAnimated(false);
                    showProgress(false);
                    setRefreshing(false);
                    onLoadComplete();

                    // Example: with pageSize 20, a first page of 20 items leaves reachedEnd false,
                    // clears the adapter and moves pageNumber to 2; a second page of 7 sets
                    // reachedEnd. A null list also ends paging and adds nothing.
                    reachedEnd = (items == null) || (items.size() < pageSize);

                    if (pageNumber == START_PAGE)
                        adapter.clear();

                    if (items != null) {
                        adapter.addAll(items);
                    }
                    ++pageNumber;

                    setEmptyShown(adapter == null || adapter.getCount() == 0);
                    loading = false;
                }
            });
        }
    }

    protected void onError(Throwable x) {
        showProgressAnimated(false);
        showProgress(false);
        setRefreshing(false);
        onLoadComplete();

        // A failed page stops scroll paging until the next reload; rows already shown stay.
        reachedEnd = true;
        loading = false;

        setEmptyShown(adapter == null || adapter.getCount() == 0);

        // The empty text changes only when the error maps to a non-empty message.
        String message = EmptyTextSource.fromError(x);
        if (!TextUtils.isEmpty(message)) {
            setEmptyText(message);
        }
    }

    // ///////////////////////////////////////
    // PROTECTED VIRTUAL METHODS

    protected abstract void loadPage(int page);

    protected void reload() {
        // With pageNumber back at START_PAGE, onItemsLoaded clears the adapter before adding the
        // new first page.
        pageNumber = START_PAGE;

        setEmptyShown(false);

        loadPage(pageNumber);
    }

    protected void requestPage(int page) {
        loadPage(page);
    }

    protected void onLoadComplete() {
    }

    protected void onScrollLoadStart() {
    }

    protected boolean shouldDelayRefresh() {
        return false;
    }

    /**
     * Set by subclasses once their whole list has arrived; a recreated view then shows the kept
     * items instead of loading again.
     */
    protected boolean isLoaded;

    protected boolean shouldLoadData() {
        return !isLoaded;
    }

    /** A whole-list load failed: same as a failed page. */
    protected void onLoadFailed(Throwable x) {
        onError(x);
    }

    /** Empties the list and starts paging over from the first page. */
    protected void resetList() {
        // Clears the position and the rows without requesting a page; reachedEnd is left as it is.
        pageNumber = START_PAGE;
        scrolledToEnd = false;
        loading = false;
        if (adapter != null) {
            adapter.clear();
        }
    }

    protected void refresh() {
        reload();
    }

    @Override
    public void reloadData() {
        reload();
    }
}
