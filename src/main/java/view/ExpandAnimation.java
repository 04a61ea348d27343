/*
 * Animates a view's bottom margin. The constructor decides from the view's visibility whether to
 * open or close, sets the start margin and, when opening, shows the view. Each frame then sets the
 * margin and asks for a new layout.
 */
package view;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Opens a hidden (GONE) view by sliding its bottom margin from minus its height to 0, or closes
 * an open one the other way and hides it at the end.
 */
public class ExpandAnimation extends Animation {
	private View view;
	private ViewGroup.MarginLayoutParams params;
	private boolean opening;
	private int from, to;

	public ExpandAnimation(View view, int duration) {
		setDuration(duration);
		this.view = view;
		// The view's layout params must be MarginLayoutParams, or this cast throws.
		params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		opening = view.getVisibility() != View.VISIBLE;
		if (opening) {
			// Unspecified specs measure the full height the view wants, since a GONE view has no
			// laid-out height.
			view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			from = -view.getMeasuredHeight();
			to = 0;
			view.setVisibility(View.VISIBLE);
		} else {
			from = params.bottomMargin;
			to = -view.getHeight();
		}
		params.bottomMargin = from;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Example: when opening a 200-pixel view, at 0.25 the margin is -200 + 50 = -150.
		params.bottomMargin = from + (int) ((to - from) * interpolatedTime);
		view.requestLayout();
		if (interpolatedTime >= 1f && !opening)
			view.setVisibility(View.GONE);
	}
}
