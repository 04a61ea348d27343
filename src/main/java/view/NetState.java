/*
 * Sends a message on the given handler each time it receives a broadcast, using the same
 * "methodName" and "status" keys that the screens' handleMessage methods read.
 */
package view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/** Connectivity receiver: tells the handler (what 1) whether the phone is online. */
public class NetState extends BroadcastReceiver {
	private Handler handler;

	public NetState(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when there is no network, which counts as offline.
		NetworkInfo info = cm.getActiveNetworkInfo();
		Bundle bundle = new Bundle();
		bundle.putString("methodName", "netstate");
		bundle.putString("status", info != null && info.isConnected() ? "1" : "0");
		// what is 1, and the state travels in the bundle as "status" "1" or "0" with methodName
		// "netstate".
		Message msg = handler.obtainMessage(1);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
}
