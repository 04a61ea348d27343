/*
 * Draws the letters in equal rows that fill the view's height, and maps a touch's y position to a
 * row. A down always reports its letter, while a move reports only when the row changes. Lifting
 * the finger or a cancel clears the touched row.
 */
package view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical bar of "#" and A to Z; touching a letter reports it (upper case, as the contact
 * list's index keys are).
 */
public class MyLetterListView extends View {
	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener listener;
	/**
	 * -1 while no finger is down.
	 */
	private int touched = -1;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.GRAY);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Example: a height of 540 pixels gives 20-pixel rows and 16-pixel text, with letter i's
		// baseline at 20 × (i + 1) − 4.
		float row = (float) getHeight() / LETTERS.length;
		paint.setTextSize(row * 0.8f);
		for (int i = 0; i < LETTERS.length; i++) {
			canvas.drawText(LETTERS[i], getWidth() / 2f, row * (i + 1) - row * 0.2f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			// Example: y 100 of a 540-pixel height gives 100 / 540 × 27 = 5, which is "E".
			int i = (int) (event.getY() / getHeight() * LETTERS.length);
			// A drag above or below the bar still picks "#" or "Z".
			i = Math.max(0, Math.min(LETTERS.length - 1, i));
			if (i != touched || action == MotionEvent.ACTION_DOWN) {
				touched = i;
				if (listener != null)
					listener.onTouchingLetterChanged(LETTERS[i]);
			}
		} else {
			touched = -1;
		}
		// Consumes every event so that the moves keep coming.
		return true;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String letter);
	}
}
