/*
 * Drives the login screen against the test school server. A wrong password must leave the screen
 * open with the server's error text as a toast. The right password must start MainActivity and
 * finish the login screen. Opening the login screen again with a stored account must finish at
 * once.
 */
package cn.qy.xxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import cn.qy.xxt.login.loginActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends ServerTestBase {
	@Test
	public void teacherLogsInAndWrongPasswordShowsServerMessage() throws Exception {
		final loginActivity login = open(loginActivity.class, new Intent());
		((EditText) login.findViewById(R.id.login_name)).setText("teacher1");
		((EditText) login.findViewById(R.id.login_password)).setText("wrong");
		// Selects the login_teacher option before pressing login, so the request goes out for that
		// role.
		login.findViewById(R.id.login_teacher).performClick();
		login.findViewById(R.id.login_button).performClick();
		// Waits for any toast, since the reply arrives from a network thread and reaches the UI
		// through the main looper.
		waitFor("the error toast", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());

		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		login.findViewById(R.id.login_button).performClick();
		waitFor("the main screen", new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// A new login screen finishes immediately because the successful login above left a stored
		// account.
		assertTrue(open(loginActivity.class, new Intent()).isFinishing());
	}
}
