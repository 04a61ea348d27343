/*
 * Checks for a newer app version. getInstance keeps the calling screen as the context. checkUpdate
 * fetches the version JSON on a background thread and, back on the main thread, compares its
 * version code with the installed one. A newer version opens a dialog whose 下载 button hands the
 * URL to whatever app views it. Otherwise toasts appear only when showLatest is set.
 */
package cn.qy.xxt.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import config.UserConfig;

import org.json.JSONObject;

/**
 * 版本更新检查。The server answers
 * {"status":"1","msg":{"versioncode":N,"versionname":"x","url":"http://..."}}.
 */
public class UpdateManager {
	private static UpdateManager manager;
	private Context mContext;

	private UpdateManager() {
	}

	/** The screen asking is kept, since the dialog needs it. */
	public static UpdateManager getInstance(Context context) {
		if (manager == null) {
			manager = new UpdateManager();
		}
		// Each call replaces the context, so it always holds the latest caller's screen.
		manager.mContext = context;
		return manager;
	}

	/**
	 * Fetches UserConfig.updateUrl off the main thread; a newer version code offers the download,
	 * else showLatest toasts that this one is the newest.
	 */
	public void checkUpdate(final boolean showLatest) {
		// Copied at call time, so a later getInstance from another screen doesn't change where
		// this check shows its dialog.
		final Context context = mContext;
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				return new Http().GET(UserConfig.updateUrl);
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					// A bad body, a status other than "1", a missing key or a failed package
					// lookup all end in the catch below.
					JSONObject json = new JSONObject(result);
					if (!json.getString("status").equals("1")) {
						// Thrown only to reach the same catch as the other failures.
						throw new Exception(json.optString("msg"));
					}
					JSONObject msg = json.getJSONObject("msg");
					int installed = context.getPackageManager().getPackageInfo(
							context.getPackageName(), 0).versionCode;
					// Example: server 12 with installed 11 offers the download; server 11 only
					// shows a toast, and only when showLatest is set.
					if (msg.getInt("versioncode") > installed) {
						showDownload(context, msg.getString("versionname"), msg.getString("url"));
					} else if (showLatest) {
						UserConfig.ShowToast(context, "已是最新版本");
					}
				} catch (Exception e) {
					// Automatic checks fail silently; only a check the user asked for reports the
					// failure.
					if (showLatest) {
						UserConfig.ShowToast(context, "检查更新失败");
					}
				}
			}
		}.execute();
	}

	private void showDownload(final Context context, String versionname, final String url) {
		new AlertDialog.Builder(context)
				.setTitle("发现新版本")
				.setMessage("新版本 " + versionname + "，是否下载？")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_VIEW on the URL leaves the download to the app that opens it.
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}
}
