/*
 * Lays out a video tile itself rather than relying on FrameLayout's stacking. onMeasure sizes the
 * tile as a 16:9 image plus a title band and margins. onLayout then places the image at the top,
 * with the title and more button side by side in the band below. Both constructors call
 * configureSubView, which builds the three children. onMeasure and onLayout read the same
 * dimension resources and the same 16:9 formula, so a change to one must be made in the other too.
 */
package orion.app.ui.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import ads.mediation.DrawableHelper;
import ads.mediation.ViewIdHelper;

import orion.app.R;

/**
 * A music video tile: a 16:9 thumbnail with one title row below it and a more button at the
 * title's right end.
 */
public class GridViewMVItem extends FrameLayout {

    /**
     * These fields are public so callers can put content straight into the child views.
     */
    public ImageView imageView;
    public ImageView moreImageView;
    public TextView title;

    public GridViewMVItem(Context context) {
        super(context);
        configureSubView(context);
    }

    public GridViewMVItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureSubView(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int titleHeight = getResources().getDimensionPixelOffset(R.dimen.GridItem_MVTitleTextViewHeight_20);
        int margin = getResources().getDimensionPixelOffset(R.dimen.Commons_ShortViewMargin);
        // For example, a width of 320, a title height of 40 and a margin of 8 give 180 + 40 + 16 =
        // 236. onLayout leaves the second margin empty below the title.
        int height = width * 9 / 16 + titleHeight + margin * 2;
        // Children are measured to the boxes onLayout gives them.
        measureChildren(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        // The width comes from the parent, and the height is always derived from that width.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // super places the children first, and the layout calls below then replace those
        // positions.
        super.onLayout(changed, left, top, right, bottom);
        int margin = getResources().getDimensionPixelOffset(R.dimen.Commons_ShortViewMargin);
        int titleHeight = getResources().getDimensionPixelOffset(R.dimen.GridItem_MVTitleTextViewHeight_20);
        // A GONE more button takes no width, so the title stretches to the right edge.
        int moreWidth = moreImageView.getVisibility() == View.GONE ? 0 : getResources().getDimensionPixelOffset(R.dimen.Commons_MoreButtonWidth);

        int imageHeight = getWidth() * 9 / 16;
        // This repeats onMeasure's 16:9 formula, so both must change together.
        imageView.layout(0, 0, getWidth(), imageHeight);

        int titleTop = imageHeight + margin;
        title.layout(0, titleTop, getWidth() - moreWidth, titleTop + titleHeight);
        // The more button shares the title's band and fills its last moreWidth pixels.
        moreImageView.layout(getWidth() - moreWidth, titleTop, getWidth(), titleTop + titleHeight);
    }

    private void configureSubView(Context context) {
        // Ensures the three children are added only once for each instance.
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setId(ViewIdHelper.generateId());
            imageView.setBackgroundResource(R.drawable.bg_thumbnail_border);
            // The padding keeps the picture inside the border drawn by the background drawable.
            int offset = (int) getResources().getDimension(R.dimen.ImageView_BorderPadding);
            imageView.setPadding(offset, offset, offset, offset);
            addView(imageView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            title = new TextView(context);
            title.setTextColor(getResources().getColor(R.color.ActionSheet_ItemColor));
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.GridItem_TitleTextSize));
            // A single line with an end ellipsis keeps long titles inside the fixed-height title
            // band.
            title.setLines(1);
            title.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
            title.setEllipsize(TextUtils.TruncateAt.END);
            title.setId(ViewIdHelper.generateId());
            addView(title, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            moreImageView = new ImageView(context);
            moreImageView.setScaleType(ImageView.ScaleType.CENTER);
            moreImageView.setId(ViewIdHelper.generateId());
            DrawableHelper.setIcon(context, moreImageView, R.drawable.ic_16_more);
            addView(moreImageView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
