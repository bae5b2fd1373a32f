/*
 * Frame view that holds a single center-cropped image, with a background and even padding, sized
 * to 16:9 of the width it is given. Every constructor calls configureSubView, so the image exists
 * however the view is created. onMeasure and onLayout derive the same height from the width.
 */
package orion.app.ui.appbongda;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ads.mediation.ViewIdHelper;

import orion.app.R;

public class BongdaLiveTVItemView extends FrameLayout {

    public BongdaLiveTVItemView(Context context) {
        super(context);
        configureSubView(context);
    }

    public BongdaLiveTVItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureSubView(context);
    }

    public BongdaLiveTVItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        configureSubView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BongdaLiveTVItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        configureSubView(context);
    }

    public ImageView imageView;

    // Keeps a 16:9 aspect ratio based on the available width.
    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: a width of 1080 px gives 1080 * 9 / 16 = 607 px, because integer division
        // rounds down. The height spec is ignored.
        int height = width * 9 / 16;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (imageView != null) {
            // The image is placed in the 16:9 box explicitly, because onMeasure sets only this
            // view's size and never measures the child.
            imageView.layout(0, 0, getWidth(), getWidth() * 9 / 16);
        }
    }

    private void configureSubView(Context context) {
        // The null check stops a second call from adding another image view.
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setId(ViewIdHelper.generateId());
            imageView.setBackgroundResource(R.drawable.bg_live_tv_grid_item);
            int padding = (int) getResources().getDimension(R.dimen.Commons_ViewMargin);
            imageView.setPadding(padding, padding, padding, padding);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addView(imageView, params);
        }
    }
}
