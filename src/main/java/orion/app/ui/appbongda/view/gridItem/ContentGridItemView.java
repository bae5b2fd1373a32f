/*
 * Shows one genre as a title line over a fixed row of COLUMNS video tiles. The constructor
 * inflates the layout and builds the tiles and their click handlers once. setData then rebinds the
 * title and tiles and stores each tile's video in its tag, where the tile's click handler reads it
 * back. The title handler reads the genre field set by setData, so a tap before the first setData
 * does nothing.
 */
package orion.app.ui.appbongda.view.gridItem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import orion.app.R;
import orion.app.ui.appbongda.BongdaGenreAdapter;
import orion.app.ui.common.GridViewSquareItem;
import orion.lib.services.genre.GenreEntry;
import orion.lib.services.musicvideo.model.MusicVideoEntry;

/**
 * A genre row: its title, which opens the genre, over a row of its first videos, each of which
 * plays. Taps go to callback.
 */
public class ContentGridItemView extends LinearLayout {

    /**
     * How many of the genre's videos the row shows.
     */
    private static final int COLUMNS = 3;

    /**
     * The handlers read this field at tap time, so assigning a new listener redirects taps on rows
     * that are already bound.
     */
    public BongdaGenreAdapter.ItemListener callback;

    private final TextView titleView;
    private final LinearLayout videoRow;
    private final GridViewSquareItem[] tiles = new GridViewSquareItem[COLUMNS];

    private GenreEntry genre;

    public ContentGridItemView(Context context, BongdaGenreAdapter.ItemListener listener) {
        super(context);
        callback = listener;
        // Inflating with attachToRoot true makes the layout's children children of this view, so
        // the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.bongda_genre_grid_item, this, true);
        setOrientation(VERTICAL);
        titleView = (TextView) findViewById(R.id.GenreItem_Title);
        videoRow = (LinearLayout) findViewById(R.id.GenreItem_VideoRow);

        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null && genre != null) {
                    callback.onGenreSelected(genre);
                }
            }
        });

        int margin = getResources().getDimensionPixelOffset(R.dimen.Commons_ShortViewMargin);
        for (int i = 0; i < COLUMNS; i++) {
            final GridViewSquareItem tile = new GridViewSquareItem(context);
            // A width of 0 with weight 1 gives each of the three tiles an equal share of the row's
            // width.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            params.setMargins(margin, margin, margin, margin);
            videoRow.addView(tile, params);
            tile.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setData sets this tag, and an empty cell's null tag makes the tap do
                    // nothing.
                    Object video = v.getTag();
                    if (callback != null && video instanceof MusicVideoEntry) {
                        callback.onVideoSelected((MusicVideoEntry) video);
                    }
                }
            });
            tiles[i] = tile;
        }
    }

    public void setData(GenreEntry entry) {
        genre = entry;
        // entry must not be null, because its title is read here without a check.
        titleView.setText(entry.title);
        List<MusicVideoEntry> videos = entry.videos;
        for (int i = 0; i < COLUMNS; i++) {
            GridViewSquareItem tile = tiles[i];
            // For example, a genre with two videos fills tiles 0 and 1 and hides tile 2. A null
            // list hides all three tiles.
            if (videos != null && i < videos.size()) {
                MusicVideoEntry video = videos.get(i);
                tile.setTag(video);
                tile.setVisibility(View.VISIBLE);
                ContentGridAdapter.bind(tile, video);
            } else {
                // An empty cell keeps its share of the row so tiles stay one size.
                tile.setTag(null);
                tile.setVisibility(View.INVISIBLE);
            }
        }
    }
}
