/*
 * Renders CountryEntry rows, each with a name, a thumbnail and a check mark that is shown only on
 * the row whose code matches the selected code. The selected code starts as AppSettings' country
 * code. setSelectedCountry replaces it and redraws the list. getView reuses recycled row views
 * through the holder kept in each view's tag.
 */
package ads.mediation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import common.util.kit.app.work.app.tool.impl.data.core.CountryEntry;
import orion.app.R;

public class CountryAdapter extends ArrayAdapter<CountryEntry> {

	/**
	 * Compared case-insensitively with each row's code, so a selected "us" checks the row with
	 * code "US". A null value leaves every check mark hidden.
	 */
	private String selectedCode;

	public CountryAdapter(Context context) {
		super(context, 0);
		selectedCode = AppSettings.getInstance().getCountryCode();
	}
	
	/**
	 * The code is read from the entry, so a null country throws. notifyDataSetChanged makes the
	 * visible rows run getView again, which moves the check mark.
	 */
	public void setSelectedCountry(CountryEntry country) {
		selectedCode = country.code;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// We fetch the holder back from the view.

		CountryViewHolder holder = null;
		if (convertView != null) {
			holder = (CountryViewHolder) convertView.getTag();
		}

		// A recycled view whose tag is not a CountryViewHolder is treated like no view, and a
		// fresh row is inflated.
		if (convertView == null || holder == null) {
			holder = new CountryViewHolder();

			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(R.layout.country_view_item, parent,
					false);

			holder.thumbnail = (ImageView) convertView
					.findViewById(R.id.ListItem_ThumbnailImageView);
			holder.title = (TextView) convertView
					.findViewById(R.id.ListItem_Title);
			holder.checkIcon = (ImageView) convertView
					.findViewById(R.id.ListItem_CheckImageView);
			holder.checkIcon.setImageDrawable(DrawableHelper.getIcon(getContext(), R.drawable.ic_22_check));

			convertView.setTag(holder);
		}

		// Update the content
		final CountryEntry item = getItem(position);

		holder.title.setText(item.name);
		
		// With no image URL, the thumbnail is reset to the default circle, so a recycled row does
		// not keep the previous country's picture.
		if (item.imageUrl != null) {
			ImageLoader.getInstance().loadImage(holder.thumbnail, item.imageUrl,
					R.drawable.circle_default_drawable);
		} else {
			holder.thumbnail.setImageResource(R.drawable.circle_default_drawable);
		}

		// Every branch sets the check icon's visibility explicitly, so a recycled row never keeps
		// the previous row's check mark.
		if (selectedCode != null)
		{
			if (selectedCode.equalsIgnoreCase(item.code)) {
				holder.checkIcon.setVisibility(View.VISIBLE);
			} else {
				holder.checkIcon.setVisibility(View.INVISIBLE);
			}
		}
		else
		{
			holder.checkIcon.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	static class CountryViewHolder {
		ImageView thumbnail;
		TextView title;
		ImageView checkIcon;
	}
}
