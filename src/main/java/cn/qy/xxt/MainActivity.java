/*
 * Main menu screen: each button opens one section through open, and a red mark on the notices
 * button mirrors the flag in MainActivityModel. A receiver that lives as long as the activity
 * updates the mark on each new-notice broadcast and closes the screen on the logout broadcast.
 * onResume re-reads the flag as well.
 */
package cn.qy.xxt;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import cn.qy.xxt.contacts.ContactsActivity;
import cn.qy.xxt.create.CreatenotifyActivity;
import cn.qy.xxt.notify.NotifyActivity;
import cn.qy.xxt.position.PositioningActivity;
import cn.qy.xxt.setting.SettingActivity;

/**
 * 主界面：每个栏目一个按钮，通知上有未读红点。
 */
public class MainActivity extends Activity {
	private View notify_red;
	private BroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);
		notify_red = findViewById(R.id.notify_red);
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Logout closes every screen.
				if ("cn_qy_xxt_finish".equals(intent.getAction())) {
					finish();
				} else {
					showRed();
				}
			}
		};
		// One receiver serves both actions, and any action other than the logout one counts as a
		// new notice.
		IntentFilter filter = new IntentFilter("CN.QY.XXT.NEW_NOTIFY");
		filter.addAction("cn_qy_xxt_finish");
		// Registered in onCreate and unregistered in onDestroy, so broadcasts still reach it while
		// other screens are on top.
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag may change while this screen is hidden, so it is read again each time the
		// screen comes back.
		showRed();
	}

	private void showRed() {
		// Only the exact string "1" shows the mark; "0" or null hides it.
		if ("1".equals(MainActivityModel.getInstance(this).getYn_notify())) {
			notify_red.setVisibility(View.VISIBLE);
		} else {
			notify_red.setVisibility(View.GONE);
		}
	}

	// is_first=false shows each screen's back button, which returns here.
	private void open(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		intent.putExtra("is_first", false);
		startActivity(intent);
	}

	public void toNotify(View view) {
		open(NotifyActivity.class);
	}

	public void toPosition(View view) {
		open(PositioningActivity.class);
	}

	public void toCreate(View view) {
		open(CreatenotifyActivity.class);
	}

	public void toContacts(View view) {
		open(ContactsActivity.class);
	}

	public void toSetting(View view) {
		open(SettingActivity.class);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
