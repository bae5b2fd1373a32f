package ads.mediation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.widget.ImageView;

import orion.app.R;

/**
 * Loads the app's icons tinted: grey in their normal state, in the accent colour when
 * highlighted, or in a given colour.
 */
public final class DrawableHelper {

    private DrawableHelper() {
    }

    /**
     * The drawable tinted with a resolved colour value.
     */
    public static Drawable tint(Context context, int drawableRes, int color) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        if (drawable == null) {
            return null;
        }
        drawable = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(drawable, color);
        return drawable;
    }

    /**
     * The drawable tinted with a colour resource.
     */
    public static Drawable getTintedDrawable(Context context, int drawableRes, int colorRes) {
        return tint(context, drawableRes, ContextCompat.getColor(context, colorRes));
    }

    /**
     * The drawable in the accent colour.
     */
    public static Drawable getTintedDrawable(Context context, int drawableRes) {
        return getTintedDrawable(context, drawableRes, R.color.colorAccent);
    }

    /**
     * A seek bar thumb in the colour resource, sized to its own picture.
     */
    public static Drawable getTintedThumbDrawable(Context context, int drawableRes, int colorRes) {
        Drawable drawable = getTintedDrawable(context, drawableRes, colorRes);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return drawable;
    }

    /**
     * The icon in its normal state.
     */
    public static Drawable getIcon(Context context, int drawableRes) {
        return getTintedDrawable(context, drawableRes, R.color.Icon_NormalColor);
    }

    /**
     * The icon in its highlighted state (a selected tab).
     */
    public static Drawable getHighlightedIcon(Context context, int drawableRes) {
        return getTintedDrawable(context, drawableRes, R.color.colorAccent);
    }

    public static void setIcon(Context context, ImageView imageView, int drawableRes) {
        imageView.setImageDrawable(getIcon(context, drawableRes));
    }

    public static void tintImage(Context context, ImageView imageView, int drawableRes, int colorRes) {
        imageView.setImageDrawable(getTintedDrawable(context, drawableRes, colorRes));
    }

    /**
     * Shows the icon highlighted when on, normal when off; animate gives a short pulse.
     */
    public static void setToggleIcon(Context context, ImageView imageView, int drawableRes, boolean on, boolean animate) {
        imageView.setImageDrawable(on ? getHighlightedIcon(context, drawableRes) : getIcon(context, drawableRes));
        imageView.setSelected(on);
        if (animate) {
            imageView.setScaleX(1.3f);
            imageView.setScaleY(1.3f);
            imageView.animate().scaleX(1f).scaleY(1f).setDuration(200).start();
        }
    }
}
