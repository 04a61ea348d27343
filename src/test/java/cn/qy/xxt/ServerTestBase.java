/*
 * Shared fixture for the app tests. Before each test, startServer clears the listed singletons,
 * static flags and config URLs, starts a server on a free port and points the app's URLs at it;
 * stopServer drains the AsyncTask serial queue, then stops the server. Subclasses use open to
 * build screens, waitFor to pump the main looper while real threads answer, and login to get a
 * stored account. Small view helpers read text, pick rows, drag, hand back crops and click.
 */
package cn.qy.xxt;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import config.UserConfig;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import model.ConnectionModel;
import model.MomeryModel;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.SchoolServer;
import tools.HttpDownloader;
import view.NivagationActivity;
import vo.LoginUser;

/**
 * Base of the app's tests: a fresh school server on a loopback port for each test, the app pointed
 * at it, and the app's singletons reset (Robolectric keeps one class loader for all tests).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
	/**
	 * Every class here holds its singleton in a static field of its own type. A new class with
	 * such a field must be added, or its state carries from one test into the next.
	 */
	private static final String[] SINGLETONS = { "model.ConnectionModel", "model.MomeryModel",
			"cn.qy.xxt.MainActivityModel", "cn.qy.xxt.WebViewModel", "cn.qy.xxt.notify.NotifyModel",
			"cn.qy.xxt.notify.NotifyDetailModel", "cn.qy.xxt.notify.NotifyDetailAdapter",
			"cn.qy.xxt.setting.PasswordModel", "cn.qy.xxt.setting.UpdateManager", "cn.qy.xxt.crop.PictureTool",
			"cn.qy.xxt.contacts.ContactsModel", "cn.qy.xxt.yuandi.SendYuandiPhotoAdapter",
			"cn.qy.xxt.yuandi.MyYuandiModel", "cn.qy.xxt.yuandi.SendYuandiModel", "cn.qy.xxt.yuandi.YuandiModel",
			"cn.qy.xxt.create.SchoolModel", "cn.qy.xxt.create.CreateNotifyTypeAdapter",
			"cn.qy.xxt.create.SeachSchoolFragment", "cn.qy.xxt.create.ClassListModel",
			"cn.qy.xxt.create.NormalSchoolExpandAdapter", "cn.qy.xxt.create.CreateNotifyContentModel",
			"cn.qy.xxt.create.NormalSchoolFragment", "cn.qy.xxt.create.SearchSchoolExpandAdapter",
			"cn.qy.xxt.create.CreateNotifyContentImageAdapter", "cn.qy.xxt.create.SchoolFragment",
			"cn.qy.xxt.create.SchoolExpandAdapter", "cn.qy.xxt.homepage.PersonDetailModel", "tools.GuidePop" };

	protected SchoolServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		for (String name : SINGLETONS) {
			Class<?> c = Class.forName(name);
			for (Field f : c.getDeclaredFields()) {
				// Only static fields whose type is exactly the class itself are cleared; other
				// statics survive and are reset by hand below.
				if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
					f.setAccessible(true);
					// Clearing the field drops the instance left by the previous test.
					f.set(null, null);
				}
			}
		}
		// Static fields that are not of the singleton type are set by name through reflection,
		// which also reaches private ones.
		setStatic("tools.PollingUtils", "isstart", false);
		setStatic("view.CustomMenu", "pop", null);
		// PollingService settings are put back to delaytime 1 with refreshing allowed, whatever
		// the previous test changed.
		cn.qy.xxt.notify.PollingService.delaytime = 1;
		cn.qy.xxt.notify.PollingService.canreflash = true;
		ConnectionModel.ERROR_BOOL = false;
		NivagationActivity.gethandlerMap.clear();
		// Each test starts without a session token.
		UserConfig.tokenValue = "";
		SchoolServer.setVersion(1, "1.0");
		// Port 0 lets the system pick a free port; base() then gives the address that every app
		// URL below is built from.
		server = SchoolServer.start(0);
		UserConfig.realIP = server.base() + "/api_mobile/api.action.php?";
		UserConfig.upLoadImageUrl = server.base() + "/api_mobile/api.action.php";
		UserConfig.updateUrl = server.base() + "/mobile/checkupdate.php";
		app = RuntimeEnvironment.getApplication();
	}

	/** Requests still running would log in again into the next test's database: they end first. */
	@After
	public void stopServer() throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		// The serial executor runs tasks one at a time in order, so this task runs only after
		// every AsyncTask queued before it.
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			public void run() {
				done.countDown();
			}
		});
		// Waits at most 20 seconds; if the latch is not counted down by then, await returns and
		// the server is stopped anyway.
		done.await(20, TimeUnit.SECONDS);
		server.stop();
	}

	private static void setStatic(String className, String field, Object value) throws Exception {
		Field f = Class.forName(className).getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Runs the main looper until the condition holds (network replies come on real threads). */
	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// Gives up after 10 seconds, sleeping 20 ms between looper runs.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Idles before testing, so a condition already met by posted work passes without
			// sleeping.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		// Fails with the waited-for name, for example "timed out waiting for login of teacher1".
		assertTrue("timed out waiting for " + what, false);
	}

	/** Logs in through ConnectionModel, as the login screen does, and waits for the stored user. */
	protected LoginUser login(String name, String idtype) throws Exception {
		// Always sends the md5 of the fixed password 123456 with a null handler, so success is
		// seen only as a stored LoginUser.
		ConnectionModel.getInstance(app).login(name, UserConfig.md5tolower("123456"), idtype, null);
		waitFor("login of " + name, new Callable<Boolean>() {
			public Boolean call() {
				return !MomeryModel.getinstance(app).getDb().findAll(LoginUser.class).isEmpty();
			}
		});
		List<LoginUser> users = MomeryModel.getinstance(app).getDb().findAll(LoginUser.class);
		// Returns the first stored row; with one login per test that is this user.
		return users.get(0);
	}

	protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup runs the activity through create, start and resume and makes it visible, so its
		// views exist and can be found.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The server's answer to an API query, asked directly. */
	protected static JSONObject api(String query) throws Exception {
		// Asks the server directly through the current realIP, bypassing the app's models.
		return new JSONObject(HttpDownloader.download(UserConfig.realIP + query));
	}

	protected static void waitForToast(final String text) throws Exception {
		waitFor("toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	protected PopupWindow popup() {
		return shadowOf(app).getLatestPopupWindow();
	}

	protected static String text(View root, int id) {
		return text(root.findViewById(id));
	}

	protected static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** The row view at an adapter position (a header counts), scrolled into view. */
	protected static View row(ListView list, int position) {
		// setSelection scrolls the list, and idling the looper lets it lay out before getChildAt.
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		// A ListView has children only for visible rows, so the position is shifted by the first
		// visible one. For example, position 8 with first visible 5 is child 3.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		assertNotNull("row " + position, row);
		return row;
	}

	/** A drag up from the middle of the view and its release. */
	protected static void pullUp(View v) {
		shadowOf(Looper.getMainLooper()).idle();
		// Moves 60 then 150 pixels up from the centre, with timestamps stepping by 10 ms.
		float x = v.getWidth() / 2, y = v.getHeight() / 2;
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y - 60, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, x, y - 150, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, x, y - 150, 0));
	}

	/** The crop screen's picture (cache/crop.png) handed back to the screen that asked for it. */
	protected void handCropBack(Activity screen) throws Exception {
		// Writes a 40 by 30 PNG where the crop result is expected, then delivers request code 3
		// with RESULT_OK and no data.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(app.getCacheDir(), "crop.png"));
		shadowOf(screen).callOnActivityResult(3, Activity.RESULT_OK, null);
	}

	/** Clicks the shown text's nearest clickable view, as a finger on that text would. */
	protected static void clickText(View root, String text) {
		View v = find(root, text);
		assertTrue("no shown text " + text, v != null);
		// Climbs parents until a clickable view, so the text must sit inside a clickable view.
		while (!v.isClickable())
			v = (View) v.getParent();
		v.performClick();
	}

	/** The first shown TextView under v with this text, or null. */
	protected static View find(View v, String text) {
		// Hidden views and everything under them are skipped, so only what a user could see
		// matches.
		if (!v.isShown())
			return null;
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
			return v;
		// Searches depth-first with children in index order, so the first match in layout order
		// wins.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}
}
