/*
 * Image view whose touches end in performClick, which runs the normal click handling and then the
 * ImageClick set through setImgeClick.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/** ImageView that reports a tap to its ImageClick. */
public class MyImageView extends ImageView {
	private ImageClick imageClick;

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any finger lift counts as a tap, wherever it ends.
		if (event.getAction() == MotionEvent.ACTION_UP)
			performClick();
		// Claiming every event, including the down, is what lets the up arrive here.
		return true;
	}

	@Override
	public boolean performClick() {
		// Runs any OnClickListener first, then the ImageClick.
		super.performClick();
		if (imageClick != null)
			imageClick.onImageClick();
		return true;
	}

	public void setImgeClick(ImageClick imageClick) {
		this.imageClick = imageClick;
	}

	public interface ImageClick {
		void onImageClick();
	}
}
