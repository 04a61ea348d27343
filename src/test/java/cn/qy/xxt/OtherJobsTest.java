/*
 * Covers app code that needs no full screen flow. This includes two screens that only show a title
 * bar; the ConnectionModel calls for password reset, codes, mail and wall posts; the Http helper;
 * the guide and menu popups; GameView; ClassListModel; and PictureTool's camera, gallery and crop
 * routing. Network calls answer through one Handler that queues each reply Bundle, and assertReply
 * takes them from the front. Each call must therefore be checked before the next is made, or
 * replies get matched to the wrong method.
 */
package cn.qy.xxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.qy.xxt.create.ClassListModel;
import cn.qy.xxt.crop.CropImage;
import cn.qy.xxt.crop.PictureTool;
import cn.qy.xxt.notify.NotifyContentActivity;
import cn.qy.xxt.position.PositioningActivity;
import cn.qy.xxt.setting.Http;

import config.UserConfig;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import model.ConnectionModel;
import model.MomeryModel;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import tools.GuidePop;
import view.CustomMenu;
import view.GameView;
import view.NivagationActivity;
import vo.LoginUser;

/** Screens with only a layout, and public calls with no screen. */
public class OtherJobsTest extends ServerTestBase {
	/**
	 * Replies in arrival order; assertReply removes from index 0, so this list acts as a queue
	 * shared by every network call in a test.
	 */
	private final List<Bundle> replies = new ArrayList<Bundle>();
	/**
	 * Bound to the main looper, so messages are delivered only when waitFor idles that looper;
	 * handleMessage keeps just the data Bundle.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			replies.add(msg.getData());
		}
	};

	@Test
	public void layoutOnlyScreensOpenWithTheirTitleBar() {
		// With is_first false the screen shows its title text, exactly one title-bar child and a
		// visible back button that finishes it.
		PositioningActivity position = open(PositioningActivity.class, new Intent().putExtra("is_first", false));
		assertEquals("定位", position.textView.getText().toString());
		assertEquals(1, ((ViewGroup) position.findViewById(R.id.titlelayout)).getChildCount());
		assertEquals(View.VISIBLE, position.leftButton.getVisibility());
		position.leftButton.performClick();
		assertTrue(position.isFinishing());

		// The title extra becomes the title text; this screen hides the back button and shows a
		// right button with empty text.
		NotifyContentActivity content = open(NotifyContentActivity.class, new Intent().putExtra("title", "学校通知"));
		assertEquals("学校通知", content.textView.getText().toString());
		assertEquals(View.GONE, content.leftButton.getVisibility());
		assertEquals(View.VISIBLE, content.rightButton.getVisibility());
		assertEquals("", content.rightButton.getText().toString());
	}

	@Test
	public void forgottenPasswordIsResetThroughCodeAndKeyThenLogsIn() throws Exception {
		ConnectionModel net = ConnectionModel.getInstance(app);
		// An unbound mobile number gets status 0. The bound one gets status 1 and a six-digit code
		// in the Bundle.
		net.getYzNoLogin(false, handler, "13000000000");
		assertReply("getYzNoLogin", "0", "该手机号未绑定账号");
		net.getYzNoLogin(false, handler, "13800000002");
		String code = assertReply("getYzNoLogin", "1", "验证码已发送").getString("code");
		assertTrue(code, code.matches("\\d{6}"));
		// Prefixing "x" makes the code wrong, which must give status 0 and an empty key. Only the
		// exact code returns the key that resetPwd needs.
		net.checkYzCode(false, handler, "13800000002", "x" + code);
		assertEquals("", assertReply("checkYzCode", "0", "验证码错误").getString("key"));
		net.checkYzCode(false, handler, "13800000002", code);
		String key = assertReply("checkYzCode", "1", "验证成功").getString("key");
		// The new password is hashed with md5tolower, the same way login sends it, so the server
		// can compare the two.
		net.resetPwd(false, handler, UserConfig.md5tolower("654321"), key, "13800000002");
		assertReply("resetPwd", "1", "密码已重置");

		// The old password must now fail and the new one succeed. The helper login() is not used
		// here because it always sends the original password.
		net.login("teacher2", UserConfig.md5tolower("123456"), "3", handler);
		assertReply("login", "0", "用户名或密码错误");
		net.login("teacher2", UserConfig.md5tolower("654321"), "3", handler);
		assertReply("login", "1", null);
		// A successful login stores the account through MomeryModel, and that row is read back to
		// check the name.
		LoginUser user = MomeryModel.getinstance(app).getDb().findAll(LoginUser.class).get(0);
		assertEquals("李老师", user.getName());
	}

	@Test
	public void codeMailAndPostCallsReachTheServer() throws Exception {
		// Logs in first; the direct query below reuses UserConfig.tokenValue, which startServer
		// resets to empty for each test.
		LoginUser me = login("teacher1", "3");
		ConnectionModel net = ConnectionModel.getInstance(app);
		net.getphoneyzKey("13800000009", handler);
		assertReply("getphoneyzKey", "1", "验证码已发送");
		net.sendemail("wang2@school.example", handler);
		assertReply("sendemail", "1", "发送成功");

		// Posts text with no picture. The newest entry, fetched straight from the server with
		// stampid 0, must carry that text and the logged-in teacher's name.
		net.addYuandiMessage("3", handler, me, false, true, "操场周末开放", "");
		assertReply("addYuandiMessage", "1", "发布成功");
		JSONObject newest = api("action=getmessage&stampid=0&tokenkey=" + UserConfig.tokenValue).getJSONArray("msg")
				.getJSONObject(0).getJSONObject("info");
		assertEquals("操场周末开放", newest.getString("content"));
		assertEquals("王老师", newest.getString("name"));
	}

	@Test
	public void httpGetGivesTheBodyOnlyOn200() {
		// A 200 answer yields the body; a missing path and a stopped server both yield an empty
		// string, and a refused connection must leave the error flag false.
		Http http = new Http();
		assertTrue(http.GET(UserConfig.updateUrl).contains("\"versioncode\""));
		assertEquals("", http.GET(server.base() + "/nothing"));
		server.stop();
		assertEquals("", http.GET(UserConfig.updateUrl));
		assertFalse(http.error);
	}

	@Test
	public void guideShowsOncePerRoleAndClosesOnTap() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The first call for a screen and role shows the guide, and tapping its content closes it.
		// A second call for the same pair opens no new popup, so the latest popup is still the
		// closed one.
		GuidePop.getinstance().checkGuide(activity, "cart", "2");
		PopupWindow parent = shadowOf(app).getLatestPopupWindow();
		assertTrue(parent.isShowing());
		parent.getContentView().performClick();
		assertFalse(parent.isShowing());
		GuidePop.getinstance().checkGuide(activity, "cart", "2");
		assertSame(parent, shadowOf(app).getLatestPopupWindow());
		assertFalse(parent.isShowing());

		// Another role on the same screen has its own guide, which it shows. Role "1" has none, so
		// the latest popup stays the same.
		GuidePop.getinstance().checkGuide(activity, "cart", "3");
		PopupWindow teacher = shadowOf(app).getLatestPopupWindow();
		assertTrue(teacher.isShowing());
		// a screen or role with no guide shows nothing
		GuidePop.getinstance().checkGuide(activity, "cart", "1");
		assertSame(teacher, shadowOf(app).getLatestPopupWindow());
	}

	@Test
	public void gameViewSlidOutRecyclesThePreviousPage() {
		GameView page = new GameView(app);
		// Sets a previous-page bitmap, moves the touch past the width NivagationActivity.w, then
		// draws. After that slide-out the old bitmap must be recycled.
		GameView.preacticity = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		page.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, NivagationActivity.w + 10, 0, 0));
		page.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
		assertTrue(GameView.preacticity.isRecycled());
	}

	@Test
	public void customMenuKeepsOneMenuOpen() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		View decor = activity.getWindow().getDecorView();
		// Requesting a new menu closes the one still shown, and closePop closes whichever is
		// current, so at most one menu is open.
		PopupWindow first = CustomMenu.getMenu(activity, new TextView(activity));
		first.showAtLocation(decor, Gravity.BOTTOM, 0, 0);
		assertTrue(first.isShowing());
		PopupWindow second = CustomMenu.getMenu(activity, new TextView(activity));
		assertFalse(first.isShowing());
		second.showAtLocation(decor, Gravity.BOTTOM, 0, 0);
		CustomMenu.closePop();
		assertFalse(second.isShowing());
	}

	@Test
	public void classListModelHoldsSevenGradesOfTwelveClasses() {
		ClassListModel model = ClassListModel.getInstance(app);
		// initData fills seven parents of twelve children each. Index 6 and child 11 check the
		// last entries and their label format.
		model.initData();
		assertEquals(7, model.getParentList().size());
		assertEquals(" 学校通6", model.getParentList().get(6).get("parent"));
		assertEquals(12, model.getAllchildList().get(6).size());
		assertEquals("学校通6(11班)", model.getAllchildList().get(6).get(11).get("child"));
	}

	@Test
	public void pictureToolChecksTheCardAndSendsAGalleryPickToTheCrop() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// With the card reported removed, takephoto only shows a toast and starts no camera
		// activity.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		PictureTool.takephoto(activity);
		assertEquals("当前 SD 卡未挂载", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		// The gallery pick uses GET_CONTENT for any image type with request code 2, the same code
		// MakeResult is given below.
		PictureTool.getFromFile(activity);
		IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		assertEquals("image/*", gallery.intent.getType());
		assertEquals(2, gallery.requestCode);

		// a gallery result goes to the crop screen; a pick without data does not
		PictureTool tool = PictureTool.getInstance(activity);
		// Request code 2 with data starts CropImage for result with code 3, passing the picked
		// file path. The userhead mode asks for 500 pixel output.
		tool.MakeResult(activity, 2, new Intent().setData(Uri.fromFile(new File("/sdcard/pick.png"))), handler, "", "userhead");
		IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
		assertEquals(3, crop.requestCode);
		assertEquals("/sdcard/pick.png", crop.intent.getStringExtra("filePath"));
		assertEquals(500, crop.intent.getIntExtra("outputX", 0));
		// A null Intent only toasts and starts nothing.
		tool.MakeResult(activity, 2, null, handler, "", "normal");
		assertEquals("没选择图片", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		// a file URI hands on its decoded path
		tool.MakeResult(activity, 2, new Intent().setData(Uri.fromFile(new File("/sdcard/春游 1.png"))), handler, "", "normal");
		// The file name has a space and non-ASCII letters, and the path passed on must be the
		// decoded one, not the percent-encoded URI text.
		assertEquals("/sdcard/春游 1.png", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("filePath"));

		// a picture that the gallery gives without a file path reaches the crop through either overload
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// A media content URI with no file behind it must still give the crop a readable file.
		// assertCropReadsIt checks this by decoding a 7 pixel wide picture.
		tool.MakeResult(activity, 2, new Intent().setData(pictureAt(picked)), handler, "", "normal");
		assertCropReadsIt(activity);
		// The longer MakeResult overload, with two extra strings, must route a picked picture to
		// the crop the same way.
		tool.MakeResult(activity, 2, new Intent().setData(pictureAt(picked)), handler, "", "userhead", "", "");
		assertCropReadsIt(activity);
		// A documents-provider URI whose cursor lookup yields a null path, so the crop can only
		// get the picture from the registered stream.
		picked = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
		// The cursor answers every column with index 0 and a null string, and close does nothing.
		shadowOf(activity.getContentResolver()).setCursor(picked, new BaseCursor() { // a lookup with no path
			public boolean moveToFirst() {
				return true;
			}

			public int getColumnIndex(String column) {
				return 0;
			}

			public String getString(int column) {
				return null;
			}

			public void close() {
			}
		});
		tool.MakeResult(activity, 2, new Intent().setData(pictureAt(picked)), handler, "", "normal");
		assertCropReadsIt(activity);
	}

	// ---------------------------------------------------------------- helpers

	/** The content URI serves a 7 by 5 picture once. */
	private Uri pictureAt(Uri uri) throws Exception {
		// Writes a real 7 by 5 PNG so a decoded copy can be recognised by its width.
		File png = new File(app.getFilesDir(), "picked.png");
		ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", png);
		// Each registered stream is consumed once, which is why every MakeResult call above gets a
		// fresh pictureAt.
		shadowOf(app.getContentResolver()).registerInputStream(uri, new FileInputStream(png));
		return uri;
	}

	private static void assertCropReadsIt(Activity activity) {
		// Takes the next started activity, so each call must follow exactly one MakeResult that
		// started the crop.
		String path = shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("filePath");
		assertEquals(7, BitmapFactory.decodeFile(path).getWidth());
	}

	/** Waits for the next bundle of that method and checks its status and msg (msg null: any). */
	private Bundle assertReply(final String method, String status, String msg) throws Exception {
		// Idles the main looper until at least one reply is queued, because the network threads
		// post their messages there.
		waitFor(method, new Callable<Boolean>() {
			public Boolean call() {
				return !replies.isEmpty();
			}
		});
		Bundle reply = replies.remove(0);
		// Checking methodName catches a reply that belongs to a different call than the one
		// expected.
		assertEquals(method, reply.getString("methodName"));
		assertEquals(status, reply.getString("status"));
		if (msg != null) {
			assertEquals(msg, reply.getString("msg"));
		}
		return reply;
	}
}
