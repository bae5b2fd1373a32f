/*
 * Adds a search header to a BaseListFragment list: a text field whose every change reloads with a
 * new query, and a segment control whose choice sets filterOrder and reloads. query and
 * filterOrder hold the current choices, and getSortOrders turns filterOrder into sort keys.
 * Adapters here may carry a header row, so empty checks use HeaderArrayAdapter.getDataCount
 * instead of getCount.
 */
package orion.app.ui.common;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

import orion.app.R;
import orion.app.library.segmentcontrol.SegmentedGroup;

public abstract class SearchListFragment extends BaseListFragment implements TextWatcher,
        RadioGroup.OnCheckedChangeListener {

    protected EditText searchEditText;
    protected SegmentedGroup segmentedGroup;
    protected String query;
    protected int filterOrder;
    protected View headerView;
    /** The part of the header that holds the search field, the segments and the separator. */
    protected View headerContainer;

    @Override
    public void onEmptyRefresh() {
        // Example: a HeaderArrayAdapter with no data still has getCount 1 for its header row, so
        // its data count is checked instead; any other adapter reloads whenever it exists.
        if (adapter != null && (!(adapter instanceof HeaderArrayAdapter) || ((HeaderArrayAdapter) adapter).getDataCount() == 0)) {
            showProgress(true);
            reload();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The search header is added after the base list set up its own header and footer, so it
        // sits below any header added by configureListView.
        View root = super.onCreateView(inflater, container, savedInstanceState);

        if (hasSearchHeader()) {
            addSearchHeader();
        }

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (searchEditText != null) {
            hideKeyboard(searchEditText);
        }
    }

    protected void addSearchHeader() {
        int layoutId = getHeaderLayout();
        // Inflated with the inflater kept by BaseListFragment.onCreateView, which has run by this
        // point.
        headerView = inflater.inflate(layoutId, null, false);
        listView.addHeaderView(headerView);
        // No divider lines are drawn after the header and footer views.
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);

        headerContainer = headerView.findViewById(R.id.headerContainer);
        searchEditText = (EditText) headerView.findViewById(R.id.searchEditText);
        if (searchEditText != null) {
            searchEditText.addTextChangedListener(this);
        }
        segmentedGroup = (SegmentedGroup) headerView.findViewById(R.id.segmentControl);
        // Each new header resets the query and the filter, so a recreated view starts unfiltered.
        query = null;
        filterOrder = 0;

        View separator = headerView.findViewById(R.id.separatorContainer);
        // A hidden separator leaves the message container as laid out; otherwise the message is
        // hidden and the separator shown.
        if (isHeaderSeparatorHidden()) {
            if (separator != null) {
                separator.setVisibility(View.GONE);
            }
        } else {
            View messageContainer = headerView.findViewById(R.id.messageContainer);
            if (messageContainer != null) {
                messageContainer.setVisibility(View.GONE);
            }
            if (separator != null) {
                separator.setVisibility(View.VISIBLE);
            }
        }

        // segmentedGroup is used without a null check, so the layout from getHeaderLayout must
        // contain segmentControl while hasSegmentControl is true.
        if (hasSegmentControl()) {
            segmentedGroup.setOnCheckedChangeListener(this);
            segmentedGroup.setVisibility(View.VISIBLE);
            onSegmentAttached(segmentedGroup);
        }
    }

    protected int getHeaderLayout() {
        return R.layout.search_filter_list_view_header;
    }

    protected boolean hasSearchHeader() {
        return true;
    }

    protected boolean isHeaderSeparatorHidden() {
        return false;
    }

    protected boolean hasSegmentControl() {
        return true;
    }

    protected void onSegmentAttached(SegmentedGroup segmentedGroup) {
    }

    @Override
    protected void onError(Throwable x) {
        super.onError(x);
        showProgress(false);
    }

    @Override
    protected void onItemsLoaded(List items) {
        super.onItemsLoaded(items);
        showProgress(false);

        if (adapter != null && adapter instanceof HeaderArrayAdapter) {
            // Dividers are hidden while there are no data rows, so the lone header row shows none;
            // otherwise the configured height comes back.
            int divider = (((HeaderArrayAdapter) adapter).getDataCount() == 0) ? 0 : getDividerHeight();
            listView.setDividerHeight(divider);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);

        // After paging is handled, any scroll state change while the field has focus hides the
        // keyboard.
        if (searchEditText != null && searchEditText.isFocused()) {
            hideKeyboard(searchEditText);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.button1:
                applyFilter(0);
                break;

            case R.id.button2:
                applyFilter(1);
                break;

            case R.id.button3:
                applyFilter(2);
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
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

    protected void applyFilter(int filterOrder) {
        this.filterOrder = filterOrder;
        // A filter change shows the full progress view, which onItemsLoaded and onError hide
        // again.
        showProgress(true);
        reload();
    }

    protected ArrayList<String> getSortOrders() {
        ArrayList<String> sortOrders = new ArrayList<String>();

        // Values 1 and 2 sort by comments or views first and any other value by likes, with order
        // as the only tie-breaker.
        if (filterOrder == 1) {
            sortOrders.add("commentsCount DESC");
        } else if (filterOrder == 2) {
            sortOrders.add("viewsCount DESC");
        } else {
            sortOrders.add("likesCount DESC");
        }

        sortOrders.add("order DESC");

        return sortOrders;
    }

}
