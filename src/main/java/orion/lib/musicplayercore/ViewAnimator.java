package orion.lib.musicplayercore;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * Fades a view from one alpha to another. A fade in makes the view visible first; a fade out to 0
 * hides the view at the end and restores its start alpha, so showing it again shows it whole.
 */
public class ViewAnimator {
	private final View view;
	private final long duration;
	private final float fromAlpha;
	private final float toAlpha;
	private final Interpolator interpolator;

	public ViewAnimator(View view, long duration, float fromAlpha, float toAlpha, Interpolator interpolator) {
		this.view = view;
		this.duration = duration;
		this.fromAlpha = fromAlpha;
		this.toAlpha = toAlpha;
		this.interpolator = interpolator;
	}

	public void start() {
		if (view == null) {
			return;
		}
		view.setAlpha(fromAlpha);
		if (toAlpha > 0f) {
			view.setVisibility(View.VISIBLE);
		}
		ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", fromAlpha, toAlpha);
		animator.setDuration(duration);
		if (interpolator != null) {
			animator.setInterpolator(interpolator);
		}
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (toAlpha == 0f) {
					view.setVisibility(View.GONE);
					view.setAlpha(fromAlpha);
				}
			}
		});
		animator.start();
	}
}
