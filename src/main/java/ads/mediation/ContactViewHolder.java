/*
 * Holds the thumbnail, name, detail and action views of one contact row.
 */
package ads.mediation;

import android.widget.ImageView;
import android.widget.TextView;

public class ContactViewHolder {
    public ImageView thumbnailImage;
    public TextView nameText;
    public TextView detailText;
    public ImageView actionIcon;
}
