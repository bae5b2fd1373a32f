/*
 * Shows a grid of entries of one object type that can be searched and sorted, paged through
 * PagingFragment. A segment control in the header sets sortOrder and text changes set query, and
 * either one reloads from the first page. loadPage runs a search through the shared data source
 * when query is non-empty, and otherwise a sorted list query from createListQuery. That query is
 * limited to the object named by the toObjectId argument when there is one. Both paths report to
 * loadCallback, which fills the grid and then loads the liked state of the new items.
 */
package orion.app.ui.common;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import com.etsy.android.grid.StaggeredGridView;

import ads.mediation.AppComponents;
import ads.mediation.BaseEntry;
import ads.mediation.DataSource;
import ads.mediation.DataSourceManager;
import ads.mediation.JsonHelper;
import ads.mediation.JsonValueUtils;
import ads.mediation.ListCallback;
import ads.mediation.SearchDataSource;
import ads.mediation.ServiceQuery;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import orion.app.R;
import orion.app.library.segmentcontrol.SegmentedGroup;

public abstract class SearchFilterFragment<T extends BaseEntry> extends StaggeredGridFragment implements
        TextWatcher, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {

    protected SegmentedGroup segmentedGroup;

    protected String objectId;
    protected String query;
    protected int sortOrder;

    protected SearchDataSource dataSource;
    protected ServiceQuery loader;

    /**
     * The liked state is requested only after onItemsLoaded has added the items, and onLikedLoaded
     * then refreshes the adapter.
     */
    protected ListCallback loadCallback = new ListCallback<T>() {

        @Override
        public void onLoaded(List<T> items) {
            SearchFilterFragment.this.onItemsLoaded(items);
            loadLikedEntries(items, getObjectType());
        }

        @Override
        public void onFailure(Throwable x) {
            SearchFilterFragment.this.onError(x);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The header is added only after super.onCreateView has built the view.
        View root = super.onCreateView(inflater, container, savedInstanceState);

        if (hasHeader()) {
            addHeader();
        }

        return root;
    }

    protected void addHeader() {
        int layoutId = getHeaderLayout();
        View headerView = inflater.inflate(layoutId, null, false);
        gridView.addHeaderView(headerView);

        segmentedGroup = (SegmentedGroup) headerView.findViewById(R.id.segmentControl);

        query = null;
        // query and sortOrder return to their defaults each time a header is built, so a recreated
        // view starts unfiltered and sorted by likes.
        sortOrder = 0;

        View messageView = headerView.findViewById(R.id.messageContainer);
        // The header layout must contain messageContainer, which is used without a null check and
        // always hidden here.
        messageView.setVisibility(View.GONE);

        View separator = headerView.findViewById(R.id.separatorContainer);
        if (separator != null)
            separator.setVisibility(View.VISIBLE);

        // Listening starts only when the group is present; onSegmentAttached lets subclasses
        // adjust the group once it is shown.
        if (hasSegmentControl() && segmentedGroup != null) {
            segmentedGroup.setOnCheckedChangeListener(this);
            segmentedGroup.setVisibility(View.VISIBLE);
            onSegmentAttached(segmentedGroup);
        }
    }

    protected int getHeaderLayout() {
        return R.layout.search_filter_list_view_header;
    }

    protected boolean hasHeader() {
        return true;
    }

    protected boolean hasSegmentControl() {
        return true;
    }

    protected void onSegmentAttached(SegmentedGroup segmentedGroup) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // objectId is read before super.onActivityCreated so it is in place for any load started
        // there.
        if (getArguments() != null)
            objectId = getArguments().getString("toObjectId");

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected String getEmptyMessage() {
        // A non-empty title argument takes precedence over getDefaultTitle.
        if (getArguments() != null) {
            String title = getArguments().getString("title");
            if (!TextUtils.isEmpty(title))
                return title;
        }

        return getDefaultTitle();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Ids other than the three buttons leave the order unchanged.
        switch (checkedId) {
            case R.id.button1:
                applySortOrder(0);
                break;

            case R.id.button2:
                applySortOrder(1);
                break;

            case R.id.button3:
                applySortOrder(2);
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every keystroke reloads from the first page with the new text; an empty text switches
        // back to the list query.
        String query = s.toString();
        applyQuery(query);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    protected void applyQuery(String query) {
        this.query = query;
        reload();
    }

    protected void applySortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
        // A sort change shows the full progress view; a query change does not.
        showProgress(true);
        reload();
    }

    protected ArrayList<String> getSortOrders() {
        ArrayList<String> sortOrders = new ArrayList<String>();

        // Values 1 and 2 put comments or views first, and 0 or any other value puts likes first,
        // with order and then created breaking ties. Example: sortOrder 2 gives viewsCount DESC,
        // order DESC, created DESC.
        if (sortOrder == 1) {
            sortOrders.add("commentsCount DESC");
        } else if (sortOrder == 2) {
            sortOrders.add("viewsCount DESC");
        } else {
            sortOrders.add("likesCount DESC");
        }

        sortOrders.add("order DESC");

        sortOrders.add("created DESC");

        return sortOrders;
    }

    // ////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected int getLayoutId() {
        return R.layout.album_gridview_fragment;
    }

    @Override
    protected String getEmptyText() {
        return getString(R.string.Commons_No_Update);
    }

    @Override
    protected StaggeredGridView createGridView(View root) {
        return (StaggeredGridView) root.findViewById(R.id.ListViewFragment_GridView);
    }

    @Override
    protected void loadPage(int page) {
        // A request already running wins; calls made meanwhile, reloads included, are dropped
        // until onItemsLoaded or onError clears loading.
        if (loading)
            return;

        loading = true;

        // Pages are 1-based. Example: page 3 with pageSize 20 gives offset 40, and page 0 or 1
        // both give offset 0.
        int curPage = Math.max(page - 1, 0);
        int offset = curPage * pageSize;

        if (!TextUtils.isEmpty(query)) {
            // objectId is passed, encoded, as the exclude value of the search.
            String exclude = JsonValueUtils.encode(objectId);
            getDataSource().search(getObjectType(), query, offset, pageSize, exclude, loadCallback);
        } else {
            JSONObject root = null;
            // Without objectId the list query gets no root filter and root stays null.
            if (!TextUtils.isEmpty(objectId))
                root = JsonHelper.put(JsonHelper.create("Artist", "rootObjectType"),
                        JsonValueUtils.encode(objectId), "rootObjectId");

            ServiceQuery loader = createListQuery();
            loader.query(offset, pageSize, getSortOrders(), root, loadCallback);
        }
    }

    @Override
    protected void onItemsLoaded(List items) {
        // Unlike PagingFragment's version, this applies the items on the calling thread and reads
        // items.size() directly, so it needs a non-null list.
        showProgress(false);
        showProgressAnimated(false);
        setRefreshing(false);
        onLoadComplete();

        reachedEnd = (items.size() < pageSize);

        if (pageNumber == START_PAGE)
            adapter.clear();

        adapter.addAll(items);
        ++pageNumber;

        // With a header the empty view is never shown from here.
        if (!hasHeader())
            setEmptyShown(adapter == null || adapter.getCount() == 0);

        loading = false;
    }

    @Override
    protected void onError(Throwable x) {
        super.onError(x);
        showProgress(false);
    }

    protected abstract String getObjectType();

    protected abstract ServiceQuery createListQuery();

    protected abstract String getDefaultTitle();

    protected DataSource getDataSource() {
        // The SearchDataSource is built once per fragment and registered with DataSourceManager;
        // the method returns whatever the manager holds at call time.
        if (dataSource == null) {
            dataSource = new SearchDataSource(AppComponents.getInstance().getApiClient());
            DataSourceManager.setDataSource(dataSource);
        }

        return DataSourceManager.getDataSource();
    }
}
