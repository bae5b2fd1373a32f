package ads.mediation;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

/**
 * Shows pictures from URLs in image views, through Universal Image Loader (cached in memory and
 * on disk). The placeholder shows while loading, for an empty URL and when loading fails.
 */
public class ImageLoader {

    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    private ImageLoader() {
    }

    public void loadImage(ImageView view, String url, int placeholderRes) {
        show(view, url, options(placeholderRes).build());
    }

    /**
     * The picture cropped to a circle.
     */
    public void displayCircle(ImageView view, String url, int placeholderRes) {
        show(view, url, options(placeholderRes).displayer(new CircleBitmapDisplayer()).build());
    }

    private static DisplayImageOptions.Builder options(int placeholderRes) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholderRes)
                .showImageForEmptyUri(placeholderRes)
                .showImageOnFail(placeholderRes)
                .cacheInMemory(true)
                .cacheOnDisk(true);
    }

    private static void show(ImageView view, String url, DisplayImageOptions options) {
        if (view == null) {
            return;
        }
        com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        synchronized (INSTANCE) {
            if (!loader.isInited()) {
                loader.init(ImageLoaderConfiguration.createDefault(view.getContext().getApplicationContext()));
            }
        }
        loader.displayImage(url, view, options);
    }
}
