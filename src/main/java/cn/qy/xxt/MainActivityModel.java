/*
 * Process-wide holder of the unread-notice flag that MainActivity shows as the red mark; other
 * code sets "1" or "0" and the main screen reads it.
 */
package cn.qy.xxt;

import android.content.Context;

/**
 * Holds whether the main screen shows the unread mark on 通知: "1" yes, "0" no.
 */
public class MainActivityModel {
	private static MainActivityModel model;
	/**
	 * Starts at "0", so the mark stays hidden until something sets "1".
	 */
	private String yn_notify = "0";

	private MainActivityModel(Context context) {
	}

	public static MainActivityModel getInstance(Context context) {
		// The first call creates the one shared instance, and later calls return it whatever
		// context they pass.
		if (model == null) {
			model = new MainActivityModel(context);
		}
		return model;
	}

	public String getYn_notify() {
		return yn_notify;
	}

	public void setYn_notify(String yn_notify) {
		this.yn_notify = yn_notify;
	}
}
