/*
 * Adapts the music video list adapter so it has no footer row and shows a third subtitle reading "
 * YouTube " on each data row, after the parent has built the row view.
 */
package ads.mediation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import orion.app.R;

public class YouTubeVideoAdapter extends MusicVideoListAdapter {

    @Override
    protected boolean hasFooter() {
        return false;
    }

    public YouTubeVideoAdapter(Context context) {
        super(context);
    }

    @Override
    protected View getDataView(int position, View convertView, ViewGroup parent) {
        View v = super.getDataView(position, convertView, parent);
        // The null check covers layouts without this view. Setting visibility on every call keeps
        // recycled rows showing the label.
        TextView subTitle3 = (TextView) v.findViewById(R.id.ListItem_Subtitle3);
        if (subTitle3 != null) {
            subTitle3.setVisibility(View.VISIBLE);
            subTitle3.setText(" YouTube ");
        }
        return v;
    }
}
