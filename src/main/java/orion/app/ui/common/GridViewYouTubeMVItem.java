/*
 * Builds a video grid cell: a 16:9 thumbnail on top, then a title row, a subtitle row and a short
 * third text row on a coloured background, plus an optional more icon at the bottom right.
 * configureSubView creates all five children once, from the constructors. onMeasure sizes the cell
 * from its width, and onLayout stacks the rows below the thumbnail using the same dimension
 * resources, so the two methods must change together when a row or margin changes. The more icon
 * starts hidden, and while it is hidden it takes no width from the text rows.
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

import ads.mediation.DrawableHelper;
import ads.mediation.ViewIdHelper;

import orion.app.R;

public class GridViewYouTubeMVItem extends FrameLayout {

    public ImageView imageView;
    public ImageView moreImageView;
    public TextView title;
    public TextView subTitle1;
    public TextView subTitle2;

    public GridViewYouTubeMVItem(Context context) {
        super(context);
        configureSubView(context);
    }

    public GridViewYouTubeMVItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureSubView(context);
    }

    public GridViewYouTubeMVItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        configureSubView(context);
    }

    @TargetApi(21)
    public GridViewYouTubeMVItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        configureSubView(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is derived from the width. For a 320 px wide cell the thumbnail is 320 * 9 /
        // 16 = 180 px, and integer division drops any remainder.
        int width = MeasureSpec.getSize(widthMeasureSpec);

        int titleHeight = getResources().getDimensionPixelOffset(R.dimen.GridItem_MVTitleTextViewHeight_20);
        int subTitle1Height = getResources().getDimensionPixelOffset(R.dimen.GridItem_MVSubTitleTextViewHeight);
        // Both subtitle rows read the same height resource.
        int subTitle2Height = getResources().getDimensionPixelOffset(R.dimen.GridItem_MVSubTitleTextViewHeight);
        int offset = getResources().getDimensionPixelOffset(R.dimen.Commons_ShortViewMargin);

        // 16:9 thumbnail followed by the three text rows and their margins
        setMeasuredDimension(width, titleHeight + width * 9 / 16 + subTitle1Height + subTitle2Height + offset * 4);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The default frame layout runs first, and every child is then placed again explicitly
        // below.
        super.onLayout(changed, left, top, right, bottom);

        int margin = getResources().getDimensionPixelOffset(R.dimen.Commons_ShortViewMargin);
        int subTitle1Height = getResources().getDimensionPixelOffset(R.dimen.GridItem_MVSubTitleTextViewHeight);
        int subTitle2Height = getResources().getDimensionPixelOffset(R.dimen.GridItem_MVSubTitleTextViewHeight);
        int titleHeight = getResources().getDimensionPixelOffset(R.dimen.GridItem_MVTitleTextViewHeight_20);
        // The more icon's width counts as 0 while it is GONE, so the text rows keep the full
        // width. Once it is visible it takes a square of Commons_MoreButtonWidth.
        int moreWidth = moreImageView.getVisibility() == View.GONE ? 0 : (int) getResources().getDimension(R.dimen.Commons_MoreButtonWidth);

        // This uses the same truncating 16:9 formula as onMeasure, so the thumbnail height matches
        // the measured height.
        int imageHeight = getWidth() * 9 / 16;
        if (imageView != null) {
            imageView.layout(0, 0, getWidth(), imageHeight);
        }

        if (moreImageView != null) {
            // The icon is pinned to the bottom-right corner, moreWidth tall, with its left edge
            // moved right by one margin.
            moreImageView.layout(getWidth() - moreWidth + margin, getHeight() - moreWidth, getWidth(), getHeight());
        }

        // titleTop walks down the cell, and each row starts one margin below the bottom of the row
        // before it. For example, with a 180 px thumbnail, an 8 px margin and a 24 px title,
        // subtitle 1 starts at 180 + 8 + 24 + 8 = 220.
        int titleTop = imageHeight + margin;
        if (title != null) {
            // The right edge is widened by one margin and narrowed by the more icon's width.
            title.layout(0, titleTop, getWidth() + margin - moreWidth, titleTop + titleHeight);
        }

        titleTop += titleHeight + margin;
        if (subTitle1 != null) {
            subTitle1.layout(0, titleTop, getWidth() + margin - moreWidth, titleTop + subTitle1Height);
        }

        titleTop += subTitle1Height + margin;
        if (subTitle2 != null) {
            // This row spans a fixed 120 px from the left edge, since getWidth() - (getWidth() -
            // 120) reduces to 120.
            subTitle2.layout(0, titleTop, getWidth() - (getWidth() - 120), titleTop + subTitle2Height);
        }
    }

    /**
     * The null check makes sure the children are created only once per view.
     */
    private void configureSubView(Context context) {
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setId(ViewIdHelper.generateId());
            imageView.setBackgroundResource(R.drawable.bg_thumbnail_border);
            int offset = (int) getResources().getDimension(R.dimen.ImageView_BorderPadding);
            imageView.setPadding(offset, offset, offset, offset);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            addView(imageView, layoutParams);

            title = new TextView(context);
            title.setTextColor(getResources().getColor(R.color.GridItem_AlbumTitleTextColor));
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.GridItem_TitleTextSize));
            title.setMaxLines(1);
            // setLines(1) fixes the row at one line's height, on top of capping its text at one
            // line.
            title.setLines(1);
            title.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
            title.setEllipsize(TextUtils.TruncateAt.END);
            title.setId(ViewIdHelper.generateId());
            FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            titleParams.gravity = Gravity.CENTER_VERTICAL | Gravity.START;
            addView(title, titleParams);


            subTitle1 = new TextView(context);
            subTitle1.setTextColor(getResources().getColor(R.color.GridItem_AlbumTitleTextColor));
            subTitle1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.GridItem_SubTitleTextSize));
            subTitle1.setMaxLines(1);
            subTitle1.setLines(1);
            subTitle1.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
            subTitle1.setEllipsize(TextUtils.TruncateAt.END);
            subTitle1.setId(ViewIdHelper.generateId());

            FrameLayout.LayoutParams subTitle1Params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            subTitle1Params.gravity = Gravity.CENTER_VERTICAL | Gravity.START;
            addView(subTitle1, subTitle1Params);


            subTitle2 = new TextView(context);
            // This row differs from the others in its own text colour, centred text on a filled
            // background, and wrap-content params.
            subTitle2.setTextColor(getResources().getColor(R.color.color3));
            subTitle2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.GridItem_SubTitleTextSize));
            subTitle2.setMaxLines(1);
            subTitle2.setLines(1);
            subTitle2.setGravity(Gravity.CENTER);
            subTitle2.setEllipsize(TextUtils.TruncateAt.END);
            subTitle2.setId(ViewIdHelper.generateId());
            subTitle2.setBackgroundColor(getResources().getColor(R.color.youtube_bg_color));

            FrameLayout.LayoutParams subTitle2Params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            subTitle2Params.gravity = Gravity.CENTER;
            addView(subTitle2, subTitle2Params);

            moreImageView = new ImageView(context);
            moreImageView.setScaleType(ImageView.ScaleType.CENTER);
            moreImageView.setId(ViewIdHelper.generateId());
            // The icon is hidden by default. Making it visible changes moreWidth in onLayout,
            // which narrows the title and the first subtitle.
            moreImageView.setVisibility(View.GONE);
            DrawableHelper.setIcon(context, moreImageView, R.drawable.ic_16_more);

            FrameLayout.LayoutParams moreParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            addView(moreImageView, moreParams);
        }
    }

}
