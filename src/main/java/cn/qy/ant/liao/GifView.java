/*
 * Plays a GIF through Movie by redrawing itself. setGifImage decodes the resource, resets the
 * clock and asks for a new layout. onMeasure then sizes the view to the GIF, and onDraw picks the
 * frame from the time since the first draw; while run is true each draw schedules the next one.
 */
package cn.qy.ant.liao;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/** Plays a GIF resource; draws nothing when the GIF cannot be decoded. */
public class GifView extends View {
	private Movie movie;
	private long start;
	private boolean run;

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayerType(LAYER_TYPE_SOFTWARE, null); // Movie draws in software only
	}

	public void setGifImage(int resId) {
		movie = Movie.decodeStream(getResources().openRawResource(resId));
		// Zero makes the next onDraw take its own time as the start, so a new image plays from its
		// first frame.
		start = 0;
		setRun(true);
		requestLayout();
	}

	public void setRun(boolean run) {
		this.run = run;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (movie == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec),
					resolveSize(movie.height(), heightMeasureSpec));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null)
			return;
		long now = SystemClock.uptimeMillis();
		if (start == 0)
			start = now;
		// A still GIF reports duration 0, and 1000 keeps the modulo from dividing by zero. With a
		// duration of 1000 ms, 2500 ms after the start shows the frame at 500.
		int duration = movie.duration() > 0 ? movie.duration() : 1000;
		movie.setTime((int) ((now - start) % duration));
		movie.draw(canvas, 0, 0);
		// Redraws only while run is set; after setRun(false) the last frame drawn stays on screen.
		if (run)
			invalidate();
	}
}
