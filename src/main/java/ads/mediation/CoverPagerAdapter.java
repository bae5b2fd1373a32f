/*
 * Feeds a ViewPager with one ImageView per track of PlayerManager's queue, reading the queue
 * afresh on every call. Each page is a view added to and removed from the container directly, and
 * it also serves as its own page key.
 */
package ads.mediation;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import orion.app.R;
import orion.lib.musicplayercore.PlayerManager;
import orion.lib.musicplayercore.Track;

/**
 * One page per track of the play queue, showing its cover (coverUrl, else imageUrl, else the
 * default circle).
 */
public class CoverPagerAdapter extends PagerAdapter {
	private final Context context;

	public CoverPagerAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null queue gives zero pages.
		return PlayerManager.getInstance().getQueue() != null ? PlayerManager.getInstance().getQueue().size() : 0;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		Track track = PlayerManager.getInstance().getTrackAt(position);
		String url = null;
		// Only AudioTrack has the cover fields; any other track gets the default circle.
		if (track instanceof AudioTrack) {
			url = !TextUtils.isEmpty(((AudioTrack) track).coverUrl) ? ((AudioTrack) track).coverUrl
					: ((AudioTrack) track).imageUrl;
		}
		if (!TextUtils.isEmpty(url)) {
			// The default circle is handed to the loader along with the URL.
			ImageLoader.getInstance().loadImage(imageView, url, R.drawable.circle_default_drawable);
		} else {
			imageView.setImageResource(R.drawable.circle_default_drawable);
		}
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself, so each page matches only its own view.
		return view == object;
	}

	/**
	 * Pages are rebuilt on each change, as the queue may have been reordered.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
