/*
 * Drives the notice screens, the polling service and the boot receiver against the test server
 * that ServerTestBase runs, with Robolectric shadows standing in for toasts, alarms, notifications
 * and the task list. Most tests log in with login(), open a screen with open(), act on its views,
 * then use waitFor() with a Callable built by count(), visible() or toasts() to wait out the
 * background work. Notices from other teachers are sent through the server's HTTP API by send(),
 * so they look like real news to the code under test. PollingService.delaytime is a static field
 * that these tests read between checks, and poll() drives the service until that value or the
 * notification count changes.
 */
package cn.qy.xxt.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.qy.xxt.MainActivity;
import cn.qy.xxt.MainActivityModel;
import cn.qy.xxt.R;
import cn.qy.xxt.ServerTestBase;
import cn.qy.xxt.WebviewActivityhasTitle;
import cn.qy.xxt.contacts.ContactsActivity;
import cn.qy.xxt.create.CreatenotifyActivity;
import cn.qy.xxt.homepage.PersonDetailModel;
import cn.qy.xxt.login.loginActivity;
import cn.qy.xxt.position.PositioningActivity;
import cn.qy.xxt.setting.SettingActivity;

import config.UserConfig;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import model.ConnectionModel;
import model.MomeryModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import tools.HttpDownloader;
import tools.JsonUtils;
import tools.SaveData_withPreferences;

import view.PullToRefreshView;

import vo.LoginUser;
import vo.NotifyDetail;
import vo.ReceiveNoticetype;

public class NotifyJobsTest extends ServerTestBase {

	/** Each button opens its screen with is_first=false; the dot follows MainActivityModel. */
	@Test
	public void mainScreenOpensSectionsAndShowsUnreadDot() throws Exception {
		login("parent1", "2");
		final MainActivity main = open(MainActivity.class, new Intent());
		View red = main.findViewById(R.id.notify_red);
		assertEquals(View.GONE, red.getVisibility());
		int[] buttons = { R.id.main_position, R.id.main_create, R.id.main_contacts, R.id.main_setting,
				R.id.main_notify };
		Class<?>[] screens = { PositioningActivity.class, CreatenotifyActivity.class, ContactsActivity.class,
				SettingActivity.class, NotifyActivity.class };
		// Holds the last button's intent after the loop, which opens NotifyActivity, so the type
		// screen is started the same way the main screen starts it.
		Intent next = null;
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			next = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// The default of true makes the assert fail if the extra is missing, so each intent
			// must set is_first to false.
			assertFalse(next.getBooleanExtra("is_first", true));
		}
		// parent1 has unread notices: each load of the types broadcasts the mark.
		NotifyActivity notify = open(NotifyActivity.class, next);
		ListView list = (ListView) notify.findViewById(R.id.notifylist);
		waitFor("two types", count(list, 2));
		PullToRefreshView pull = (PullToRefreshView) notify.findViewById(R.id.notifytype_pullToRefreshView);
		pull.headerRefreshing();
		// The refresh reloads the types, and since parent1 still has unread ones the dot on the
		// main screen turns visible and the model's flag becomes "1".
		waitFor("the red dot", visible(red, true));
		assertEquals("1", MainActivityModel.getInstance(app).getYn_notify());
		// Tapping both rows marks both types read, so the next refresh clears the dot.
		list.performItemClick(row(list, 0), 0, 0);
		list.performItemClick(row(list, 1), 1, 0);
		pull.headerRefreshing();
		waitFor("no red dot", visible(red, false));

		View back = notify.findViewById(R.id.titleleftbutton);
		assertEquals(View.VISIBLE, back.getVisibility());
		back.performClick();
		assertTrue(notify.isFinishing());
	}

	/** The type list, 管理/完成, tapping a type, and the polling alarm. */
	@Test
	public void noticeTypesListManageAndOpen() throws Exception {
		login("parent2", "2");
		final NotifyActivity screen = open(NotifyActivity.class, new Intent().putExtra("is_first", false));
		final ListView list = (ListView) screen.findViewById(R.id.notifylist);
		waitFor("two types", count(list, 2));
		// Newest first: 作业通知 (an hour ago) then 学校通知.
		View row = row(list, 0);
		assertEquals("作业通知", text(row, R.id.notify_type));
		assertEquals("周末作业", text(row, R.id.notice));
		assertTrue(text(row, R.id.notify_time).matches("(今天|昨天) +\\d\\d:\\d\\d:\\d\\d"));
		assertEquals(View.VISIBLE, row.findViewById(R.id.show_red).getVisibility());
		// A width above zero shows that the name and notice text were laid out and not squeezed to
		// nothing.
		assertTrue(row.findViewById(R.id.notify_type).getWidth() > 0);
		assertTrue(row.findViewById(R.id.notice).getWidth() > 0);
		assertEquals("学校通知", text(list.getChildAt(1), R.id.notify_type));

		// rightButton toggles between 管理 and 完成, and delete buttons appear on the rows while it
		// reads 完成.
		screen.rightButton.performClick();
		assertEquals("完成", screen.rightButton.getText().toString());
		waitFor("delete buttons", visible(list.getChildAt(0).findViewById(R.id.delete), true));
		View unread = list.getChildAt(0).findViewById(R.id.delete);
		// Runs the main looper until it is idle so the layout pass is done before the delete
		// button's bounds are measured.
		shadowOf(Looper.getMainLooper()).idle();
		// The delete button must have a width and stay inside the list's right edge, not be pushed
		// off screen.
		assertTrue(unread.getWidth() > 0 && unread.getRight() <= list.getWidth());
		screen.rightButton.performClick();
		assertEquals("管理", screen.rightButton.getText().toString());
		waitFor("no delete buttons", visible(list.getChildAt(0).findViewById(R.id.delete), false));
		// Deleting a type leaves delete mode.
		screen.rightButton.performClick();
		waitFor("delete buttons", visible(list.getChildAt(1).findViewById(R.id.delete), true));
		list.getChildAt(1).findViewById(R.id.delete).performClick();
		waitFor("the delete toast", toasts(1));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals("管理", screen.rightButton.getText().toString());

		// After row 1 is deleted, row 0 is still 作业通知, and its tap passes that type's id, title
		// and newest time on to the detail screen.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(NotifyDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("3", next.getStringExtra("noticetypeId"));
		assertEquals("作业通知", next.getStringExtra("title3"));
		ReceiveNoticetype stored = MomeryModel.getinstance(app).get(ReceiveNoticetype.class, "3-2-202");
		assertEquals(stored.getNewNoticMStime(), next.getStringExtra("typeNewTime"));
		assertEquals("0", stored.getHasRead());

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// The polling alarm repeats every 5000 ms and fires a PendingIntent aimed at
		// PollingService.
		assertEquals(5000, alarm.interval);
		assertEquals(PollingService.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	/** Refresh both ways, read/unread rows, delete by long-press, tap opens the notice page. */
	@Test
	public void noticesOfTypeRefreshReadDeleteAndOpen() throws Exception {
		// Ten notices from teacher2 make up a full first page, so the header pull has older
		// notices left to load.
		for (int i = 1; i <= 10; i++)
			send("teacher2", "1", "例会" + i, "-1");
		login("teacher1", "3");
		final NotifyDetailActivity screen = open(NotifyDetailActivity.class, new Intent()
				.putExtra("is_first", false).putExtra("title3", "学校通知").putExtra("noticetypeId", "1"));
		final ListView list = (ListView) screen.findViewById(R.id.notifydetaillist);
		// count() expects one adapter item more than the rows, so this waits for 11 items, meaning
		// 10 notices.
		waitFor("the 10 newest", count(list, 10));
		assertTrue(text(row(list, 9), R.id.notifytitle).matches("例会\\d+"));
		assertEquals(R.drawable.notifydetailbg_noread, background(row(list, 9)));

		// Pulling the header loads the older ones in front.
		PullToRefreshView pull = (PullToRefreshView) screen.findViewById(R.id.notify_pullToRefreshView);
		pull.headerRefreshing();
		// Two older notices are put in front of the list, so the count goes from 10 to 12 and row
		// 0 becomes the oldest, 教师例会.
		waitFor("the two older ones", count(list, 12));
		assertEquals("教师例会", text(row(list, 0), R.id.notifytitle));

		list.performItemClick(row(list, 0), 0, 0);
		// Tapping a row switches its background to the read drawable right away, without waiting
		// for the server.
		assertEquals(R.drawable.notifydetailbg, background(row(list, 0)));
		Intent web = shadowOf(screen).getNextStartedActivity();
		assertEquals(WebviewActivityhasTitle.class.getName(), web.getComponent().getClassName());
		// Fetches the URL passed to the web screen and checks that the page really holds this
		// notice.
		assertTrue(HttpDownloader.download(web.getStringExtra("url")).contains("<h3>教师例会</h3>"));

		View second = row(list, 1);
		assertEquals("运动会通知", text(second, R.id.notifytitle));
		// Calls the long-click listener directly, which shows the delete button on that row.
		list.getOnItemLongClickListener().onItemLongClick(list, second, 1, 0);
		assertEquals(View.VISIBLE, second.findViewById(R.id.delete).getVisibility());
		second.findViewById(R.id.delete).performClick();
		// Deleting takes the adapter from 13 items to 12, so 11 notices remain and the next 例会
		// notice moves up to row 1.
		assertEquals(12, list.getAdapter().getCount());
		assertTrue(text(row(list, 1), R.id.notifytitle).matches("例会\\d+"));
		assertEquals("0", MomeryModel.getinstance(app).getFromDataBase(NotifyDetail.class, "title = '运动会通知'")
				.getHasDelete());

		// Pulling the footer reloads the newest from the server.
		Thread.sleep(1100);
		send("teacher2", "1", "例会11", "-1");
		row(list, 11);
		// The footer pull shows 正在加载 in the PullToRefreshView's third child while the load runs.
		pullUp(pull);
		assertEquals("正在加载", text(pull.getChildAt(2)));
		waitFor("the newest page", new Callable<Boolean>() {
			public Boolean call() {
				// The footer reload replaces the list with the newest page, 10 rows plus the extra
				// item, and the last row is the notice just sent.
				return list.getAdapter().getCount() == 11 && text(row(list, 9), R.id.notifytitle).equals("例会11");
			}
		});
	}

	/**
	 * Boot restarts polling in a fresh process; a check finds another teacher's notice,
	 * refreshes and notifies; after 注销 and a new login it asks again.
	 */
	@Test
	public void pollingFindsNewNoticeAndNotifiesInBackground() throws Exception {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		// With no user stored, the boot receiver must not schedule any polling.
		new BootBroadcastReceiver().onReceive(app, boot);
		assertNull("no stored user, no polling", alarms.peekNextScheduledAlarm());
		login("teacher1", "3");
		UserConfig.tokenValue = ""; // a process started by the boot receiver has no token yet
		new BootBroadcastReceiver().onReceive(app, boot);
		assertEquals(PollingService.class.getName(), shadowOf(alarms.peekNextScheduledAlarm().operation)
				.getSavedIntent().getComponent().getClassName());

		// The launcher on top means the app is in the background, so news must end in a system
		// notification.
		inFront("com.android.launcher3.Launcher");
		// Sets the stored last update time to now, and the first check below is expected to find
		// nothing new.
		new SaveData_withPreferences(app).saveDatas_long("notify_lastupdatetime", System.currentTimeMillis());
		final PollingService service = Robolectric.buildService(PollingService.class).create().get();
		// Two starts pass a wait of 1, and the empty answer doubles it to 2, which is why the next
		// check needs three starts.
		poll(service, 2, "a check with no news");
		send("teacher2", "2", "家长会", "-1");
		poll(service, 3, "a check with news");
		waitFor("the refreshed type", new Callable<Boolean>() {
			public Boolean call() {
				ReceiveNoticetype t = MomeryModel.getinstance(app).get(ReceiveNoticetype.class, "2-3-101");
				return t != null && "家长会".equals(t.getNewNoticeTitle());
			}
		});
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification with id 0 carries the ticker text the service posts for news.
		assertEquals("你有新的消息", shadowOf(nm).getNotification(0).tickerText);

		// Logs out through the profile model, using an activity that was built but never started,
		// before logging back in on the login screen.
		PersonDetailModel.getInstance(app).exit(Robolectric.buildActivity(MainActivity.class).get());
		final loginActivity login = open(loginActivity.class, new Intent());
		((EditText) login.findViewById(R.id.login_name)).setText("teacher1");
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		// Selects the teacher login type before submitting, to match teacher1's account.
		login.findViewById(R.id.login_teacher).performClick();
		login.findViewById(R.id.login_button).performClick();
		waitFor("the login", new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		// Clears the earlier notification, because poll() also counts any notification as an
		// answer and would return at once without this.
		nm.cancelAll();
		send("teacher2", "2", "运动会", "-1");
		poll(service, 3, "a check after logging in again");
		waitFor("the type refreshed again", new Callable<Boolean>() {
			public Boolean call() {
				ReceiveNoticetype t = MomeryModel.getinstance(app).get(ReceiveNoticetype.class, "2-3-101");
				return t != null && "运动会".equals(t.getNewNoticeTitle());
			}
		});
	}

	/**
	 * Rules of the type rows: JsonUtils keeps the newer notice (an older answer only renames), the
	 * user's own notice is read; ConnectionModel merges types of one name into "newer,older" ids.
	 */
	@Test
	public void noticeTypeRowsKeepNewerAndMergeByName() throws Exception {
		LoginUser user = login("parent1", "2");
		// Trace: type 1 at time 1000 from sender 102 is stored as read "1". Then an older answer
		// at 900 only renames it. Then a newer one at 1100 from 201 replaces the title and makes
		// it unread "0".
		parseTypes(user, "1", "学校通知", "旧闻", 1000, "102");
		assertType("1", "学校通知", "旧闻", "1");
		parseTypes(user, "1", "校园通知", "更旧", 900, "102");
		assertType("1", "校园通知", "旧闻", "1");
		parseTypes(user, "1", "校园通知", "新闻", 1100, "201");
		assertType("1", "校园通知", "新闻", "0");

		// Type 7 shares the name 校园通知 with type 1 and is newer (1200 against 1100), so the merged
		// row lists "7,1" and shows 七号. Type 2 at 1300 is newest of all and comes first.
		parseTypes(user, "7", "校园通知", "七号", 1200, "102");
		parseTypes(user, "2", "班级通知", "二号", 1300, "102");
		List<ReceiveNoticetype> types = loadTypes(user);
		assertEquals(2, types.size());
		assertEquals("2", types.get(0).getNotifysid());
		assertEquals("7,1", types.get(1).getNotifysid());
		assertEquals("七号", types.get(1).getNewNoticeTitle());
		// The unread row merged into 校园通知 leaves the main screen's unread flag at "1".
		assertEquals("1", MainActivityModel.getInstance(app).getYn_notify());

		// A same-name type whose newest notice has the same time is merged too.
		parseTypes(user, "8", "校园通知", "八号", 1200, "102");
		String ids = loadTypes(user).get(1).getNotifysid();
		// Types 7 and 8 tie at time 1200, so their order is open, but both come before the older
		// type 1.
		assertTrue(ids, ids.matches("(7,8|8,7),1"));
	}

	private void parseTypes(LoginUser user, String id, String name, String title, long time, String sender)
			throws Exception {
		// newsid is built from the time, so answers with different times carry different notices.
		JSONObject type = new JSONObject().put("typeid", id).put("typename", name).put("typepic", "")
				.put("newsid", "n" + time).put("newstitle", title).put("newstime", String.valueOf(time))
				.put("senderid", sender);
		// Wraps the one type in the shape the parser reads: status "1" with msg.noticetype as an
		// array.
		String json = new JSONObject().put("status", "1")
				.put("msg", new JSONObject().put("noticetype", new JSONArray().put(type))).toString();
		new JsonUtils(app).parsejson_getNoticeType(json, app, user.getUid(), user);
	}

	private void assertType(String id, String name, String title, String hasRead) {
		ReceiveNoticetype t = MomeryModel.getinstance(app).getFromDataBase(ReceiveNoticetype.class,
				"noticetypeId = '" + id + "'");
		assertEquals(name, t.getNoticetypeName());
		assertEquals(title, t.getNewNoticeTitle());
		assertEquals(hasRead, t.getHasRead());
	}

	/** The stored types as the type list loads them, merged by name. */
	private List<ReceiveNoticetype> loadTypes(LoginUser user) throws Exception {
		final ArrayList<ReceiveNoticetype> list = new ArrayList<ReceiveNoticetype>();
		// A one-item array lets the anonymous handler set the flag that the waitFor below reads.
		final boolean[] done = { false };
		// The handler marks the load done when it gets any message, and the types land in the
		// passed-in list, which is returned once the wait ends.
		ConnectionModel.getInstance(app).getNoticeType("", false, new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				done[0] = true;
			}
		}, user, list, true);
		waitFor("the stored types", new Callable<Boolean>() {
			public Boolean call() {
				return done[0];
			}
		});
		return list;
	}

	/** PollingService's backoff: no news doubles the wait (past 32 once more, then 60), news resets it to 1. */
	@Test
	public void pollingBacksOffToSixtyAndResetsOnNews() throws Exception {
		login("parent1", "2");
		PollingService service = Robolectric.buildService(PollingService.class).create().get();
		// Reads the service's private handler by reflection so server answers can be fed in
		// directly, without starting the service or calling the network.
		Field f = PollingService.class.getDeclaredField("myhandler");
		f.setAccessible(true);
		Handler handler = (Handler) f.get(service);
		int[] waits = { 2, 4, 8, 16, 32, 64, 60 };
		for (int wait : waits) {
			// Each "0" answer doubles the wait from 1: 2, 4, 8, 16, 32, then 64 once more, after
			// which it stays at 60.
			handler.handleMessage(answer("0"));
			assertEquals(wait, PollingService.delaytime);
		}
		// News while the app is in front: back to 1, types refreshed, no notification.
		inFront(MainActivity.class.getName());
		handler.handleMessage(answer("1"));
		assertEquals(1, PollingService.delaytime);
		waitFor("the refreshed types", new Callable<Boolean>() {
			public Boolean call() {
				return MomeryModel.getinstance(app).getFromDataBase(ReceiveNoticetype.class, "noticetypeId = '2'") != null;
			}
		});
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// With MainActivity on top, news refreshes the types but posts no notification.
		assertEquals(0, shadowOf(nm).size());
		// News with no task listed: nothing of the app is in front, so a notification.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
		handler.handleMessage(answer("1"));
		assertEquals(1, shadowOf(nm).size());
	}

	/**
	 * Builds a message the way the service's handler expects a reply from the new-notice check:
	 * methodName "ishasNewNotice" plus the status string.
	 */
	private static Message answer(String status) {
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putString("methodName", "ishasNewNotice");
		b.putString("status", status);
		msg.setData(b);
		return msg;
	}

	/** Read rows stay read when refetched; with the server down both screens toast 当前网络不可用. */
	@Test
	public void readStateKeptAndServerDownToasts() throws Exception {
		login("parent1", "2");
		final NotifyDetailActivity screen = open(NotifyDetailActivity.class, new Intent()
				.putExtra("is_first", false).putExtra("title3", "通知").putExtra("noticetypeId", "1,2"));
		final ListView list = (ListView) screen.findViewById(R.id.notifydetaillist);
		waitFor("both types' notices", count(list, 2));
		assertEquals("开学通知", text(row(list, 1), R.id.notifytitle));
		list.performItemClick(row(list, 1), 1, 0);
		PullToRefreshView pull = (PullToRefreshView) screen.findViewById(R.id.notify_pullToRefreshView);
		pullUp(pull);
		assertEquals("正在加载", text(pull.getChildAt(2)));
		// Waits for the load to end, which hides the 正在加载 footer.
		waitFor("the refetch", visible(pull.getChildAt(2), false));
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals(R.drawable.notifydetailbg_noread, background(row(list, 0)));
		// After the refetch, the row tapped earlier stays read and the other row stays unread.
		assertEquals(R.drawable.notifydetailbg, background(row(list, 1)));

		// With the server stopped, both the refetch and the type screen's load must fail and show
		// the offline toast.
		server.stop();
		pullUp(pull);
		assertEquals("正在加载", text(pull.getChildAt(2)));
		waitFor("the offline toast", toasts(1));
		assertEquals("当前网络不可用", ShadowToast.getTextOfLatestToast());
		// The failed load leaves the rows as they were, so the read row keeps its read background.
		assertEquals(R.drawable.notifydetailbg, background(row(list, 1)));
		open(NotifyActivity.class, new Intent());
		waitFor("the types screen's toast", toasts(2));
		assertEquals("当前网络不可用", ShadowToast.getTextOfLatestToast());
	}

	private static Callable<Boolean> toasts(final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Matches the exact toast count, so a stray extra toast makes the wait time out.
				return ShadowToast.shownToastCount() == n;
			}
		};
	}

	/** Starts the service until its count passes delaytime, then waits for the check's answer. */
	private static void poll(PollingService service, int starts, String what) throws Exception {
		// Taken before the starts, so any change to delaytime shows that a check has been
		// answered.
		final int before = PollingService.delaytime;
		for (int i = 0; i < starts; i++) {
			service.onStart(null, i);
			// The pause spaces out the starts so each one is handled before the next.
			Thread.sleep(50);
		}
		final NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(what, new Callable<Boolean>() {
			public Boolean call() {
				// A news answer in the background may end in a notification, so a notification
				// also counts as an answer.
				return PollingService.delaytime != before || shadowOf(nm).size() > 0;
			}
		});
	}

	private void inFront(String activity) {
		// A fake running task whose top activity is the given class name, which the code reads to
		// tell whether the app is in front.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName("x", activity);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
	}

	private static Callable<Boolean> count(final ListView list, final int rows) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// The adapter always counts one item beyond the notices, so the wait is for rows +
				// 1.
				return list.getAdapter().getCount() == rows + 1;
			}
		};
	}

	private static int background(View row) {
		// Returns the resource id the row's background was made from, which tells notifydetailbg
		// (read) apart from notifydetailbg_noread.
		return shadowOf(row.findViewById(R.id.notifydetail_layout).getBackground()).getCreatedFromResId();
	}

	private static Callable<Boolean> visible(final View v, final boolean shown) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// INVISIBLE and GONE both count as hidden here.
				return (v.getVisibility() == View.VISIBLE) == shown;
			}
		};
	}

	/** Sends a notice as another teacher through the server's API. */
	private void send(String from, String type, String title, String classid) throws Exception {
		// Logs in as the sender with the md5 of the shared test password to get a token for the
		// newnotice call.
		String login = HttpDownloader.download(UserConfig.realIP + "action=login&logintype=3&username=" + from
				+ "&pwd=" + UserConfig.md5tolower("123456"));
		String token = new JSONObject(login).getJSONObject("msg").getString("tokenkey");
		// The title is URL-encoded so Chinese text survives the query string, and the server must
		// answer with status "1".
		String answer = HttpDownloader.download(UserConfig.realIP + "action=newnotice&idtype=3&tokenkey=" + token
				+ "&noticetype=" + type + "&title=" + URLEncoder.encode(title, "UTF-8") + "&content=c&userids=&classid="
				+ classid);
		assertEquals("1", new JSONObject(answer).getString("status"));
	}
}
