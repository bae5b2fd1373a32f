/*
 * Builds list rows for items that are either File folders or SongEntry songs, as
 * LocalSongsFragment supplies them, and sets only each row's title, from the folder name or the
 * song title.
 */
package ads.mediation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import orion.app.R;
import orion.lib.services.song.model.SongEntry;

public class SongListAdapter extends ArrayAdapter<Object> {

    public SongListAdapter(Context context) {
        // Resource id 0 because getView inflates its own layout instead of using ArrayAdapter's
        // default binding.
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Holder pattern
        SongViewHolder viewHolder = null;
        if (convertView != null) {
            Object tag = convertView.getTag();
            // A tag of any other type counts as no holder, so that view is replaced by a fresh
            // inflation.
            if (tag instanceof SongViewHolder) {
                viewHolder = (SongViewHolder) tag;
            }
        }
        if (convertView == null || viewHolder == null) {
            viewHolder = new SongViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.song_view_item, parent, false);
            viewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.ListItem_ThumbnailImageView);
            viewHolder.moreButton = (ImageView) convertView.findViewById(R.id.ListItem_MoreImageView);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.ListItem_Title);
            viewHolder.subtitleView = (TextView) convertView.findViewById(R.id.ListItem_Subtitle);
            viewHolder.subtitle3View = (TextView) convertView.findViewById(R.id.ListItem_Subtitle3);
            viewHolder.durationView = (TextView) convertView.findViewById(R.id.ListItem_DurationText);
            viewHolder.moreButton.setVisibility(View.VISIBLE);
            AppSettings settings = AppSettings.getInstance();
            // The download icon appears only when downloads are allowed and the user is trusted;
            // every other case shows the more icon. The choice is made at inflation, so recycled
            // rows keep the icon they were built with.
            if(settings.isDownloadAllowed())
            {
                if(settings.isTrustedUser())
                {
                    DrawableHelper.setIcon(getContext(), viewHolder.moreButton, R.drawable.ic_25_download);
                }
                else
                {
                    DrawableHelper.setIcon(getContext(), viewHolder.moreButton, R.drawable.ic_16_more);
                }
            }
            else
            {
                DrawableHelper.setIcon(getContext(), viewHolder.moreButton, R.drawable.ic_16_more);
            }



            convertView.setTag(viewHolder);
        }
        // Get data and bind it to the views
        Object mediaItem = getItem(position);
        // Items must be File or SongEntry: any other type fails the SongEntry cast below. The
        // subtitle, duration and thumbnail image are not filled here.
        viewHolder.thumbnail.setTag(position);
        // A folder row (LocalSongsFragment) shows the folder's name.
        viewHolder.titleView.setText(mediaItem instanceof File ? ((File) mediaItem).getName() : ((SongEntry) mediaItem).title);

        return convertView;
    }


    static class SongViewHolder {
        ImageView thumbnail;
        ImageView moreButton;
        TextView titleView;
        TextView subtitleView;
        TextView durationView;
        TextView subtitle3View;
    }
}
