/*
 * Service that polls for new notices with a growing delay. Each start runs a thread that
 * increments count and, once count exceeds delaytime while canreflash is true, posts "canupdate"
 * to the service's handler. That handler calls ishasNewNotice with itself, and the
 * "ishasNewNotice" reply either refreshes notice types and notifies or lengthens delaytime. count
 * is reset after every handled message, so a check needs delaytime + 1 starts; with delaytime 2
 * that is every third start.
 */
package cn.qy.xxt.notify;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import cn.qy.xxt.MainActivity;
import cn.qy.xxt.R;

import java.util.ArrayList;
import java.util.List;

import model.ConnectionModel;
import model.MomeryModel;

import vo.LoginUser;

public class PollingService extends Service {
	public static final String ACTION = "com.example.service.PollingService";
	/**
	 * Static and shared across service instances. It is reset to 1 whenever new notices are
	 * reported.
	 */
	public static int delaytime = 1;

	private NotificationManager mManager;
	private Notification mNotification;
	int count = 0;

	private LoginUser loginUser;
	private handler myhandler;
	private ConnectionModel connectionModel;
	/**
	 * While false, the thread never posts "canupdate".
	 */
	public static boolean canreflash = true;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		initNotifiManager();
		myhandler = new handler();

		ArrayList<LoginUser> list = (ArrayList<LoginUser>) MomeryModel
				.getinstance(PollingService.this).getDb()
				.findAll(LoginUser.class);
		if (list.size() != 0) {
			loginUser = list.get(0);
			connectionModel=ConnectionModel.getInstance(PollingService.this);
			
		} else {
			// With no stored user the service stops, and connectionModel stays null.
			stopSelf();
		}

	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Starts a new thread on every start request, so the polling rhythm follows how often the
		// service is started.
		new PollingThread().start();
	}

	// 初始化通知栏
	private void initNotifiManager() {
		mManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.ic_launcher;
		mNotification = new Notification();
		mNotification.icon = icon;
		mNotification.tickerText = "你有新的消息";
		mNotification.defaults |= Notification.DEFAULT_SOUND;// 铃声提示
		// The notification is removed when the user taps it.
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
	}

	// 显示通知栏
	private void showNotification() {
		mNotification.when = System.currentTimeMillis();
		Intent i = new Intent(this, MainActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i,
				Intent.FLAG_ACTIVITY_NEW_TASK);
		mNotification.icon = R.drawable.abouticon_notify;
		mNotification.setLatestEventInfo(this, getResources().getString(R.string.app_name),
				"您有新的消息", pendingIntent);
		// Id 0 replaces the previous notification instead of adding another.
		mManager.notify(0, mNotification);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		loginUser=null;
	}

	/**
	 * True when the top activity's class name begins with this package's name, for example any
	 * class under cn.qy.xxt.
	 */
	public boolean isRunningForeground() {
		String packageName = getPackageName(PollingService.this);
		String topActivityClassName = getTopActivityName(PollingService.this);
		if (packageName != null && topActivityClassName != null
				&& topActivityClassName.startsWith(packageName)) {
			return true;
		} else {
			return false;
		}
	}

	public String getTopActivityName(Context context) {
		String topActivityClassName = null;
		ActivityManager activityManager = (ActivityManager) (context
				.getSystemService(android.content.Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
				.getRunningTasks(1);
		if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
			topActivityClassName = runningTaskInfos.get(0).topActivity.getClassName();
		}
		return topActivityClassName;
	}

	public String getPackageName(Context context) {
		return context.getPackageName();
	}

	class PollingThread extends Thread {

		@Override
		public void run() {
			count++;
			// At the shortest delay the user is reloaded, and the check is skipped if none is
			// stored.
			if (delaytime == 1) {
				ArrayList<LoginUser> list = (ArrayList<LoginUser>) MomeryModel
						.getinstance(PollingService.this).getDb()
						.findAll(LoginUser.class);
				if (list.size() != 0) {
					loginUser = list.get(0);
				}
				if (loginUser == null) {
					return;
				}
			}

			if ((count>delaytime)&&canreflash) {
				Message msMessage = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("status", "1");
				bundle.putString("methodName", "canupdate");
				msMessage.setData(bundle);
				// The handler was created in onCreate on the main thread, so the request runs
				// there, not on this thread.
				myhandler.sendMessage(msMessage);
				
			}

		}

	}

	public class handler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String state = bundle.getString("status");
			String methodName = bundle.getString("methodName");
			String massage = bundle.getString("msg");

			if (methodName.equals("ishasNewNotice")) {
				if (state.equals("1")) {

					//有更新推送
					// 调用获取通知的二级title
					ConnectionModel.getInstance(PollingService.this)
							.getNoticeType(
									getClass().getName(),
									false,
									NotifyModel.getInstance(PollingService.this)
											.getMyHandler(), loginUser,
									NotifyModel.getInstance(PollingService.this)
											.getModelList(), false);

					delaytime = 1;
					
					// The notification is shown only when none of this app's activities is on top.
					if(!isRunningForeground()){
						showNotification();
					}
		
					
				} else {
					// Failed checks double the delay up to a cap: 1, 2, 4, 8, 16, 32, 64, and then
					// 60 from then on.
					if (delaytime >= 60) {
						delaytime = 60;
					} else {
						delaytime *=2;
					}
				}
			}else if (methodName.equals("canupdate")) {
					// Passes myhandler so the reply returns here as "ishasNewNotice".
					connectionModel.ishasNewNotice("", false, myhandler, loginUser);
			}
			// Runs after every message, whatever its method name.
			count = 0;

			super.handleMessage(msg);
		}
	}
}
