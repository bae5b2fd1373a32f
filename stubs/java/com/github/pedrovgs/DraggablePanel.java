// Stand-in for the DraggablePanel fork (com.github.pedrovgs.DraggablePanel): the served
// com.github.pedrovgs:draggablepanel:1.9 lacks the members the app calls. A panel with a top view
// and a bottom view, each holding a fragment, that is maximized (top view over the bottom view),
// minimized (the video top view scaled into the lower right corner, or the music top view as a
// bar at the bottom), closed to the left or right, or shown fullscreen, reporting each change to
// its DraggableListener. A tap or a fling on the top view drives the same changes.
package com.github.pedrovgs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class DraggablePanel extends FrameLayout {
	private static final int STATE_MAXIMIZED = 0;
	private static final int STATE_MINIMIZED = 1;
	private static final int STATE_CLOSED = 2;
	private static final float MINIMIZED_SCALE = 0.5f;
	private static final int MUSIC_TOP_VIEW_HEIGHT_DP = 64;
	private static final int MARGIN_DP = 8;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final GestureDetector gestureDetector;
	private FragmentManager fragmentManager;
	private Fragment topFragment;
	private Fragment bottomFragment;
	private DraggableListener listener;
	private FrameLayout topView;
	private FrameLayout bottomView;
	private boolean musicView;
	private boolean fullscreen;
	private int topViewHeight = -1;
	private int state = STATE_MAXIMIZED;

	public DraggablePanel(Context context) {
		this(context, null);
	}

	public DraggablePanel(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DraggablePanel(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (state == STATE_MINIMIZED) {
					maximize();
					return true;
				}
				return false;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				boolean vertical = Math.abs(velocityY) > Math.abs(velocityX);
				if (state == STATE_MAXIMIZED && !fullscreen && vertical && velocityY > 0) {
					minimize();
				} else if (state == STATE_MINIMIZED && vertical && velocityY < 0) {
					maximize();
				} else if (state == STATE_MINIMIZED && !vertical) {
					close(velocityX > 0);
				} else {
					return false;
				}
				return true;
			}
		});
	}

	public void setFragmentManager(FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
	}

	public void setTopFragment(Fragment fragment) {
		topFragment = fragment;
		if (topView != null) {
			showFragment(topView, fragment);
		}
	}

	public void setBottomFragment(Fragment fragment) {
		bottomFragment = fragment;
		if (topView != null) {
			showFragment(bottomView, fragment);
		}
	}

	public Fragment getBottomFragment() {
		return bottomFragment;
	}

	public void setDraggableListener(DraggableListener listener) {
		this.listener = listener;
	}

	/**
	 * Height of the top view while maximized, in pixels.
	 */
	public void setTopViewHeight(int height) {
		topViewHeight = height;
		if (topView != null) {
			applyLayout();
		}
	}

	/**
	 * Builds the views and adds the fragments; the minimized top view is a scaled-down corner.
	 */
	public void initializeVideoView() {
		initialize(false);
	}

	/**
	 * Builds the views and adds the fragments; the minimized top view is a bar at the bottom.
	 */
	public void initializeMusicView() {
		initialize(true);
	}

	private void initialize(boolean music) {
		musicView = music;
		if (topView == null) {
			topView = new FrameLayout(getContext());
			topView.setId(View.generateViewId());
			bottomView = new FrameLayout(getContext());
			bottomView.setId(View.generateViewId());
			addView(bottomView);
			addView(topView);
		}
		showFragment(topView, topFragment);
		showFragment(bottomView, bottomFragment);
		state = STATE_MAXIMIZED;
		applyLayout();
	}

	private void showFragment(FrameLayout container, Fragment fragment) {
		if (fragmentManager == null || fragment == null) {
			return;
		}
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(container.getId(), fragment);
		transaction.commitAllowingStateLoss();
	}

	public void maximize() {
		changeState(STATE_MAXIMIZED, false);
	}

	/**
	 * Maximizes the panel, then runs the callback once the pending fragment changes are done.
	 */
	public void maximize(final MaximizeCallback callback) {
		maximize();
		if (callback != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.onMaximized();
				}
			});
		}
	}

	public void minimize() {
		changeState(STATE_MINIMIZED, false);
	}

	public void closeToLeft() {
		close(false);
	}

	private void close(boolean toRight) {
		changeState(STATE_CLOSED, toRight);
	}

	public boolean isMaximized() {
		return state == STATE_MAXIMIZED;
	}

	public boolean isMinimized() {
		return state == STATE_MINIMIZED;
	}

	public boolean isClosed() {
		return state == STATE_CLOSED;
	}

	/**
	 * In fullscreen the maximized top view fills the panel and the bottom view is hidden.
	 */
	public void onChangedFullscreen(boolean fullscreen) {
		this.fullscreen = fullscreen;
		if (topView != null) {
			applyLayout();
		}
	}

	/**
	 * The listener hears only real changes; a maximize of a maximized panel reports nothing.
	 */
	private void changeState(int newState, boolean toRight) {
		boolean changed = state != newState;
		state = newState;
		if (topView != null) {
			applyLayout();
		}
		if (!changed || listener == null) {
			return;
		}
		if (newState == STATE_MAXIMIZED) {
			listener.onSlide(0f);
			listener.onMaximized();
		} else if (newState == STATE_MINIMIZED) {
			listener.onSlide(1f);
			listener.onMinimized();
		} else if (toRight) {
			listener.onClosedToRight();
		} else {
			listener.onClosedToLeft();
		}
	}

	private void applyLayout() {
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		int height = topViewHeight > 0 ? topViewHeight
				: musicView ? dp(MUSIC_TOP_VIEW_HEIGHT_DP) : width * 9 / 16;
		LayoutParams top = new LayoutParams(LayoutParams.MATCH_PARENT, height, Gravity.TOP);
		LayoutParams bottom = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		bottom.topMargin = height;
		topView.setVisibility(state == STATE_CLOSED ? View.INVISIBLE : View.VISIBLE);
		bottomView.setVisibility(state == STATE_MAXIMIZED && !fullscreen ? View.VISIBLE : View.GONE);
		if (state == STATE_MAXIMIZED && fullscreen) {
			top = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		} else if (state != STATE_MAXIMIZED) {
			if (musicView) {
				top.gravity = Gravity.BOTTOM;
			} else {
				top = new LayoutParams((int) (width * MINIMIZED_SCALE), (int) (height * MINIMIZED_SCALE),
						Gravity.BOTTOM | Gravity.RIGHT);
				top.rightMargin = dp(MARGIN_DP);
				top.bottomMargin = dp(MARGIN_DP);
			}
		}
		topView.setLayoutParams(top);
		bottomView.setLayoutParams(bottom);
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density);
	}

	private boolean isOnTopView(MotionEvent ev) {
		return topView != null && topView.getVisibility() == View.VISIBLE
				&& ev.getX() >= topView.getLeft() && ev.getX() <= topView.getRight()
				&& ev.getY() >= topView.getTop() && ev.getY() <= topView.getBottom();
	}

	/**
	 * Touches on a minimized top view belong to the panel. While maximized the children keep
	 * their touches and the panel only watches for a fling down.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isOnTopView(ev)) {
			return false;
		}
		if (state == STATE_MINIMIZED) {
			return true;
		}
		gestureDetector.onTouchEvent(ev);
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (state == STATE_MINIMIZED && isOnTopView(ev)) {
			gestureDetector.onTouchEvent(ev);
			return true;
		}
		return false;
	}
}
