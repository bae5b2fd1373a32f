/*
 * Shows a genre's videos as a horizontal pager inside a row whose height follows its width.
 * setData swaps the adapter's list and returns to the first page. The adapter builds a
 * BongdaLiveTVItemView for each page the pager asks for, loads its image and sends taps to the
 * listener given to the constructor. When that listener is null, taps do nothing.
 */
package orion.app.ui.appbongda.view.bannerItem;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ads.mediation.ImageLoader;
import ads.mediation.ViewIdHelper;

import java.util.ArrayList;
import java.util.List;

import orion.app.R;
import orion.app.ui.appbongda.BongdaGenreAdapter;
import orion.app.ui.appbongda.BongdaLiveTVItemView;
import orion.lib.services.genre.GenreEntry;
import orion.lib.services.musicvideo.model.MusicVideoEntry;

/**
 * The banner row of a category: its genre's videos as swipeable 16:9 images; a tap plays the video.
 */
public class ContentPagerItemView extends FrameLayout {

    private final BongdaGenreAdapter.ItemListener listener;
    private final ViewPager pager;
    private final BannerAdapter bannerAdapter = new BannerAdapter();

    public ContentPagerItemView(Context context, BongdaGenreAdapter.ItemListener listener) {
        super(context);
        this.listener = listener;
        pager = new ViewPager(context);
        // A generated id keeps this pager's id distinct from the pagers in other banner rows,
        // since a ViewPager saves and restores its state by id.
        pager.setId(ViewIdHelper.generateId());
        pager.setAdapter(bannerAdapter);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The row is as tall as a 16:9 banner of its width.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The parent's height is ignored. For example, a width of 1080 gives 1080 * 9 / 16 = 607
        // with integer division.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(width * 9 / 16, MeasureSpec.EXACTLY));
    }

    public void setData(GenreEntry entry) {
        // A genre with no video list gets an empty list, so getCount returns 0 instead of failing
        // on null.
        bannerAdapter.videos = entry.videos != null ? entry.videos : new ArrayList<MusicVideoEntry>();
        bannerAdapter.notifyDataSetChanged();
        // Jumps back without animation, so a row bound to a new genre starts at its first video
        // rather than the page it showed before.
        pager.setCurrentItem(0, false);
    }

    class BannerAdapter extends PagerAdapter {
        List<MusicVideoEntry> videos = new ArrayList<MusicVideoEntry>();

        @Override
        public int getCount() {
            return videos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are rebuilt when the row is bound to another genre.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final MusicVideoEntry video = videos.get(position);
            BongdaLiveTVItemView itemView = new BongdaLiveTVItemView(container.getContext());
            // Prefers the full thumbnail and falls back to the small one. The placeholder is set
            // first, so it shows while the image loads or when both URLs are empty.
            String imageUrl = !TextUtils.isEmpty(video.thumbnailUrl) ? video.thumbnailUrl : video.smallThumbnailUrl;
            itemView.imageView.setImageResource(R.drawable.circle_default_drawable);
            if (!TextUtils.isEmpty(imageUrl)) {
                ImageLoader.getInstance().loadImage(itemView.imageView, imageUrl, R.drawable.circle_default_drawable);
            }
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each page's handler keeps its own video, so a tap reports the entry shown on
                    // that page.
                    if (listener != null) {
                        listener.onVideoSelected(video);
                    }
                }
            });
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the view returned by instantiateItem, the same identity that
            // isViewFromObject compares.
            container.removeView((View) object);
        }
    }
}
