// Stand-in for Baidu statistics' StatService: every call does nothing (no analytics here).
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

	public static void setAppKey(String appKey) {
	}

	public static void setAppChannel(Context context, String channel, boolean save) {
	}

	public static void setOn(Context context, int flags) {
	}

	public static void setSessionTimeOut(int seconds) {
	}

	public static void setSendLogStrategy(Context context, SendStrategyEnum strategy,
			int interval, boolean onlyWifi) {
	}

	public static void setDebugOn(boolean on) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
