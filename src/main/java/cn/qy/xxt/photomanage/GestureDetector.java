/*
 * Declares a detector that takes MotionEvents, reports a scaling state and forwards gestures to an
 * OnGestureListener.
 */
package cn.qy.xxt.photomanage;

import android.view.MotionEvent;

public interface GestureDetector {
	public abstract boolean onTouchEvent(MotionEvent ev);

	public abstract boolean isScaling();

	public abstract void setOnGestureListener(
			OnGestureListener onGestureListener);
}
