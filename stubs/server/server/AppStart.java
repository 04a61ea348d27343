// The app's start in its host: Robolectric stands in for the phone. Run by the README's start command;
// not a test (surefire's default includes skip it).
package server;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import cn.qy.xxt.R;
import cn.qy.xxt.login.loginActivity;

import config.UserConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		SchoolServer server = SchoolServer.start(0);
		UserConfig.realIP = server.base() + "/api_mobile/api.action.php?";
		UserConfig.upLoadImageUrl = server.base() + "/api_mobile/api.action.php";
		UserConfig.updateUrl = server.base() + "/mobile/checkupdate.php";
		System.out.println("[start] school server on " + server.base());
		// the phone has a mounted card, so 拍照 opens the camera
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		loginActivity login = Robolectric.buildActivity(loginActivity.class, launch).setup().get();
		show(login);
		// -Duser=teacher1 (a seeded login; password 123456 unless -Dpassword) goes on through the login.
		String user = System.getProperty("user");
		if (user != null && !user.isEmpty()) {
			((EditText) login.findViewById(R.id.login_name)).setText(user);
			((EditText) login.findViewById(R.id.login_password)).setText(System.getProperty("password", "123456"));
			if ("3".equals(System.getProperty("idtype", user.startsWith("teacher") ? "3" : "2"))) {
				login.findViewById(R.id.login_teacher).performClick();
			}
			login.findViewById(R.id.login_button).performClick();
			for (int i = 0; i < 500 && !login.isFinishing(); i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			Intent next = shadowOf(login).getNextStartedActivity();
			if (next != null) {
				Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class);
				show(Robolectric.buildActivity(screen, next).setup().get());
			}
		}
		server.stop();
	}

	private static void show(Activity screen) {
		TextView title = (TextView) screen.findViewById(R.id.titletextView1);
		System.out.println("[start] showing " + screen.getClass().getName() + " \""
				+ (title != null ? title.getText() : screen.getTitle()) + "\"");
	}
}
