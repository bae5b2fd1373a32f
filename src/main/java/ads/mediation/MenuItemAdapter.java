/*
 * Renders menu entries as list rows: entries with menuId 0 get a freshly inflated separator
 * header, and every other entry gets a recycled row that keeps its views in a holder on the row's
 * tag. updateNotificationCount rewrites the subtitle of the entry whose menuId is 22 and then asks
 * the list to redraw, so getView shows or hides the subtitle.
 */
package ads.mediation;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import orion.app.R;

public class MenuItemAdapter extends ArrayAdapter<MenuListItem> {

    /**
     * Kept as the tag of a normal row, so a recycled row skips the findViewById lookups.
     */
    static class MenuItemViewHolder {
        ImageView thumbnailImage;
        TextView titleText;
        TextView subtitleText;
    }

    public MenuItemAdapter(Context context) {
        // Resource 0 is passed because getView inflates every row itself; items are added later
        // through the ArrayAdapter methods.
        super(context, 0);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        MenuItemViewHolder menuHolder = null;

        MenuListItem item = this.getItem(i);

        //NOTE: This is a section header. Need to return header view here.
        if (item.menuId == 0) {
            // Headers are always inflated anew, with no holder tag, and convertView is never
            // reused for them.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_separator_header_item, parent, false);
        }
        else {
            if (convertView != null) {
                Object object = convertView.getTag();

                // A recycled header has no MenuItemViewHolder tag, so it fails this check and a
                // normal row is inflated below.
                if (object != null && (object instanceof MenuItemViewHolder)) {
                    menuHolder = (MenuItemViewHolder)object;
                }
            }

            if (convertView == null || menuHolder == null) {
                menuHolder = new MenuItemViewHolder();

                convertView = LayoutInflater.from(getContext()).inflate(R.layout.bongda_menu_view_item, parent, false);

                menuHolder.thumbnailImage = (ImageView)convertView.findViewById(R.id.MoreItem_ThumbnailImageView);
                menuHolder.titleText = (TextView)convertView.findViewById(R.id.MoreItem_Title);
                menuHolder.subtitleText = (TextView)convertView.findViewById(R.id.MoreItem_SubRightTitle);

                convertView.setTag(menuHolder);
            }

            String image = item.imageUrl;
            int placeholder = item.placeholderResId;

            menuHolder.titleText.setText(item.title);

            // Visibility is set on both branches because a recycled row may still show the
            // previous item's thumbnail.
            if (!TextUtils.isEmpty(image)) {
                menuHolder.thumbnailImage.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().loadImage(menuHolder.thumbnailImage, item.imageUrl, placeholder);
            }
            else {
                menuHolder.thumbnailImage.setVisibility(View.GONE);
            }

            // An empty subtitle hides the view, so a cleared notification count leaves no badge
            // text behind.
            if (!TextUtils.isEmpty(item.subtitle)) {
                menuHolder.subtitleText.setText(item.subtitle);
                menuHolder.subtitleText.setVisibility(View.VISIBLE);
            }
            else {
                menuHolder.subtitleText.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    public void updateNotificationCount(int notificationCount) {
        try {
            int total = getCount();

            for (int i = 0; i < total; i++) {
                MenuListItem item = getItem(i);

                // Only the first item with menuId 22 is updated, because the loop stops after it.
                if (item != null && item.menuId == 22) {

                    if (notificationCount > 0) {
                        // Counts above 9 are capped: 12 shows "9+" and 5 shows "5", while zero or
                        // a negative count clears the subtitle so getView hides it.
                        item.subtitle = (notificationCount > 9) ? "9+" : String.valueOf(notificationCount);
                    }
                    else {
                        item.subtitle = "";
                    }

                    MenuItemAdapter.this.notifyDataSetChanged();

                    //Found the matching item, so stop checking further.
                    break;
                }

            }
        }
        catch (Exception x) {
            // Any exception during the scan is logged and swallowed, not passed to the caller.
            AppLog.debug("Cannot update notification count:"+ x.getMessage());
        }
    }

}
