/*
 * Feeds a header-topped list of DownloadEntity rows, whose header text is the downloads string
 * resource. getDataView builds or reuses a row, then picks its status line from the entity's flags
 * in a fixed order. findBySongId lets the downloads screen find the row object to update as
 * progress reports arrive. A tap on a row's more button goes to the inherited itemClickListener
 * with the entity and its data position.
 */
package ads.mediation;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import orion.app.R;
import orion.app.entity.DownloadEntity;
import orion.app.ui.common.HeaderArrayAdapter;

/**
 * Download list under a header. Each row shows title, size, download folder, status and progress,
 * and its more button is passed to onItemButtonClick.
 */
public class DownloadAdapter extends HeaderArrayAdapter<DownloadEntity> {
	public DownloadAdapter(Context context) {
		super(context);
	}

	@Override
	protected String getHeaderTitle() {
		String headerTitle = getContext().getResources().getString(R.string.MainTabFragment_Downloads);
		return headerTitle;
	}

	@Override
	protected boolean isEmptyHeader() {
		return true;
	}

    /**
     * Linear scan over all items, comparing song ids case-insensitively. Returns the first match,
     * or null when none matches.
     */
    public DownloadEntity findBySongId(String songId){
        for (DownloadEntity entity : getAllItems()) {
            if(entity.getSongId().equalsIgnoreCase(songId)){
                return entity;
            }
        }
        return null;
    }

    @Override
	protected View getDataView(final int position, View convertView,
			ViewGroup parent) {
		// We fetch the holder back from the view.
		DownloadViewHolder holder = null;
		if (convertView != null) {
			holder = (DownloadViewHolder) convertView.getTag();
		}

		// A recycled view without a DownloadViewHolder tag is handled like a missing view, so the
		// row is inflated again.
		if (convertView == null || holder == null) {
			holder = new DownloadViewHolder();

			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(R.layout.download_view_item, parent,
					false);

			holder.thumbnail = (ImageView) convertView
					.findViewById(R.id.ListItem_ThumbnailImageView);
			holder.moreButton = (ImageView) convertView
					.findViewById(R.id.ListItem_MoreImageView);
			holder.title = (TextView) convertView
					.findViewById(R.id.ListItem_Title);
			holder.subtitle = (TextView) convertView
					.findViewById(R.id.ListItem_Subtitle);
			holder.secondarySubtitle = (TextView) convertView
					.findViewById(R.id.ListItem_Subtitle2);
			holder.tertiarySubtitle = (TextView) convertView
					.findViewById(R.id.ListItem_Subtitle3);
			holder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.ListItem_ProgressBar);
			DrawableHelper.setIcon(getContext(), holder.moreButton,
					R.drawable.ic_16_more);

			convertView.setTag(holder);
		}

		// Update the content
		final DownloadEntity entity = getItem(position);

		holder.title.setText(entity.getTitle());
		// A size of zero or less hides the size line, and the rows below it move up.
		if (entity.getFileSize() > 0) {
			holder.subtitle.setVisibility(View.VISIBLE);
			holder.subtitle.setText(JsonValueUtils.formatFileSize(getContext(),
					entity.getFileSize()));
		} else {
			holder.subtitle.setVisibility(View.GONE);
		}
		holder.secondarySubtitle.setText(AppSettings.getInstance()
				.getDownloadDir());

		// Status precedence is completed, then error, then 0 percent shown as starting, otherwise
		// downloading. An entity flagged both completed and error shows as completed.
		if (entity.getIsCompleted()) {
			holder.tertiarySubtitle.setText(getContext().getString(
					R.string.Download_Completed));
			holder.progressBar.setVisibility(View.GONE);
		}else if(entity.getIsError()){
            String errorMesage = entity.getErrorMsg();
			// A null or empty error message falls back to the generic failed text.
			holder.tertiarySubtitle.setText(TextUtils.isEmpty(errorMesage)?getContext().getString(
                    R.string.Download_Failed):errorMesage);
			holder.progressBar.setVisibility(View.GONE);
		} else if(entity.getPercentCompleted() == 0){
			holder.tertiarySubtitle.setText(getContext().getString(
					R.string.Download_Starting));
			holder.progressBar.setVisibility(View.GONE);
		}else {
			holder.tertiarySubtitle.setText(getContext().getString(
					R.string.Download_Downloading));
			// Only this branch shows the progress bar. Every other status hides it, so a recycled
			// row never keeps a stale bar.
			holder.progressBar.setProgress(entity.getPercentCompleted());
			holder.progressBar.setVisibility(View.VISIBLE);
		}

		// When the thumbnail URL is empty, the og image URL is used instead. With neither, the
		// default circle stays.
		holder.thumbnail.setImageResource(R.drawable.circle_default_drawable);

		String imageUrl = entity.getThumbnail();
		if (TextUtils.isEmpty(imageUrl)) {
			imageUrl = entity.getOgImageUrl();
		}
		if (!TextUtils.isEmpty(imageUrl)) {
			ImageLoader.getInstance().loadImage(holder.thumbnail, imageUrl,
					R.drawable.circle_default_drawable);
		} else {
			holder.thumbnail.setImageResource(R.drawable.circle_default_drawable);
		}

		// A new listener is set on every bind, so the captured entity and position belong to the
		// current row and not to the row this recycled view showed before.
		holder.moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onItemButtonClick(entity, position);
				}
			}
		});

		return convertView;
	}

	static class DownloadViewHolder {
		ImageView thumbnail;
		ImageView moreButton;
		TextView title;
		TextView subtitle;
        TextView secondarySubtitle;
		TextView tertiarySubtitle;
		ProgressBar progressBar;
	}
}
