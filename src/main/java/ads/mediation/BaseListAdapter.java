package ads.mediation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import orion.app.R;
import orion.app.ui.common.HeaderArrayAdapter;

/**
 * ArrayAdapter of entries with an optional footer row after the last item (the "loading more"
 * row of a paged list). getCount includes the footer, whose view type is 1 and whose item is null.
 */
public class BaseListAdapter extends ArrayAdapter<Object> {

    protected static final int TYPE_DATA = 0;
    protected static final int TYPE_FOOTER = 1;

    /** Told when an item's action button (the more or download icon) is tapped. */
    public HeaderArrayAdapter.ItemClickListener clickListener;

    public BaseListAdapter(Context context) {
        super(context, 0);
    }

    protected boolean hasFooter() {
        return true;
    }

    @Override
    public int getCount() {
        return super.getCount() + (hasFooter() ? 1 : 0);
    }

    /** The number of items, the footer left out. */
    public int getDataCount() {
        return super.getCount();
    }

    @Override
    public Object getItem(int position) {
        return position < super.getCount() ? super.getItem(position) : null;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return (hasFooter() && position == getCount() - 1) ? TYPE_FOOTER : TYPE_DATA;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) != TYPE_FOOTER;
    }

    protected View createFooterView(ViewGroup parent) {
        View footer = LayoutInflater.from(getContext()).inflate(R.layout.cc_list_view_loading_more_item, parent, false);
        footer.setVisibility(View.VISIBLE);
        return footer;
    }

    protected View getFooterView(ViewGroup parent) {
        return createFooterView(parent);
    }
}
