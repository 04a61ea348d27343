/*
 * Checks the settings, profile, password, about and update screens against the test server that
 * ServerTestBase runs, reading saved results back both from the server's userinfo answer and from
 * the local database. Tests log in, open a screen, click rows by their visible text and then wait
 * for toasts, popups or started intents. UserConfig's input checks and request signing,
 * PasswordModel's rules and JsonUtils' user parsing are also called directly. Helpers at the end
 * open the profile, fetch the server's view of the user and hand back a cropped picture.
 */
package cn.qy.xxt.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.qy.xxt.R;
import cn.qy.xxt.ServerTestBase;
import cn.qy.xxt.WebviewActivityhasTitle;
import cn.qy.xxt.homepage.EditEmialActivity;
import cn.qy.xxt.homepage.EditPhoneActivity;
import cn.qy.xxt.homepage.PersonDetailActivity;
import cn.qy.xxt.login.loginActivity;
import cn.qy.xxt.position.PositioningActivity;
import cn.qy.xxt.yuandi.YuandiActivity;

import config.UserConfig;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import model.MomeryModel;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.SchoolServer;
import tools.JsonUtils;
import vo.Children;
import vo.LoginUser;
import vo.User;

public class SettingJobsTest extends ServerTestBase {
	/** The rows open their screens; 园地 for teachers only, 定位 for parents only. */
	@Test
	public void settingRowsOpenScreensByIdtype() throws Exception {
		login("teacher1", "3");
		SettingActivity setting = open(SettingActivity.class, new Intent());
		// A teacher sees the 园地 row but not 定位, and a parent below sees the reverse.
		assertEquals(View.VISIBLE, setting.findViewById(R.id.yuandi_ray).getVisibility());
		assertEquals(View.GONE, setting.findViewById(R.id.dingwei_ray).getVisibility());
		String[] rows = { "个人资料", "修改密码", "关于学校通", "园地" };
		Class<?>[] screens = { PersonDetailActivity.class, EditPasswordActivity.class, AboutXxtActivity.class,
				YuandiActivity.class };
		for (int i = 0; i < rows.length; i++) {
			click(setting, rows[i]);
			Intent next = shadowOf(setting).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			assertFalse(next.getBooleanExtra("is_first", true));
		}
		// Removes the stored teacher login so that the parent's login is the only one the settings
		// screen can read.
		MomeryModel.getinstance(app).getDb().deleteByWhere(LoginUser.class, null);
		login("parent1", "2");
		setting = open(SettingActivity.class, new Intent());
		assertEquals(View.GONE, setting.findViewById(R.id.yuandi_ray).getVisibility());
		assertEquals(View.VISIBLE, setting.findViewById(R.id.dingwei_ray).getVisibility());
		click(setting, "定位");
		Intent next = shadowOf(setting).getNextStartedActivity();
		assertEquals(PositioningActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(next.getBooleanExtra("is_first", true));
	}

	/** A teacher's profile shows the server's data and saves sex, phone, address, flags. */
	@Test
	public void profileShowsAndSavesFields() throws Exception {
		login("teacher1", "3");
		final PersonDetailActivity person = openProfile();
		assertEquals("男", text(person, R.id.sex));
		assertEquals("13800000001", text(person, R.id.telephone));
		assertEquals("wang@school.example", text(person, R.id.email));
		assertEquals(View.VISIBLE, person.findViewById(R.id.phonelayout).getVisibility());
		assertEquals(View.GONE, person.findViewById(R.id.mykid).getVisibility());
		CheckBox tel = (CheckBox) person.findViewById(R.id.istelseclet);
		assertTrue(tel.isChecked());

		// The 性别 row opens a popup, and picking 女 updates the text at once, before saving.
		click(person, "性别");
		clickText(popup().getContentView(), "女");
		assertEquals("女", text(person, R.id.sex));
		((EditText) person.findViewById(R.id.phone)).setText("0571-88886666");
		((EditText) person.findViewById(R.id.adress)).setText("文一路100号");
		tel.setChecked(false);
		((CheckBox) person.findViewById(R.id.ismailseclet)).setChecked(false);
		person.rightButton.performClick();
		waitForToast("修改成功");
		JSONObject info = info();
		// The server stores 女 as "2", and each unchecked show flag also as "2".
		assertEquals("2", info.getString("sex"));
		assertEquals("0571-88886666", info.getString("phone"));
		assertEquals("文一路100号", info.getString("address"));
		assertEquals("2", info.getString("mobleshow"));
		assertEquals("2", info.getString("emailshow"));
		// The saved profile is also written to the local User table.
		User stored = MomeryModel.getinstance(app).getDb().findAll(User.class).get(0);
		assertEquals("文一路100号", stored.getAddress());
		assertEquals("2", stored.getMobleshow());

		// A bad phone number is refused on the phone.
		((EditText) person.findViewById(R.id.phone)).setText("abc");
		// A phone of letters is refused on the device with a toast, so nothing is sent.
		person.rightButton.performClick();
		assertEquals("请输入正确的电话号码", ShadowToast.getTextOfLatestToast());
	}

	/** A parent's new photo and a child's, cropped, uploaded and saved. */
	@Test
	public void profilePhotosUploadAndSave() throws Exception {
		login("parent1", "2");
		final PersonDetailActivity person = openProfile();
		// A parent has no privacy flags or phone row but does list their children.
		assertEquals(View.GONE, person.findViewById(R.id.privatelayout).getVisibility());
		assertEquals(View.GONE, person.findViewById(R.id.phonelayout).getVisibility());
		LinearLayout kids = (LinearLayout) person.findViewById(R.id.kid_linlayout);
		assertEquals(1, kids.getChildCount());
		assertEquals("张小明", ((TextView) kids.findViewById(R.id.kidname)).getText().toString());

		click(person, "头像");
		// Each picture is uploaded as soon as it comes back from cropping, before the profile is
		// saved.
		cropped(person);
		kids.findViewById(R.id.kidicon).performClick();
		cropped(person);
		person.rightButton.performClick();
		waitForToast("修改成功");
		JSONObject info = info();
		String userPic = info.getString("pic");
		String kidPic = info.getJSONArray("children").getJSONObject(0).getString("childpic");
		assertTrue(userPic.startsWith(server.base() + "/upload/"));
		assertTrue(kidPic.startsWith(server.base() + "/upload/"));
		// The parent's and the child's uploads get separate URLs on the server.
		assertFalse(userPic.equals(kidPic));
		assertEquals(kidPic, MomeryModel.getinstance(app).getDb().findAll(Children.class).get(0).getChildpic());
	}

	/** New mobile with the 120 s code; the profile reloads it. */
	@Test
	public void editPhoneWithCodeCountdown() throws Exception {
		login("teacher1", "3");
		PersonDetailActivity person = openProfile();
		click(person, "手机");
		Intent toPhone = shadowOf(person).getNextStartedActivity();
		final EditPhoneActivity edit = Robolectric.buildActivity(EditPhoneActivity.class, toPhone).setup().get();
		final TextView getcode = (TextView) edit.findViewById(R.id.getcode_btn);
		EditText phone = (EditText) edit.findViewById(R.id.phone), code = (EditText) edit.findViewById(R.id.code);
		// A ten-digit number is refused before any request is made.
		phone.setText("1391234567");
		getcode.performClick();
		assertEquals("手机格式不正确", ShadowToast.getTextOfLatestToast());
		phone.setText("13912345678");
		getcode.performClick();
		waitFor("the code", new Callable<Boolean>() {
			public Boolean call() {
				return !getcode.isEnabled();
			}
		});
		// The countdown starts at 120 s and shows 119 after its first tick.
		assertEquals("119秒后重新获取", getcode.getText().toString());
		String sent = server.sentCode("13912345678");
		// Robolectric's frames add a few ms a tick: still counting at 115 s, done by 125 s.
		shadowOf(edit.getMainLooper()).idleFor(Duration.ofSeconds(115));
		assertFalse(getcode.isEnabled());
		shadowOf(edit.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertTrue(getcode.isEnabled());
		assertEquals("获取验证码", getcode.getText().toString());
		// The code lapses with the countdown.
		code.setText(sent);
		click(edit, "提交");
		assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());

		getcode.performClick();
		waitFor("a new code", new Callable<Boolean>() {
			public Boolean call() {
				return !getcode.isEnabled();
			}
		});
		code.setText(server.sentCode("13912345678"));
		click(edit, "提交");
		waitForToast("修改手机成功");
		assertTrue(edit.isFinishing());
		assertEquals("13912345678", info().getString("moble"));
		// Returning RESULT_OK to the profile makes it reload, and it then shows the new mobile.
		shadowOf(person).receiveResult(toPhone, Activity.RESULT_OK, null);
		final TextView mobile = (TextView) person.findViewById(R.id.telephone);
		waitFor("the new mobile", new Callable<Boolean>() {
			public Boolean call() {
				return mobile.getText().toString().equals("13912345678");
			}
		});
	}

	/** With no profile loaded (server down), save and the flags do nothing; 查看大图 has no picture. */
	@Test
	public void profileNotLoadedSavesNothing() throws Exception {
		login("teacher1", "3");
		server.stop();
		PersonDetailActivity person = open(PersonDetailActivity.class, new Intent().putExtra("is_first", false));
		// The profile never loaded, so saving, toggling a flag and opening the picture must all
		// pass without a crash.
		waitForToast("当前网络不可用");
		person.rightButton.performClick();
		((CheckBox) person.findViewById(R.id.istelseclet)).toggle();
		click(person, "头像");
		clickText(popup().getContentView(), "查看大图");
		// With no picture loaded, the large-picture screen gets an empty uri.
		assertEquals("", shadowOf(person).getNextStartedActivity().getStringExtra("uri"));
	}

	/** New mail through sendemail; log out drops the tables and opens the login. */
	@Test
	public void editMailAndLogOut() throws Exception {
		login("parent1", "2");
		PersonDetailActivity person = openProfile();
		click(person, "邮箱");
		EditEmialActivity mail = Robolectric.buildActivity(EditEmialActivity.class,
				shadowOf(person).getNextStartedActivity()).setup().get();
		EditText box = (EditText) mail.findViewById(R.id.editText2);
		// An address without a dot in its domain is refused by the format check.
		box.setText("new@mail");
		click(mail, "提交");
		assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
		box.setText("new@mail.example");
		click(mail, "提交");
		waitForToast("发送成功");
		assertTrue(mail.isFinishing());
		assertEquals("new@mail.example", info().getString("email"));

		click(person, "注销");
		clickText(popup().getContentView(), "注销");
		// Runs queued main-looper work so the logout's table drop and screen switch have happened
		// before the asserts.
		shadowOf(person.getMainLooper()).idle();
		assertFalse(MomeryModel.getinstance(app).tableIsExist(LoginUser.class));
		assertEquals(loginActivity.class.getName(),
				shadowOf(person).getNextStartedActivity().getComponent().getClassName());
		assertTrue(person.isFinishing());
	}

	/** The server's three answers; success logs out. */
	@Test
	public void changePassword() throws Exception {
		login("teacher1", "3");
		EditPasswordActivity screen = open(EditPasswordActivity.class, new Intent().putExtra("is_first", false));
		String[][] cases = { { "654321", "abcdef", "原密码与账号不匹配。" }, { "123456", "123456", "新密码与原密码一致，无需修改。" },
				{ "123456", "abc123", "修改成功！请牢记新密码。" } };
		for (String[] c : cases) {
			// Each answer comes in a new popup, so the wait is for a popup other than the one
			// shown before.
			final PopupWindow before = popup();
			((EditText) screen.findViewById(R.id.oldpwd)).setText(c[0]);
			((EditText) screen.findViewById(R.id.newpwd)).setText(c[1]);
			click(screen, "保存");
			waitFor(c[2], new Callable<Boolean>() {
				public Boolean call() {
					return popup() != before;
				}
			});
			assertEquals(c[2], text(popup().getContentView(), R.id.msgtext));
		}
		screen.onBackPressed();
		// The success popup is still open, so back does not leave the screen.
		assertFalse(screen.isFinishing());
		// Confirming the success popup logs out to the login screen, and the server now accepts
		// the new password.
		popup().getContentView().findViewById(R.id.alertbut).performClick();
		assertEquals(loginActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals("1", api("action=login&username=teacher1&logintype=3&pwd=" + UserConfig.md5tolower("abc123"))
				.getString("status"));
	}

	/**
	 * Version from the manifest, dial, site, database copy to the app's own files.
	 */
	@Test
	public void aboutScreen() throws Exception {
		login("teacher1", "3");
		AboutXxtActivity about = open(AboutXxtActivity.class, new Intent().putExtra("is_first", false));
		// Shows the version name with the version code in brackets, as read from the manifest.
		assertEquals("1.0(1)", text(about, R.id.vercode));
		click(about, "客服电话");
		Intent dial = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial intent uses the number shown on the screen itself.
		assertEquals("tel:" + text(about, R.id.qytel), dial.getDataString());
		click(about, "访问学校通官网");
		Intent site = shadowOf(about).getNextStartedActivity();
		assertEquals(WebviewActivityhasTitle.class.getName(), site.getComponent().getClassName());
		assertTrue(site.getStringExtra("url").startsWith("http://"));
		click(about, "备份数据库");
		File copy = new File(app.getFilesDir(), "xxt");
		assertTrue(copy.exists());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "xxt").exists());
		// The copy goes to the app's own files folder, not external storage, and is the same size
		// as the database file.
		assertEquals(app.getDatabasePath("xxt").length(), copy.length());
	}

	/** The same version toasts; a newer one offers its download. */
	@Test
	public void updateCheck() throws Exception {
		login("parent1", "2");
		SettingActivity setting = open(SettingActivity.class, new Intent());
		click(setting, "检查更新");
		waitForToast("已是最新版本");
		// Raises the version the server reports, so the next check finds a newer build.
		SchoolServer.setVersion(2, "2.0");
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		click(setting, "检查更新");
		waitFor("the update dialog", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != before;
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("2.0"));
		// Accepting the dialog opens the apk URL with ACTION_VIEW.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(setting.getMainLooper()).idle();
		Intent download = shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(server.base() + "/download/xxt.apk", download.getDataString());
	}

	/** UserConfig's input checks and getsign. */
	@Test
	public void userConfigChecksAndSign() throws Exception {
		assertTrue(UserConfig.CheckName("张三", app));
		// Names need at least two characters, may not start with a digit and may not hold
		// punctuation.
		assertFalse(UserConfig.CheckName("张", app));
		assertFalse(UserConfig.CheckName("1张三", app));
		assertFalse(UserConfig.CheckName("张!三", app));
		assertTrue(UserConfig.CheckMail("a.b@mail.example", app));
		assertFalse(UserConfig.CheckMail("a@b", app));
		assertTrue(UserConfig.CheckTel("139-1234 5678", app));
		assertFalse(UserConfig.CheckTel("1234", app));
		// A string of spaces alone is not a phone number.
		assertFalse(UserConfig.CheckTel("     ", app));
		// An empty landline is allowed, since the field is optional.
		assertTrue(UserConfig.CheckPhone("", app));
		assertTrue(UserConfig.CheckPhone("(0571)88886666", app));
		assertFalse(UserConfig.CheckPhone("0571x8888", app));
		assertTrue(UserConfig.checkPwd("abc123"));
		assertFalse(UserConfig.checkPwd("abc 123"));
		assertTrue(UserConfig.CheckCom_adress("", app));
		assertTrue(UserConfig.CheckCom_adress("文一路100号", app));
		assertFalse(UserConfig.CheckCom_adress("100", app));
		assertFalse(UserConfig.CheckCom_adress("#$%", app));
		// A refused address shows this toast.
		assertEquals("请输入正确的地址信息", ShadowToast.getTextOfLatestToast());
		assertTrue(UserConfig.checkOnlyHasCharAndSpace("张三 abc 12"));
		assertFalse(UserConfig.checkOnlyHasCharAndSpace("张三!"));

		java.lang.reflect.Field key = UserConfig.class.getDeclaredField("sign_sk");
		key.setAccessible(true);
		// Trace: the empty c is dropped, and the values of a and b in key order give "12", which
		// is hashed with the private sign_sk key. Reordering the parameters gives the same sign.
		String sign = UserConfig.getsign("http://h/a.php?b=2&c=&a=1");
		assertEquals(UserConfig.md5tolower("12" + key.get(null)), sign);
		assertEquals(sign, UserConfig.getsign("http://h/a.php?a=1&b=2"));
		assertTrue(sign.matches("[0-9a-f]{32}"));
	}

	/** PasswordModel.CheckPwd's branches. */
	@Test
	public void passwordRules() {
		PasswordModel rules = PasswordModel.newInstance(app);
		// The old password is refused when it is empty or longer than 20 characters.
		assertEquals("原密码与账号不匹配", rules.CheckPwd("", "abcdef"));
		assertEquals("原密码与账号不匹配", rules.CheckPwd("123456789012345678901", "abcdef"));
		assertEquals("请输入密码", rules.CheckPwd("123456", ""));
		// The new password must be 6 to 20 characters long, and both ends of that range pass.
		assertEquals("新密码6-20个字符", rules.CheckPwd("123456", "abcde"));
		assertEquals("新密码6-20个字符", rules.CheckPwd("123456", "123456789012345678901"));
		assertEquals("success", rules.CheckPwd("123456", "abcdef"));
		assertEquals("success", rules.CheckPwd("123456", "12345678901234567890"));
	}

	/** parsejsonToUser: children replaced when the answer has them, kept when it has none. */
	@Test
	public void userParseKeepsOrReplacesChildren() throws Exception {
		LoginUser parent = new LoginUser();
		parent.setUid("202");
		parent.setIdtype("2");
		JsonUtils json = new JsonUtils(app);
		String user = "'name':'Lily','sex':'2','moble':'1','mobleshow':'1','email':'','emailshow':'2',"
				+ "'phone':'','address':'','pic':''";
		String kid = "{'childid':'%s','childname':'k','childpic':'','school':'s','class':'c'}";
		json.parsejsonToUser("{'msg':{" + user + ",'children':[" + String.format(kid, "1002") + ","
				+ String.format(kid, "1003") + "]}}", app, parent);
		// A children array replaces the stored children, whatever was stored before.
		assertEquals(2, children().size());
		json.parsejsonToUser("{'msg':{" + user + ",'children':[" + String.format(kid, "1004") + "]}}", app, parent);
		assertEquals("1004", children().get(0).getChildid());
		assertEquals(1, children().size());
		// An answer without a children key keeps the stored children, while an empty array removes
		// them all.
		json.parsejsonToUser("{'msg':{" + user + "}}", app, parent);
		assertEquals(1, children().size());
		json.parsejsonToUser("{'msg':{" + user + ",'children':[]}}", app, parent);
		assertEquals(0, children().size());
		User stored = MomeryModel.getinstance(app).getDb().findAll(User.class).get(0);
		// The stored user's uididtype joins uid 202 and idtype 2 into "2022".
		assertEquals("2022", stored.getUididtype());
		assertEquals("2", stored.getEmailshow());
	}

	// ------------------------------------------------------------------ helpers

	private List<Children> children() {
		return MomeryModel.getinstance(app).getDb().findAll(Children.class);
	}

	private PersonDetailActivity openProfile() throws Exception {
		final PersonDetailActivity person = open(PersonDetailActivity.class, new Intent().putExtra("is_first", false));
		waitFor("the profile", new Callable<Boolean>() {
			public Boolean call() {
				// A non-empty user name shows the server's profile has arrived and filled the
				// screen.
				return text(person, R.id.username).length() > 0;
			}
		});
		return person;
	}

	/** The crop screen's picture handed back to the profile, and its upload. */
	private void cropped(PersonDetailActivity person) throws Exception {
		// Clears earlier toasts so the wait matches this upload's 上传成功 and not one from before.
		ShadowToast.reset();
		handCropBack(person);
		waitForToast("上传成功");
	}

	private static String text(Activity a, int id) {
		// Searches the activity's whole decor view for the view with this id.
		return text(a.getWindow().getDecorView(), id);
	}

	private static JSONObject info() throws Exception {
		// Uses the token saved at login to read the user as the server now stores it.
		return api("action=userinfo&tokenkey=" + UserConfig.tokenValue).getJSONObject("msg");
	}

	private static void click(Activity a, String text) {
		// Clicks the first view in the activity that shows this text, so rows can be chosen by
		// their labels.
		clickText(a.getWindow().getDecorView(), text);
	}
}
