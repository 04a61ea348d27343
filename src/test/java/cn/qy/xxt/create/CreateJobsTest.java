/*
 * Robolectric tests of the notice-writing flow against ServerTestBase's server: the web page
 * screen's toolbar and contact menu, writing and sending a notice with a camera picture, picking
 * recipients from classes, frequent groups and search, the draft picture viewer, the JsonUtils
 * group parsers, and the checks and failures when sending. Screens are opened through the base
 * class, and results are fed back by hand with receiveResult, since no real activity stack runs.
 * Several adapters and fragments are singletons reached through getInstance, so state carries
 * between screens within a test. The helpers at the end tap rows the way a finger would, wait on
 * asynchronous loads, upload through ConnectionModel and read notices straight from the server.
 */
package cn.qy.xxt.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.qy.xxt.R;
import cn.qy.xxt.ServerTestBase;
import cn.qy.xxt.WebviewActivityhasTitle;
import cn.qy.xxt.crop.CropImage;
import cn.qy.xxt.homepage.ImageActivity;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import config.UserConfig;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import model.ConnectionModel;
import model.MomeryModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import tools.JsonUtils;
import tools.SaveData_withPreferences;

import vo.LoginUser;
import vo.group;

/** The web page screen, writing a notice, picking recipients, the picture screen. */
public class CreateJobsTest extends ServerTestBase {

	/** The toolbar of the web page screen. */
	@Test
	public void webToolbarNavigatesReloadsSharesOpensAndCopies() throws Exception {
		login("teacher1", "3");
		String page = server.base() + "/notice/1.html", link = server.base() + "/notice/2.html";
		WebviewActivityhasTitle web = open(WebviewActivityhasTitle.class, new Intent().putExtra("url", page)
				.putExtra("title2", "学校通官网").putExtra("checkBottom", true).putExtra("is_first", false));
		WebView view = (WebView) web.findViewById(R.id.webView1);
		ShadowWebView sw = shadowOf(view);
		// The screen loads the url extra at start, shows title2 in its title, and shows the bottom
		// bar because checkBottom is true.
		assertEquals(page, sw.getLastLoadedUrl());
		assertEquals("学校通官网", web.textView.getText().toString());
		assertEquals(View.VISIBLE, web.findViewById(R.id.bottom_lay).getVisibility());

		// a tapped link loads in the screen
		sw.performSuccessfulPageLoadClientCallbacks();
		sw.pushEntryToHistory(page);
		// Returning true means the screen handles the link itself; the history pushes around it
		// give one page to go back to and none ahead.
		assertTrue(sw.getWebViewClient().shouldOverrideUrlLoading(view, link));
		sw.pushEntryToHistory(link);
		idle();
		assertEquals(link, sw.getLastLoadedUrl());
		// Once the page-load callbacks have run, the progress bar is hidden.
		assertEquals(View.GONE, web.findViewById(R.id.progressBar1).getVisibility());
		assertTrue(web.findViewById(R.id.beforeBtn).isEnabled());
		assertFalse(web.findViewById(R.id.nextBtn).isEnabled());
		web.findViewById(R.id.beforeBtn).performClick();
		assertEquals(1, sw.getGoBackInvocations());
		web.findViewById(R.id.nextBtn).performClick();
		assertEquals(1, sw.getGoForwardInvocations());

		// refresh reloads a loaded page and stops a loading one
		web.findViewById(R.id.reflreshBtn).performClick();
		// On a loaded page the refresh posts work to the main looper, so the looper is no longer
		// idle.
		assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
		idle();
		// Progress 40 puts the page in the loading state and shows the bar.
		sw.getWebChromeClient().onProgressChanged(view, 40);
		assertEquals(View.VISIBLE, web.findViewById(R.id.progressBar1).getVisibility());
		idle();
		web.findViewById(R.id.reflreshBtn).performClick();
		// Refreshing while the page is loading posts nothing, so the looper stays idle.
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());

		web.findViewById(R.id.shareBtn).performClick();
		// The share intent sits under EXTRA_INTENT of the chooser that was started.
		Intent share = shadowOf(web).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The shared text is the link loaded last, not the url the screen was opened with.
		assertEquals(link, share.getStringExtra(Intent.EXTRA_TEXT));

		web.findViewById(R.id.moreBtn).performClick();
		clickText(popup().getContentView(), "用系统浏览器打开");
		Intent browser = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse(link), browser.getData());
		// Choosing an entry also closes the popup.
		assertFalse(popup().isShowing());

		web.findViewById(R.id.moreBtn).performClick();
		clickText(popup().getContentView(), "复制链接");
		ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		// The link is copied as the clip's first item and a toast confirms it.
		assertEquals(link, clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("网址已复制到粘贴板", ShadowToast.getTextOfLatestToast());
	}

	/** From a notice, a parent calls, texts or mails the teacher who sent it. */
	@Test
	public void noticePageMenuCallsTextsAndMailsTheTeacher() throws Exception {
		login("parent1", "2");
		SaveData_withPreferences sp = new SaveData_withPreferences(app);
		// The notice menu reads the teacher's phone and mail from these two preference keys.
		sp.saveDatas_phone("web_phone", "13800000001");
		sp.saveDatas_phone("web_email", "wang@school.example");
		WebviewActivityhasTitle web = open(WebviewActivityhasTitle.class, new Intent()
				.putExtra("url", server.base() + "/notice/3.html").putExtra("title2", "学校通知")
				.putExtra("right", "NotifyDetailActivity").putExtra("is_first", false));
		// Without checkBottom the bottom bar is hidden, and the right extra makes the title's
		// right button show.
		assertEquals(View.GONE, web.findViewById(R.id.bottom_lay).getVisibility());
		assertEquals(View.VISIBLE, web.rightButton.getVisibility());

		web.rightButton.performClick();
		clickText(popup().getContentView(), "打电话");
		Intent call = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals(Uri.parse("tel:13800000001"), call.getData());

		web.rightButton.performClick();
		clickText(popup().getContentView(), "发短信");
		assertEquals(Uri.parse("smsto:13800000001"), shadowOf(web).getNextStartedActivity().getData());

		web.rightButton.performClick();
		clickText(popup().getContentView(), "发邮件");
		// As with sharing, the mail intent is wrapped in a chooser and read from EXTRA_INTENT.
		Intent mail = shadowOf(web).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("wang@school.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		// without a phone the menu offers mail only
		sp.saveDatas_phone("web_phone", "");
		web.rightButton.performClick();
		// With an empty phone the call entry is hidden but mail stays.
		assertEquals(View.GONE, popup().getContentView().findViewById(R.id.call).getVisibility());
		assertEquals(View.VISIBLE, popup().getContentView().findViewById(R.id.email).getVisibility());
	}

	/** A teacher picks class 11, a type, a camera picture, and sends; the class's parent gets it. */
	@Test
	public void teacherWritesNoticeWithPictureThatParentsOfClassGet() throws Exception {
		login("teacher1", "3");
		final CreatenotifyActivity create = open(CreatenotifyActivity.class, new Intent().putExtra("is_first", false));
		EditText title = (EditText) create.findViewById(R.id.crate_notifytheme);
		// The title is filled in asynchronously, so the test waits for it before comparing.
		waitForTitle(title);
		assertEquals("王老师发送的通知", title.getText().toString());

		// recipients: class 一年级一班 under 一年级
		TextView persons = (TextView) create.findViewById(R.id.crate_personnumber);
		((View) persons.getParent()).performClick();
		// Tapping the recipients row starts ClassListActivity; the test opens that intent itself
		// and later returns the result by hand.
		Intent pick = shadowOf(create).getNextStartedActivity();
		ClassListActivity list = open(ClassListActivity.class, pick);
		waitForGroups(SchoolExpandAdapter.getInstance(app), 3);
		// Group 0 of the class tab is 一年级, and its child 0 is the class.
		tapChild(listOf(SchoolFragment.getInstance()), 0, 0);
		clickText(list.getWindow().getDecorView(), "确定");
		shadowOf(create).receiveResult(pick, shadowOf(list).getResultCode(), null);
		// The recipients line joins the group name and the class name with no separator.
		assertEquals("一年级一年级一班", persons.getText().toString());

		// type popup from getnoticetype
		final TextView type = (TextView) create.findViewById(R.id.crate_notfytype_txt);
		((View) type.getParent()).performClick();
		waitFor("the type popup", new Callable<Boolean>() {
			public Boolean call() {
				// The types come from the server, so the test waits until the popup is showing
				// with its three rows.
				return create.pop.isShowing() && create.poplist.getChildCount() == 3;
			}
		});
		// Row 1 is chosen; the choice sets the label and closes the popup.
		create.poplist.performItemClick(create.poplist.getChildAt(1), 1, 1);
		assertEquals("班级通知", type.getText().toString());
		assertFalse(create.pop.isShowing());
		((EditText) create.findViewById(R.id.crate_sendcontent_et)).setText("明天带好课本。");

		// a camera shot, cropped and uploaded
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final CreateNotifyContentImageAdapter images = CreateNotifyContentImageAdapter.getInstance(app);
		final AdapterView<?> grid = (AdapterView<?>) create.findViewById(R.id.myGridview1);
		tapCell(grid, 0);
		clickText(popup().getContentView(), "拍照");
		IntentForResult camera = shadowOf(create).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera intent names its output file; the test writes a 60×40 green PNG there, as a
		// camera would.
		File shot = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shot.getParentFile().mkdirs();
		BufferedImage green = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 60; x++)
			for (int y = 0; y < 40; y++)
				green.setRGB(x, y, 0x00ff00);
		ImageIO.write(green, "png", shot);
		// An OK result for the camera starts CropImage, checked on the next lines.
		shadowOf(create).receiveResult(camera.intent, Activity.RESULT_OK, null);
		IntentForResult crop = shadowOf(create).getNextStartedActivityForResult();
		assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
		CropImage cropper = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
		cropper.findViewById(R.id.crop_save).performClick();
		// The crop result returned to the notice screen starts the upload; the picture list fills
		// only when the upload returns.
		shadowOf(create).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), null);
		waitFor("the uploaded picture", new Callable<Boolean>() {
			public Boolean call() {
				return images.getList().size() == 1;
			}
		});
		final String url = images.getList().get(0);
		assertTrue(url, url.startsWith(server.base() + "/upload/"));
		// The server keeps the picture unchanged: width 60, and the centre pixel is green once the
		// alpha byte is masked off.
		BufferedImage stored = ImageIO.read(new URL(url));
		assertEquals(60, stored.getWidth());
		assertEquals(0x00ff00, stored.getRGB(30, 20) & 0xffffff);
		// The grid shows the one picture plus one extra cell.
		assertEquals(2, grid.getAdapter().getCount());
		waitFor("the green picture from the server in the grid", new Callable<Boolean>() {
			public Boolean call() {
				ImageView cell = (ImageView) grid.getChildAt(0);
				// The first cell shows the bitmap fetched back from the server, so its size and
				// centre colour match what was uploaded.
				return cell.getDrawable() instanceof BitmapDrawable
						&& ((BitmapDrawable) cell.getDrawable()).getBitmap().getWidth() == 60
						&& ((BitmapDrawable) cell.getDrawable()).getBitmap().getPixel(30, 20) == Color.GREEN;
			}
		});

		// Clearing old toasts keeps an earlier message from satisfying the wait for the send
		// toast.
		ShadowToast.reset();
		create.rightButton.performClick();
		waitForToast("发送成功");
		// After sending, recipients and pictures are cleared, but the title and type stay for the
		// next notice.
		assertEquals("", persons.getText().toString());
		assertEquals(0, images.getList().size());
		assertEquals("王老师发送的通知", title.getText().toString());
		assertEquals("班级通知", type.getText().toString());

		JSONObject got = notices("parent1", "2").getJSONObject(0);
		assertEquals("王老师发送的通知", got.getString("title"));
		assertEquals("明天带好课本。", got.getString("content"));
		assertEquals(url, got.getString("img"));
		// Only the parent of the chosen class gets the notice; parent2 gets none.
		assertEquals(0, notices("parent2", "2").length());
	}

	/** Classes, frequent groups and a student search; 确定 hands the choice back. */
	@Test
	public void recipientsFromClassesGroupsAndSearchAreReturned() throws Exception {
		login("teacher1", "3");
		ClassListActivity list = open(ClassListActivity.class, new Intent().putExtra("is_first", false));
		SchoolExpandAdapter all = SchoolExpandAdapter.getInstance(app);
		waitForGroups(all, 3);
		assertEquals("实验小学", ((TextView) list.findViewById(R.id.info)).getText().toString());
		// The teachers group, classid -1, is placed last among the three groups.
		assertEquals("-1", all.getParentList().get(2).getClassid());
		// Checking group 1's box picks the whole group, which shows up later as its name and class
		// id.
		tapGroup(listOf(SchoolFragment.getInstance()), 1);

		((RadioButton) list.findViewById(R.id.title_ofenused)).performClick();
		idle();
		NormalSchoolExpandAdapter normal = NormalSchoolExpandAdapter.getInstance(app);
		waitForGroups(normal, 1);
		assertEquals("班干部", normal.getParentList().get(0).getName());
		// On the frequent-groups tab, child 0 of 班干部 is student 1001.
		tapChild(listOf(NormalSchoolFragment.getInstance()), 0, 0);

		SearchSchoolExpandAdapter search = search(list, "刘", "刘小红");
		// The search for 刘 returns two students, and row 1 is the second one, which is picked.
		assertEquals(2, search.getCount());
		ListView found = (ListView) SeachSchoolFragment.getInstance().getView().findViewById(R.id.expandlistview);
		found.performItemClick(search.getView(1, null, found), 1, 0);
		assertEquals("刘小刚", search.getParentList().get(1).getName());

		clickText(list.getWindow().getDecorView(), "确定");
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		assertTrue(list.isFinishing());
		SchoolModel chosen = SchoolModel.getInstance(app);
		// getsentid builds the id strings from the checked items; it must run before the getters
		// are read.
		chosen.getsentid();
		// Class ids end with a comma (2,) while user ids are joined without one (1001,1003); names
		// list users in tap order and then the class, even though the class was tapped first.
		assertEquals("2,", chosen.getCheckClassids().toString());
		assertEquals("1001,1003", chosen.getCheckUserids().toString());
		assertEquals(Arrays.asList("张小明", "刘小刚", "二年级"), chosen.getChecknames());
	}

	/** A new search lists the new name, from the results and from another tab. */
	@Test
	public void searchAgainListsTheNewName() throws Exception {
		login("teacher1", "3");
		ClassListActivity list = open(ClassListActivity.class, new Intent().putExtra("is_first", false));
		search(list, "小刚", "刘小刚");
		// A second search replaces the results instead of adding to them, so only the new name is
		// left.
		assertEquals(1, search(list, "小红", "刘小红").getCount());
		// The list shows just that one row, with no leftover row from the earlier search.
		assertEquals(1, shown());
		((RadioButton) list.findViewById(R.id.title_ofenused)).performClick();
		idle();
		waitForGroups(NormalSchoolExpandAdapter.getInstance(app), 1);
		// Searching from the frequent-groups tab also shows only the new result.
		assertEquals(1, search(list, "张", "张小明").getCount());
		assertEquals(1, shown());
	}

	/** A second recipient screen inflates its rows itself, not through the destroyed first one. */
	@Test
	public void aSecondRecipientScreenInflatesItsOwnRows() throws Exception {
		login("teacher1", "3");
		ActivityController<ClassListActivity> first = Robolectric.buildActivity(ClassListActivity.class,
				new Intent().putExtra("is_first", false)).setup();
		((RadioButton) first.get().findViewById(R.id.title_ofenused)).performClick();
		idle();
		waitForGroups(listOf(NormalSchoolFragment.getInstance()).getExpandableListAdapter(), 1);
		// Destroying the first screen leaves the fragment and adapter singletons in place for the
		// next screen.
		first.pause().stop().destroy();
		ClassListActivity second = open(ClassListActivity.class, new Intent().putExtra("is_first", false));
		ExpandableListView schools = listOf(SchoolFragment.getInstance());
		// Rows built after the second screen opens get their context from that screen, on both
		// tabs.
		assertSame(second, schools.getExpandableListAdapter().getGroupView(0, false, null, schools).getContext());
		((RadioButton) second.findViewById(R.id.title_ofenused)).performClick();
		idle();
		ExpandableListView groups = listOf(NormalSchoolFragment.getInstance());
		assertSame(second, groups.getExpandableListAdapter().getGroupView(0, false, null, groups).getContext());
	}

	/** The rows the attached search fragment's list shows. */
	private static int shown() {
		idle();
		// Running the looper first lays the list out, so the child count is the number of rows on
		// screen.
		return ((ListView) SeachSchoolFragment.getInstance().getView().findViewById(R.id.expandlistview)).getChildCount();
	}

	/** A draft's picture opens full screen and 删除 takes it out; 9 pictures leave no add cell. */
	@Test
	public void draftPictureShowsAndIsDeleted() throws Exception {
		login("teacher1", "3");
		CreateNotifyContentImageAdapter images = CreateNotifyContentImageAdapter.getInstance(app);
		// Two uploads of different widths, 30 and 50, let the viewer's image show which picture is
		// open.
		String first = upload(png("a.png", 30, 20)), last = upload(png("b.png", 50, 20));
		images.getList().addAll(Arrays.asList(first, first, first, first, first, first, first, first, last));
		CreatenotifyActivity create = open(CreatenotifyActivity.class, new Intent().putExtra("is_first", false));
		AdapterView<?> grid = (AdapterView<?>) create.findViewById(R.id.myGridview1);
		// With nine pictures the grid has nine cells and no add cell.
		assertEquals(9, grid.getAdapter().getCount());
		tapCell(grid, 8);
		Intent show = shadowOf(create).getNextStartedActivity();
		assertEquals(ImageActivity.class.getName(), show.getComponent().getClassName());
		final ImageActivity image = open(ImageActivity.class, show);
		assertEquals("删除", image.rightButton.getText().toString());
		waitFor("the picture", new Callable<Boolean>() {
			public Boolean call() {
				ImageView v = (ImageView) image.findViewById(R.id.myImageView1);
				// A width of 50 means the viewer loaded the last picture, the one that was tapped.
				return ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == 50;
			}
		});
		// 删除 removes the picture from the shared list and finishes the viewer.
		image.rightButton.performClick();
		assertTrue(image.isFinishing());
		assertEquals(8, images.getList().size());
		assertFalse(images.getList().contains(last));
		// Eight pictures leave room again, so the grid shows eight pictures plus the add cell.
		assertEquals(9, grid.getAdapter().getCount());
		// Cell 8 is now the add cell, and tapping it opens the picture popup, with button0 hidden.
		tapCell(grid, 8);
		assertEquals(View.GONE, popup().getContentView().findViewById(R.id.button0).getVisibility());
		assertTrue(popup().isShowing());
	}

	/** The group parsers: 教师 ("-1") last, children aligned with parents, a found student keeps its group. */
	@Test
	public void groupParsersOrderAlignAndKeepStudentsInTheirGroups() throws Exception {
		LoginUser user = new LoginUser();
		user.setUid("101");
		JsonUtils json = new JsonUtils(app);
		List<group> parents = new ArrayList<group>();
		ArrayList<ArrayList<group>> children = new ArrayList<ArrayList<group>>();
		// Groups with pid 0 become parents; each parent's children are the groups whose pid is
		// that parent's classid, so 111 (pid 11) appears in neither list.
		json.parsejsonToAllgroup("{status:'1',msg:{school:'实验小学',group:["
				+ "{classid:'-1',name:'教师',num:1,pid:'0',students:''},{classid:'t101',name:'王老师',num:1,pid:'-1',students:''},"
				+ "{classid:'1',name:'一年级',num:1,pid:'0',students:'1001'},{classid:'3',name:'三年级',num:0,pid:'0',students:''},"
				+ "{classid:'11',name:'一年级一班',num:1,pid:'1',students:'1001'},{classid:'111',name:'小组',num:1,pid:'11',students:''}]}}",
				app, parents, children, user);
		// The teachers group is moved behind 1 and 3, and its child list moves with it.
		assertEquals(Arrays.asList("1", "3", "-1"), ids(parents));
		assertEquals(3, children.size());
		assertEquals(Arrays.asList("11"), ids(children.get(0)));
		// 三年级 has no children but still gets an empty list, so children.get(i) always matches
		// parents.get(i).
		assertEquals(0, children.get(1).size());
		assertEquals(Arrays.asList("t101"), ids(children.get(2)));
		// the next notice reads the stored groups back, in the same order
		final List<group> again = new ArrayList<group>();
		final ArrayList<ArrayList<group>> againChildren = new ArrayList<ArrayList<group>>();
		Reply reply = new Reply();
		ConnectionModel.getInstance(app).getgroups("", user, reply, again, againChildren, false, false);
		// getgroups answers through the handler; await blocks until the reply's Bundle has
		// arrived.
		reply.await();
		assertEquals(Arrays.asList("1", "3", "-1"), ids(again));
		assertEquals(Arrays.asList("11"), ids(againChildren.get(0)));
		assertEquals(Arrays.asList("t101"), ids(againChildren.get(2)));

		json.parsejsonToNormalgroup("{status:'1',msg:{group:[{groupid:'1',groupname:'班干部',pid:'0',"
				+ "student:[{studentid:'1001',studentname:'张小明'}]},{groupid:'2',groupname:'x',pid:'0',"
				+ "student:[{studentid:'1002'}]}]}}", app, parents, children, user);
		// Frequent-group parents get ids prefixed with ng, and their students point to that id as
		// pid.
		assertEquals(Arrays.asList("ng1", "ng2"), ids(parents));
		assertEquals(2, children.size());
		assertEquals("ng1", children.get(0).get(0).getPid());
		List<group> found = new ArrayList<group>();
		json.parsejsonToSearchgroup("{status:'1',msg:[{studentid:'1001',name:'张小明',class:'一年级一班'},"
				+ "{studentid:'1003',name:'刘小刚',class:'二年级一班'}]}", app, found, user);
		assertEquals(Arrays.asList("1001", "1003"), ids(found));
		assertEquals("一年级一班", found.get(0).getClassname());
		// A search hit that belongs to a stored frequent group gets that group's id as pid; 1003
		// is in none, so its pid is null.
		assertEquals("ng1", found.get(0).getPid());
		assertNull(found.get(1).getPid());
		List<group> stored = MomeryModel.getinstance(app).getDb().findAllByWhere(group.class,
				"pid= 'ng1' and innormal=1 and uid= '101'");
		// The database holds the normal-group student under pid ng1 with innormal 1 for user 101.
		assertEquals(Arrays.asList("1001"), ids(stored));
	}

	/** Sending: each empty field toasts in turn; a failed post (no answer, "", "false", not JSON) keeps the draft. */
	@Test
	public void sendToastsEmptyFieldsAndFailedPosts() throws Exception {
		login("teacher1", "3");
		ActivityController<CreatenotifyActivity> screen = Robolectric.buildActivity(CreatenotifyActivity.class,
				new Intent().putExtra("is_first", false)).setup();
		final CreatenotifyActivity create = screen.get();
		EditText title = (EditText) create.findViewById(R.id.crate_notifytheme);
		EditText text = (EditText) create.findViewById(R.id.crate_sendcontent_et);
		waitForTitle(title);
		create.rightButton.performClick();
		// The checks run in a fixed order and stop at the first missing field: recipients, type,
		// title, content.
		assertEquals("请选择对象范围", ShadowToast.getTextOfLatestToast());
		((TextView) create.findViewById(R.id.crate_personnumber)).setText("一年级");
		create.rightButton.performClick();
		assertEquals("请选择通知类型", ShadowToast.getTextOfLatestToast());
		// the type of the last sent notice comes back when the screen does
		SaveData_withPreferences sp = new SaveData_withPreferences(app);
		sp.saveDatas_String("lastnotifyname", "学校通知");
		sp.saveDatas_String("lastnotifyid", "1");
		// On resume the screen restores the type saved under lastnotifyname and lastnotifyid.
		screen.pause().resume();
		assertEquals("学校通知", ((TextView) create.findViewById(R.id.crate_notfytype_txt)).getText().toString());
		// The title is cleared by hand because it was prefilled.
		title.setText("");
		create.rightButton.performClick();
		assertEquals("请填写通知主题", ShadowToast.getTextOfLatestToast());
		title.setText("运动会");
		create.rightButton.performClick();
		assertEquals("请填写通知内容", ShadowToast.getTextOfLatestToast());
		text.setText("周三举行。");

		final String[] answer = { "" };
		// Port 0 binds any free local port, which is read back below.
		HttpServer fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		fake.createContext("/", new HttpHandler() { // "500": an error page, else this body
			public void handle(HttpExchange ex) throws IOException {
				byte[] b = answer[0].equals("500") ? new byte[0] : answer[0].getBytes("UTF-8");
				// For 500 the body is empty; a length of -1 tells HttpServer that no body follows.
				ex.sendResponseHeaders(answer[0].equals("500") ? 500 : 200, b.length == 0 ? -1 : b.length);
				ex.getResponseBody().write(b);
				ex.close();
			}
		});
		fake.start();
		try {
			// Pointing realIP at the fake server sends every following API call to it.
			UserConfig.realIP = "http://127.0.0.1:" + fake.getAddress().getPort() + "/api_mobile/api.action.php?";
			for (String body : new String[] { "500", "", "false", "<html>" }) {
				answer[0] = body;
				ShadowToast.reset();
				create.rightButton.performClick();
				// Each failure (error status, empty body, false, non-JSON) shows ERROR_INFO and
				// keeps the typed content.
				waitForToast(ConnectionModel.ERROR_INFO);
				assertEquals("周三举行。", text.getText().toString());
			}
		} finally {
			// Stopping in finally frees the port even if an assertion fails.
			fake.stop(0);
		}
	}

	// ------------------------------------------------------------------ helpers

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitForTitle(final TextView title) throws Exception {
		waitFor("the prefilled title", new Callable<Boolean>() {
			public Boolean call() {
				return title.getText().length() > 0;
			}
		});
	}

	/** Searches as the user does; waits until the first row is first. */
	private static SearchSchoolExpandAdapter search(ClassListActivity list, String key, final String first)
			throws Exception {
		((EditText) list.findViewById(R.id.editText1)).setText(key);
		clickText(list.getWindow().getDecorView(), "搜索");
		final SearchSchoolExpandAdapter search = SearchSchoolExpandAdapter.getInstance(list);
		waitFor("the search for " + key, new Callable<Boolean>() {
			public Boolean call() {
				// Matching the first row's name keeps results left over from an earlier search
				// from ending the wait too soon.
				return search.getCount() > 0 && search.getParentList().get(0).getName().equals(first);
			}
		});
		return search;
	}

	private static void waitForGroups(final android.widget.ExpandableListAdapter adapter, final int count)
			throws Exception {
		waitFor(count + " groups", new Callable<Boolean>() {
			public Boolean call() {
				return adapter.getGroupCount() == count;
			}
		});
	}

	private static ExpandableListView listOf(android.support.v4.app.Fragment f) {
		return (ExpandableListView) f.getView().findViewById(R.id.expandlistview);
	}

	/** Taps a child row, as a finger on the expanded list does. */
	private static void tapChild(ExpandableListView list, int groupPos, int childPos) {
		list.expandGroup(groupPos);
		View row = list.getExpandableListAdapter().getChildView(groupPos, childPos, false, null, list);
		// The group is expanded first so the packed child position maps to a real flat list
		// position.
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(groupPos, childPos));
		list.performItemClick(row, flat, childPos);
	}

	/** Taps a group row's check box. */
	private static void tapGroup(ExpandableListView list, int groupPos) {
		View row = list.getExpandableListAdapter().getGroupView(groupPos, false, null, list);
		((CheckBox) row.findViewById(R.id.checkBox1)).performClick();
	}

	private static void tapCell(AdapterView<?> grid, int position) {
		// A fresh cell view is built for the click, so this works even for cells not laid out on
		// screen.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	private File png(String name, int w, int h) throws IOException {
		File f = new File(app.getFilesDir(), name);
		// The image is left blank; only its width and height matter to the tests.
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}

	/** Uploads through ConnectionModel, as the draft does; the stored picture's URL. */
	private String upload(File png) throws Exception {
		Reply reply = new Reply();
		ConnectionModel.getInstance(app).upLoadImage(png.getPath(), false, reply);
		// The reply Bundle carries the stored picture's address under imageUrl.
		return reply.await().getString("imageUrl");
	}

	/** The 班级通知 notices that a user gets, newest first, asked of the server directly. */
	private JSONArray notices(String name, String idtype) throws Exception {
		String token = api("action=login&username=" + name + "&pwd=" + UserConfig.md5tolower("123456")
				+ "&logintype=" + idtype).getJSONObject("msg").getString("tokenkey");
		// typeid 2 asks for the notices of that type, read with the user's own login token.
		return api("action=getnotice&typeid=2&tokenkey=" + token).getJSONArray("msg");
	}

	/** A main-thread handler that keeps the data of the reply it gets. */
	private static class Reply extends Handler {
		/**
		 * Volatile because handleMessage writes this field and the waitFor condition reads it.
		 */
		private volatile Bundle data;

		Reply() {
			// Bound to the main looper, so replies are delivered when that looper runs.
			super(Looper.getMainLooper());
		}

		public void handleMessage(Message m) {
			data = m.getData();
		}

		Bundle await() throws Exception {
			waitFor("the reply", new Callable<Boolean>() {
				public Boolean call() {
					return data != null;
				}
			});
			// Returns the first reply's Bundle; a later message would overwrite it.
			return data;
		}
	}

	private static List<String> ids(List<group> groups) {
		List<String> ids = new ArrayList<String>();
		for (group g : groups)
			ids.add(g.getClassid());
		return ids;
	}
}
