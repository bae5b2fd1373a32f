/*
 * Shows the photos passed in the intent, one per page, each an ImageView that loads the photo's
 * link, and opens the pager at the index the caller gave. The photo list is read once in onCreate,
 * and the adapter reads every page from it.
 */
package orion.app.ui.photo;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ads.mediation.ImageLoader;

import java.util.ArrayList;

import orion.app.R;
import orion.lib.services.photo.model.PhotoEntry;

/**
 * Full-screen pager over the photos given as "PhotoViewerActivity", opened at "currentIndex".
 */
public class PhotoAlbumViewActivity extends AppCompatActivity {

    private ArrayList<PhotoEntry> photos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_view_activity);

        photos = getIntent().getParcelableArrayListExtra("PhotoViewerActivity");
        // A missing extra becomes an empty list, so getCount returns 0 and the pager shows nothing
        // instead of failing.
        if (photos == null) {
            photos = new ArrayList<PhotoEntry>();
        }

        ViewPager pager = (ViewPager) findViewById(R.id.PhotoView_Pager);
        pager.setAdapter(new PhotoPagerAdapter());
        // With no "currentIndex" extra the pager opens at the first photo.
        pager.setCurrentItem(getIntent().getIntExtra("currentIndex", 0));
    }

    class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page's view itself, so identity is the match.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets a new view; destroyItem takes it out of the container when the pager
            // drops that page.
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ImageLoader.getInstance().loadImage(imageView, photos.get(position).link, R.drawable.circle_default_drawable);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
