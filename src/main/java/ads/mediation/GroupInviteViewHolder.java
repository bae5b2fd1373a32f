/*
 * Bundles public references to the views of one group row: two dividers, a click area, four image
 * views, a content layout and five text views, with no behaviour of its own.
 */
package ads.mediation;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class GroupInviteViewHolder {
    public View topDivider;
    public View bottomDivider;
    public View clickArea;

    public ImageView badgeIcon;
    public ImageView avatarImage;
    public ImageView actionIcon;
    public ImageView menuIcon;

    public LinearLayout contentLayout;

    public TextView nameText;
    public TextView statusText;
    public TextView detailText;
    public TextView roleText;
    public TextView countText;
}
