/*
 * Draws one line of text twice: first in the normal color, then in the highlight color clipped to
 * the region from the left edge to mHighlightWidth. The result shows a left part of the text
 * recoloured. Text size and both colors come from styled attributes, with defaults. When the text
 * is non-empty, the view measures itself from the text for wrap_content sizes. setText triggers a
 * new layout, while setHighlightWidth only triggers a redraw.
 */
package orion.app.player.music.views;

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
import android.view.View;
import android.view.ViewGroup;

import orion.app.R;

public class HighlightTextView extends View {

	private TextPaint mTextPaint;

	public String mText;
	public float mTextSize;
	public int mTextColor;
	public int mHighlightTextColor;
	/**
	 * Width in pixels, measured from the view's left edge, drawn in the highlight color. 0 leaves
	 * the text fully unhighlighted.
	 */
	public int mHighlightWidth;

	/**
	 * Reused on every draw. Its bounds are reset in onDraw.
	 */
	private Rect mHighlightRect;

	public HighlightTextView(Context context) {
		super(context);
		init(context, null, 0);
	}

	public HighlightTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public HighlightTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	@TargetApi(21)
	public HighlightTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context, attrs, defStyleAttr);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {

		mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.density = getResources().getDisplayMetrics().density;
		// Both onDraw and configureTextPaint set the color again before use, so this value never
		// reaches the screen.
		mTextPaint.setColor(mTextColor);

		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HighlightTextView);

		// Attributes are read by index 0, 1 and 2 of the styleable. Defaults are 16 pixels, white
		// text and black highlight. Colors are read with getInt.
		mTextSize = a.getDimension(0, 16.0f);
		mTextColor = a.getInt(1, Color.WHITE);
		mHighlightTextColor = a.getInt(2, Color.BLACK);

		a.recycle();

		// getBottom is 0 before layout. The rect gets real bounds at draw time.
		mHighlightRect = new Rect(0, 0, mHighlightWidth, getBottom());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Null or empty text draws nothing.
		if( !TextUtils.isEmpty(mText)) {
			mTextPaint.setColor(Color.TRANSPARENT);
			mTextPaint.setStyle(Paint.Style.FILL);
			mTextPaint.setTypeface(Typeface.DEFAULT);
			canvas.drawPaint(mTextPaint);

			mTextPaint.setColor(mTextColor);
			mTextPaint.setTextSize(mTextSize);

			int top = getPaddingTop();
			int left = getPaddingLeft();

			// The baseline sits at the top padding plus the text size. For example, padding 8 and
			// size 16 gives a baseline at y = 24.
			canvas.drawText(mText, left, top + mTextSize, mTextPaint);

			mTextPaint.setColor(mHighlightTextColor);

			mHighlightRect.left = 0;
			mHighlightRect.top = 0;
			mHighlightRect.right = mHighlightWidth;
			// getBottom is the bottom edge in the parent's coordinates, used here as the clip
			// height.
			mHighlightRect.bottom = getBottom();

			// Redraw the text in the highlight color, limited to the highlighted width
			canvas.clipRect(mHighlightRect);
			canvas.drawText(mText, left, top + mTextSize, mTextPaint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if(!TextUtils.isEmpty(mText)) {
			int w, h;
			// The paint needs the text size before measureText is called, or the width would use
			// the paint's old size.
			configureTextPaint();

			ViewGroup.LayoutParams lp = getLayoutParams();

			if (lp.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
				w = Math.round(mTextPaint.measureText(mText) + getPaddingLeft() + getPaddingRight());
			} else {
				w = MeasureSpec.getSize(widthMeasureSpec);
			}

			if (lp.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
				h = Math.round(mTextSize + mTextPaint.getFontMetricsInt().descent) + getPaddingTop() + getPaddingBottom();
			} else {
				h = MeasureSpec.getSize(heightMeasureSpec);
			}

			setMeasuredDimension(w, h);
		} else {
			// Empty text falls back to View's default measuring.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	private void configureTextPaint() {
		mTextPaint.setColor(Color.TRANSPARENT);
		mTextPaint.setStyle(Paint.Style.FILL);
		mTextPaint.setTypeface(Typeface.DEFAULT);

		mTextPaint.setColor(mTextColor);
		mTextPaint.setTextSize(mTextSize);
	}

	/**
	 * Relayout is needed because the measured size depends on the text. The redraw shows the new
	 * text.
	 */
	public void setText(String text) {
		mText = text;
		requestLayout();
		invalidate();
	}

	/**
	 * No redraw is requested here. The new color appears on the next draw.
	 */
	public void setTextColor(int color) {
		mTextColor = color;
	}

	public void setHighlightTextColor(int color) {
		mHighlightTextColor = color;
	}

	/**
	 * Only a redraw is needed, because the highlight width does not change the measured size.
	 */
	public void setHighlightWidth(int width) {
		mHighlightWidth = width;
		invalidate();
	}
}
