/*
 * Shows a bottom popup with call, message and email buttons, reading the phone and email to offer
 * from stored preferences. One shared instance is created on the first getInstance call and then
 * reused, so the context of later calls is ignored. ShowPopWindow first dismisses any popup it is
 * still showing, then builds a fresh one through ShowPoP.
 */
package cn.qy.xxt;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import tools.SaveData_withPreferences;

public class WebViewModel {
	/**
	 * Holds the single instance; it is created once and never cleared.
	 */
	private static WebViewModel model;
	private PopupWindow pop = null;
	private Button call = null, message = null, email = null;
	private Context context;
	SaveData_withPreferences sp;

	private WebViewModel(Context context) {
		// The application context is kept, so the shared instance does not hold the first caller's
		// activity.
		this.context = context.getApplicationContext();
		sp = new SaveData_withPreferences(context);
	}

	public static WebViewModel getInstance(Context context) {
		if (model == null) {
			model = new WebViewModel(context);
		}
		return model;
	}

	public void ShowPopWindow(Context context) {
		closePop();

		final String  web_phone = sp.getDatas_phone("web_phone", "");
		final String  web_email = sp.getDatas_phone("web_email", "");

		// The context passed here must be an Activity, because ShowPoP casts it to reach the
		// window's decor view.
		ShowPoP(context, R.layout.web_call_pop);
		call = (Button) pop.getContentView().findViewById(R.id.call);
		
		message = (Button) pop.getContentView().findViewById(R.id.message);
		email = (Button) pop.getContentView().findViewById(R.id.email);
		
		// An empty stored email hides the email button; an empty phone hides both call and
		// message, since both need the number.
		if (web_email.equals("")) {
			email.setVisibility(View.GONE);
		} else {
			email.setVisibility(View.VISIBLE);
		}
		
		if (web_phone.equals("")) {
			call.setVisibility(View.GONE);
			message.setVisibility(View.GONE);
		} else {
			call.setVisibility(View.VISIBLE);
			message.setVisibility(View.VISIBLE);
		}
	}

	public void closePop() {
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
		}
	}

	private void ShowPoP(Context context, int id) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(id, null);
		pop = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);

		pop.setFocusable(true);
		pop.setTouchable(true);
		pop.setOutsideTouchable(true);
		// A background drawable is set so that outside touches can dismiss the popup.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.update();
		pop.setAnimationStyle(R.style.popwin_anim_style);
		pop.showAtLocation(((Activity) context).getWindow().getDecorView(),
				Gravity.BOTTOM, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	}

}
