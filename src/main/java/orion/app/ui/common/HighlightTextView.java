/*
 * Draws one line of text and repaints its left part in a second colour, so a highlight can sweep
 * across the text as its width is set. The size and colours come from styled attributes read in
 * init. setText triggers both a re-measure and a redraw, while setHighlightWidth only redraws.
 * onDraw paints the whole text in the normal colour, then clips the canvas to the highlighted
 * width and paints the same text again in the highlight colour at the same position.
 */
package orion.app.ui.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import orion.app.R;

public class HighlightTextView extends View {

    public float mTextSize;
    public int mTextColor;
    public int mHighlightTextColor;

    private Rect mHighlightRect;
    private String mText;
    private TextPaint mTextPaint;
    /**
     * This is the width in pixels, from the left edge, that is drawn in the highlight colour. It
     * is 0 until setHighlightWidth is called.
     */
    private int mHighlightWidth;

    public HighlightTextView(Context context) {
        super(context);
        init(context, null);
    }

    public HighlightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public HighlightTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @TargetApi(21)
    public HighlightTextView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mTextPaint.density = dm.density;
        mTextPaint.setColor(mTextColor);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.HighlightTextView);
        // These are read by raw index into the HighlightTextView styleable. The defaults are 16 px
        // for the size, white for the text and black for the highlight.
        mTextSize = ta.getDimension(0, 16);
        mTextColor = ta.getInt(1, Color.WHITE);
        mHighlightTextColor = ta.getInt(2, Color.BLACK);
        ta.recycle();

        mHighlightRect = new Rect(0, 0, mHighlightWidth, getBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn for null or empty text.
        if (!TextUtils.isEmpty(mText)) {
            mTextPaint.setColor(Color.TRANSPARENT);
            mTextPaint.setStyle(Paint.Style.FILL);
            mTextPaint.setTypeface(Typeface.DEFAULT);
            canvas.drawPaint(mTextPaint);

            mTextPaint.setColor(mTextColor);
            mTextPaint.setTextSize(mTextSize);

            int top = getPaddingTop();
            int left = getPaddingLeft();
            // The baseline sits mTextSize below the top padding, so 4 px of padding and 16 px text
            // give a baseline at 20.
            canvas.drawText(mText, left, top + mTextSize, mTextPaint);

            mTextPaint.setColor(mHighlightTextColor);

            // redraw the text in the highlight color, clipped to the highlighted width
            mHighlightRect.left = 0;
            mHighlightRect.top = 0;
            mHighlightRect.right = mHighlightWidth;
            mHighlightRect.bottom = getBottom();

            // The clip is not undone afterwards, since this is the last drawing step in the pass.
            canvas.clipRect(mHighlightRect);
            canvas.drawText(mText, left, top + mTextSize, mTextPaint);

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!TextUtils.isEmpty(mText)) {
            configureTextPaint();
            ViewGroup.LayoutParams lp = getLayoutParams();
            int width = MeasureSpec.getSize(widthMeasureSpec), height = MeasureSpec.getSize(heightMeasureSpec);
            // Only a WRAP_CONTENT dimension is computed from the text; any other dimension keeps
            // the size from the spec.
            if (lp.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                width = Math.round(mTextPaint.measureText(mText) + getPaddingLeft() + getPaddingRight());
            }

            if (lp.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                // The height is the text size plus the descent plus the vertical padding, for
                // example 16 + 4 + 0 = 20 px.
                height = Math.round(mTextSize + mTextPaint.getFontMetricsInt().descent) + getPaddingTop() + getPaddingBottom();
            }
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * This leaves the paint set to the text colour and size, so measureText matches what onDraw
     * draws.
     */
    private void configureTextPaint() {
        mTextPaint.setColor(Color.TRANSPARENT);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTypeface(Typeface.DEFAULT);
        mTextPaint.setColor(mTextColor);
        mTextPaint.setTextSize(mTextSize);
    }

    public void setText(String text) {
        mText = text;
        requestLayout();
        invalidate();
    }

    public void setHighlightWidth(int width) {
        mHighlightWidth = width;
        invalidate();
    }
}
