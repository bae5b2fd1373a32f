/*
 * List adapter for genre entries that builds one of two custom item views per row and gives every
 * view the same ItemListener. Banner rows get a ContentPagerItemView and the other rows a
 * ContentGridItemView. Each row's entry is handed over through setData, and selections of videos
 * or genres go to the listener, which on the Bongda screens is the owning fragment.
 */
package orion.app.ui.appbongda;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import orion.app.ui.appbongda.view.bannerItem.ContentPagerItemView;
import orion.app.ui.appbongda.view.gridItem.ContentGridItemView;
import orion.lib.services.genre.GenreEntry;
import orion.lib.services.musicvideo.model.MusicVideoEntry;

public class BongdaGenreAdapter extends ArrayAdapter<GenreEntry> {

    public interface ItemListener {

        void onVideoSelected(MusicVideoEntry entry);
        void onGenreSelected(GenreEntry entry);
    }


    public BongdaGenreAdapter(Context context, ItemListener listener) {
        // Resource id 0 is passed because getView builds every view in code and never inflates a
        // layout.
        super(context, 0);
        this.listener = listener;
    }

    private ItemListener listener;


    @Override
    public int getViewTypeCount() {
        // Two view types, 0 for grid rows and 1 for banner rows, make the list recycle a row only
        // into a view of the same kind.
        return 2;
    }

    // Banner entries use the pager view, all others the grid view.
    @Override
    public int getItemViewType(int position) {
        GenreEntry item = getItem(position);
        return (item.isBanner) ? 1 : 0;
    }


    @Override
    public View getView(int position, final View convertView, ViewGroup parent) {
        final int type = getItemViewType(position);
        final GenreEntry item = getItem(position);

        View rootView = convertView;

        if (type == 1) {
            PagerHolder holder;

            // Because recycling follows getItemViewType, a convertView reaching this branch came
            // from a banner row, so its tag is a PagerHolder. A view without a holder is replaced
            // by a new pager view.
            if (convertView != null) {
                holder = (PagerHolder) convertView.getTag();
            }
            else {
                holder = null;
            }

            if (rootView == null || holder == null) {
                holder = new PagerHolder();
                ContentPagerItemView view = new ContentPagerItemView(getContext(), listener);
                holder.view = view;

                rootView = view;
                rootView.setTag(holder);
            }
            // setData runs for both new and recycled views, so a reused view always shows the
            // entry at the current position.
            holder.view.setData(item);
        } else {
            GridHolder holder;

            if (convertView != null) {
                holder = (GridHolder) convertView.getTag();
            }
            else {
                holder = null;
            }

            // The grid branch mirrors the banner branch: a convertView without a GridHolder tag is
            // replaced by a new grid view.
            if (rootView == null || holder == null) {
                holder = new GridHolder();

                ContentGridItemView view = new ContentGridItemView(getContext(), listener);
                view.callback = listener;
                holder.view = view;

                rootView = view;
                rootView.setTag(holder);
            }
            holder.view.setData(item);
        }
        return rootView;
    }


    static class PagerHolder {

        ContentPagerItemView view;
    }


    static class GridHolder {

        ContentGridItemView view;
    }
}
