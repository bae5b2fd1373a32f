/*
 * Serves as the base for searchable, paged lists of entries of one type. loadPage either searches
 * for the current query through the data source held by DataSourceManager, or loads a page through
 * the subclass's query object. Both paths pass listCallback, which hands results to onItemsLoaded
 * and, by default, to loadLikedEntries, and hands failures to onError. The loading flag drops new
 * requests while one is in flight. objectId, read from the arguments in onActivityCreated, scopes
 * both kinds of request.
 */
package orion.app.ui.common;

import android.os.Bundle;
import android.text.TextUtils;

import ads.mediation.DialogUtils;
import ads.mediation.AppComponents;
import ads.mediation.BaseEntry;
import ads.mediation.DataSource;
import ads.mediation.DataSourceManager;
import ads.mediation.JsonHelper;
import ads.mediation.JsonValueUtils;
import ads.mediation.ListCallback;
import ads.mediation.ServiceDataSource;
import ads.mediation.ServiceQuery;

import java.util.List;

import org.json.JSONObject;

public abstract class PagedListFragment<T extends BaseEntry> extends SearchListFragment implements HeaderArrayAdapter.ItemClickListener {
    protected ServiceQuery dataProvider;
    protected ServiceDataSource dataSource;
    protected String objectId;
    
    protected ListCallback listCallback = new ListCallback<T>() {
        @Override
        public void onLoaded(List<T> data) {
            PagedListFragment.this.onItemsLoaded(data);
            // Entries reach loadLikedEntries only while applyListPadding() is true. Subclasses
            // returning false only get onItemsLoaded.
            if (applyListPadding()) {
                loadLikedEntries(data, getEntryType());
            }
        }

        @Override
        public void onFailure(Throwable t) {
            PagedListFragment.this.onError(t);
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (getArguments() != null) {
            // This is set before super.onActivityCreated runs, so any page load started from there
            // already sees it.
            objectId = getArguments().getString("toObjectId");
        }
        super.onActivityCreated(savedInstanceState);
    }

    protected abstract ServiceQuery createDataProvider();

    @Override
    protected String getEmptyMessage() {
        // A non-empty title argument wins; otherwise the subclass's default title is used.
        String title;
        if (getArguments() != null) {
            title = getArguments().getString("title");
            if (!TextUtils.isEmpty(title)) {
                return title;
            }
        }

        return getDefaultTitle();
    }

    protected abstract String getDefaultTitle();

    @Override
    protected boolean shouldDelayRefresh() {
        return true;
    }

    @Override
    protected boolean hasSearchHeader() {
        return true;
    }

    protected boolean applyListPadding() {
        return true;
    }

    /**
     * The type of the listed entries ("Genre", say), by which they are searched and their likes
     * are loaded.
     */
    protected abstract String getEntryType();

    @Override
    protected void loadPage(final int page) {
        // Calls made while a load is in flight are dropped, and the flag is not cleared here.
        if (!loading) {
            loading = true;
            // pages are 1-based
            int offset = Math.max(page - 1, 0) * pageSize;
            if (!TextUtils.isEmpty(query)) {
                String fromObjectType = JsonValueUtils.encode(objectId);
                obtainDataSource().search(getEntryType(), query, offset, pageSize, fromObjectType, listCallback);
            } else {
                JSONObject json = null;
                // With an object id, the load is scoped by a JSON object holding the root object
                // type Artist and the encoded id; otherwise json stays null.
                if (!TextUtils.isEmpty(objectId)) {
                    json = JsonHelper.put(JsonHelper.create("Artist", "rootObjectType"),
                            JsonValueUtils.encode(objectId), "rootObjectId");
                }
                createDataProvider().load(offset, pageSize, getSortOrders(), json, listCallback);
            }
        }
    }

    /**
     * Creates and registers a ServiceDataSource on the first call, then returns whatever
     * DataSourceManager currently holds rather than the field.
     */
    protected DataSource obtainDataSource() {
        if (dataSource == null) {
            dataSource = new ServiceDataSource(AppComponents.getInstance().getApiClient());
            DataSourceManager.setDataSource(dataSource);
        }

        return DataSourceManager.getDataSource();
    }

    @Override
    public void onItemButtonClick(Object item, int index) {
        // Only BaseEntry items open the entry menu; other items are ignored.
        if (item instanceof BaseEntry) {
            DialogUtils.showEntryMenu(activity, (BaseEntry) item);
        }
    }
}
