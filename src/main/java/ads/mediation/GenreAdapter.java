/*
 * Shows each Category as a single-line row with its name, reusing rows through a GenreViewHolder
 * kept in the view's tag.
 */
package ads.mediation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import orion.app.R;
import orion.lib.services.soundcloud.model.Category;

public class GenreAdapter extends ArrayAdapter<Category> {

    public GenreAdapter(Context context) {
        // The layout resource is 0 because getView inflates genre_item_view itself and never uses
        // ArrayAdapter's default row.
        super(context, 0);
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        GenreViewHolder holder = null;

        if (itemView != null) {
            holder = (GenreViewHolder) itemView.getTag();
        }

        // A recycled view without a holder tag is inflated again, so holder is never null when the
        // title is set.
        if (itemView == null || holder == null) {
            holder = new GenreViewHolder();
            itemView = LayoutInflater.from(getContext()).inflate(R.layout.genre_item_view, parent, false);
            holder.titleView = (TextView) itemView.findViewById(R.id.ListItem_Title);

            itemView.setTag(holder);
        }

        final Category category = getItem(position);
        // Only the display name is shown. The category key is not used here.
        holder.titleView.setText(category.name);

        return itemView;
    }

    static class GenreViewHolder {
        TextView titleView;
    }
}
