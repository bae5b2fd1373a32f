/*
 * Inserts ad rows among the rows of another ListAdapter. isAd classes each position, and
 * toItemPosition maps every other position back to the wrapped adapter; getItem, getItemId,
 * getItemViewType, isEnabled and getView all go through these two methods. The observer passes the
 * wrapped adapter's change notices on, so the list asks for counts again when the data changes. Ad
 * views are made on demand in getView and kept in adViews until destroy releases them.
 */
package ads.mediation;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a list's adapter and puts an AdMob ad row (native advertiser 1) at startIndex and then
 * after every `spacing` rows of the list's own. Ad rows are not clickable and hold no item.
 */
public class SponsoredListAdapter extends BaseAdapter {

    private final Context context;
    private final List<AdView> adViews = new ArrayList<>();
    private ListAdapter adapter;
    private int startIndex;
    /**
     * This is the number of list rows between two ads. setSpacing keeps it at 1 or more, so the
     * period spacing + 1 used in isAd and toItemPosition is always at least 2.
     */
    private int spacing = 10;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public SponsoredListAdapter(Context context) {
        this.context = context;
    }

    public void setAdapter(ListAdapter adapter) {
        // Unregistering from the old adapter stops its change notices from reaching this one after
        // a swap.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        notifyDataSetChanged();
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = Math.max(0, startIndex);
    }

    public void setSpacing(int spacing) {
        this.spacing = Math.max(1, spacing);
    }

    private int getAdCount() {
        int count = adapter != null ? adapter.getCount() : 0;
        // Example: with 25 items, startIndex 0 and spacing 10, this gives (25 - 0) / 10 + 1 = 3
        // ads and 28 rows in total. An empty list, or one shorter than startIndex, gets no ads.
        return count < startIndex || count == 0 ? 0 : (count - startIndex) / spacing + 1;
    }

    private boolean isAd(int position) {
        // An ad sits at startIndex and then every spacing + 1 positions, and only the first
        // getAdCount such slots count. With startIndex 0 and spacing 10, the ads are at 0, 11 and
        // 22.
        return position >= startIndex && (position - startIndex) % (spacing + 1) == 0
                && (position - startIndex) / (spacing + 1) < getAdCount();
    }

    /**
     * The position in the wrapped adapter of a row that is not an ad.
     */
    private int toItemPosition(int position) {
        if (position < startIndex) {
            return position;
        }
        // This subtracts the ads that sit before the position. Position 23, with startIndex 0 and
        // spacing 10, has 23 / 11 + 1 = 3 ads before it, so it maps to item 20. The result is
        // meaningful only for positions that are not ads.
        return position - ((position - startIndex) / (spacing + 1) + 1);
    }

    @Override
    public int getCount() {
        return adapter != null ? adapter.getCount() + getAdCount() : 0;
    }

    @Override
    public Object getItem(int position) {
        return isAd(position) ? null : adapter.getItem(toItemPosition(position));
    }

    @Override
    public long getItemId(int position) {
        return isAd(position) ? -1 : adapter.getItemId(toItemPosition(position));
    }

    @Override
    public int getViewTypeCount() {
        // The extra type gives ad rows their own recycling pool, apart from the wrapped adapter's
        // types.
        return (adapter != null ? adapter.getViewTypeCount() : 1) + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The ad type is the last index, getViewTypeCount() - 1, one past the wrapped adapter's
        // own types.
        return isAd(position) ? getViewTypeCount() - 1 : adapter.getItemViewType(toItemPosition(position));
    }

    @Override
    public boolean areAllItemsEnabled() {
        // This is false because ad rows are disabled, which makes the list ask isEnabled row by
        // row.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isAd(position) && adapter.isEnabled(toItemPosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!isAd(position)) {
            return adapter.getView(toItemPosition(position), convertView, parent);
        }
        // A recycled ad view is returned as it is, keeping whatever ad it has already loaded.
        if (convertView instanceof AdView) {
            return convertView;
        }
        return createAdView();
    }

    private View createAdView() {
        final AdView adView = new AdView(context);
        adView.setAdUnitId(AppSettings.getInstance().getAdmobBannerId());
        adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                AppLog.error("Failed load sponsored list ad with error code:" + errorCode);
            }
        });
        // With an empty banner id the view is still made and tracked, but no ad is requested.
        if (!TextUtils.isEmpty(AppSettings.getInstance().getAdmobBannerId())) {
            adView.loadAd(new AdRequest.Builder().build());
        }
        // Each view is kept so that destroy can release every ad view this adapter made.
        adViews.add(adView);
        return adView;
    }

    /**
     * Releases the ad views and stops following the wrapped adapter.
     */
    public void destroy() {
        for (AdView adView : adViews) {
            adView.destroy();
        }
        adViews.clear();
        // After destroy, the wrapped adapter's changes no longer reach the list through this
        // adapter.
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
    }
}
