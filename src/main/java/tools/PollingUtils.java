/*
 * Starts and stops a repeating AlarmManager alarm that sends an intent with the given action to
 * the given service class. A static flag blocks a second start until stop is called.
 */
package tools;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import config.UserConfig;

/**
 * 轮询的工具类
 * 
 * 
 */
public class PollingUtils {
	/**
	 * The flag is shared by the whole process; it is set by start and cleared by stop.
	 */
	static boolean isstart = false;

	/**
	 * 开启轮询服务
	 * 
	 * @param context
	 * @param seconds
	 *            轮询的间隔 秒
	 * @param cls
	 * @param action
	 */
	public static void startPollingService(Context context, int seconds,
			Class<?> cls, String action) {
		if (!isstart) {

			AlarmManager manager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			UserConfig.p(context, "轮询开始");
			Intent i = new Intent(context, cls);
			i.setAction(action);

			PendingIntent pi = PendingIntent.getService(context, 0, i,
					PendingIntent.FLAG_UPDATE_CURRENT);
			// The first alarm fires at once. ELAPSED_REALTIME does not wake a sleeping device, and
			// the interval is in milliseconds, so 60 seconds gives 60000.
			long triggerAtTime = SystemClock.elapsedRealtime();

			manager.setRepeating(AlarmManager.ELAPSED_REALTIME,
					triggerAtTime, seconds * 1000, pi);
			isstart = true;
		}
	}

	static long delay = 1;

	/**
	 * 停止轮询服务
	 */
	public static void stopPollingService(Context context, Class<?> cls,
			String action) {
		UserConfig.p(context, "轮询销毁");
		AlarmManager manager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// The same class, action and request code 0 rebuild a PendingIntent that matches the one
		// given at start, so cancel removes that alarm.
		Intent i = new Intent(context, cls);
		i.setAction(action);
		PendingIntent pi = PendingIntent.getService(context, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT);

		manager.cancel(pi);

		isstart = false;

	}

}
