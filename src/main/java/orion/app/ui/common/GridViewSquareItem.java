/*
 * Builds a square grid cell with a cropped thumbnail, and a tinted strip and a one-line centred
 * title laid over its bottom edge. Each constructor calls configureSubView to create and add the
 * three children. onMeasure makes the cell as tall as it is wide, and onLayout then places the
 * children by hand on top of the default frame layout.
 */
package orion.app.ui.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import ads.mediation.ViewIdHelper;

import orion.app.R;

public class GridViewSquareItem extends FrameLayout {
    public ImageView imageView;
    public TextView title;
    public View dimView;

    public GridViewSquareItem(Context context) {
        super(context);
        configureSubView(context);
    }

    public GridViewSquareItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureSubView(context);
    }

    public GridViewSquareItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        configureSubView(context);
    }

    @TargetApi(21)
    public GridViewSquareItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        configureSubView(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // square item: height follows the available width
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height spec is ignored and the children are not measured here, so a 300 px wide cell
        // becomes 300 × 300.
        setMeasuredDimension(width, width);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The default frame layout runs first, so the explicit bounds below replace the positions
        // it gives.
        super.onLayout(changed, left, top, right, bottom);

        int titleHeight = getResources().getDimensionPixelOffset(R.dimen.GridItem_TitleTextViewHeight);
        int dimViewHeight = getResources().getDimensionPixelOffset(R.dimen.GridItem_DimViewHeight);

        // The image covers the whole cell, and the dim strip and title are pinned to the bottom.
        // For example, with a 40 px title height in a 300 px cell, the title spans 260 to 300.
        if (imageView != null) {
            imageView.layout(0, 0, getWidth(), getHeight());
        }

        if (dimView != null) {
            dimView.layout(0, getHeight() - dimViewHeight, getWidth(), getHeight());
        }

        if (title != null) {
            title.layout(0, getHeight() - titleHeight, getWidth(), getHeight());
        }
    }

    private void configureSubView(Context context) {
        // The null check keeps the children from being created twice, since each constructor calls
        // this once.
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setId(ViewIdHelper.generateId());
            imageView.setBackgroundResource(R.drawable.bg_thumbnail_border);
            // The padding insets the picture inside its border background.
            int offset = (int) getResources().getDimension(R.dimen.ImageView_BorderPadding);
            imageView.setPadding(offset, offset, offset, offset);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            addView(imageView, layoutParams);

            // The strip is added after the image so it draws above it, and before the title so the
            // text draws above the tint.
            dimView = new View(context);
            dimView.setBackgroundColor(getResources().getColor(R.color.GridItem_DimViewBgColor));
            FrameLayout.LayoutParams dimViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            addView(dimView, dimViewParams);

            title = new TextView(context);
            title.setTextColor(getResources().getColor(R.color.GridItem_TitleTextColor));
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.GridItem_TitleTextSize));
            // A long title is cut to one line that ends in an ellipsis.
            title.setMaxLines(1);
            title.setGravity(Gravity.CENTER);
            title.setEllipsize(TextUtils.TruncateAt.END);
            title.setId(ViewIdHelper.generateId());
            FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

            titleParams.gravity = Gravity.CENTER;

            addView(title, titleParams);
        }
    }

}
