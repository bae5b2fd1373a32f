/*
 * Bundles public references to the views of one member row, from the root, avatar and texts to the
 * action, selection, arrow, status and menu widgets and a divider, with no logic.
 */
package ads.mediation;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class MemberViewHolder {
    public View rootView;
    public ImageView avatarImage;
    public TextView titleText;
    public TextView subtitleText;
    public ImageView badgeImage;
    public TextView countText;

    public View actionContainer;
    public View selectionIndicator;
    public ImageView arrowIcon;
    public ImageView statusIcon;
    public ImageView menuIcon;
    public View divider;
}
