/*
 * Picture viewer. onCreate parses the URL list from the "imagepaths" extra, starts at "poi", and
 * sets up a GestureDetector that turns sideways flings into show calls. show clamps the index to
 * the list, loads the picture with FinalBitmap and writes the position as "n/total".
 */
package cn.qy.xxt.yuandi;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import cn.qy.xxt.R;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;

/**
 * A post's pictures one at a time; a sideways swipe shows the next or previous one.
 * Extras: "imagepaths" a JSON array of URLs, "poi" the picture shown first, counted from 1.
 */
public class SeeMorePicActivity extends Activity {
	/**
	 * Pixels the finger must move sideways for a fling to change the picture.
	 */
	private static final int FLING_MIN_DISTANCE = 120;
	private ImageView see_pic_image;
	private TextView see_pic_num;
	private ArrayList<String> paths = new ArrayList<String>();
	/**
	 * Zero-based, while "poi" and the number shown count from 1.
	 */
	private int index;
	private GestureDetector detector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.see_more_pic);
		see_pic_image = (ImageView) findViewById(R.id.see_pic_image);
		see_pic_num = (TextView) findViewById(R.id.see_pic_num);
		try {
			// org.json also takes the single-quoted array the web page builds.
			JSONArray array = new JSONArray(getIntent().getStringExtra("imagepaths"));
			for (int i = 0; i < array.length(); i++) {
				paths.add(array.getString(i));
			}
		} catch (Exception e) {
		}
		// A missing "poi" reads as 1, the first picture.
		index = getIntent().getIntExtra("poi", 1) - 1;
		detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down lets the detector see the rest of the gesture, so onFling can
				// fire.
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 == null || e2 == null) {
					return false;
				}
				// Positive when the finger moved left: going from x 400 to x 200 gives 200, which
				// is past 120, so the next picture shows.
				float dx = e1.getX() - e2.getX();
				if (dx > FLING_MIN_DISTANCE) {
					show(index + 1);
				} else if (dx < -FLING_MIN_DISTANCE) {
					show(index - 1);
				}
				return true;
			}
		});
		show(index);
	}

	private void show(int i) {
		if (paths.size() == 0) {
			return;
		}
		// Clamped so that swiping past either end stays on the end picture: with 5 paths, 5
		// becomes 4 and -1 becomes 0.
		index = Math.max(0, Math.min(i, paths.size() - 1));
		FinalBitmap.create(this).display(see_pic_image, paths.get(index));
		see_pic_num.setText((index + 1) + "/" + paths.size());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch on the screen goes to the detector.
		return detector.onTouchEvent(event);
	}
}
