/*
 * Relative layout that takes the page view through setOtherview. Through setSwichlistener it puts
 * a full-size GameView with that listener on top of the page.
 */
package view;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Holds the page with a GameView laid over it for swiping back. NivagationActivity builds it
 * only while canswich is true.
 */
public class MyrelativeLayout extends RelativeLayout {

	public MyrelativeLayout(Context context) {
		super(context);
	}

	public void setOtherview(android.view.View view, LayoutParams params) {
		addView(view, params);
	}

	public void setSwichlistener(GameView.Swichlistener swichlistener) {
		// A new GameView on each call, added last so it draws above the page and gets touches
		// first; calling twice adds two.
		GameView gameView = new GameView(getContext());
		gameView.setSwichlistener(swichlistener);
		addView(gameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
}
