/*
 * Drives the class-wall screens end to end against the test server of ServerTestBase. Each test
 * logs in, then either opens an activity or calls ConnectionModel directly. It waits until a list
 * reaches an exact size, then checks row views and clicks through likes, comments, deletion,
 * posting, paging and the offline cache. The posts helper returns the same list the adapter builds
 * its rows from, so every wait sees the data behind the views, and row(list, i + 1) shows
 * posts.get(i). The counts rest on the server's seed data: three posts on the full wall, two of
 * them teacher1's.
 */
package cn.qy.xxt.yuandi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.qy.xxt.R;
import cn.qy.xxt.ServerTestBase;

import config.UserConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import model.ConnectionModel;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import tools.JsonUtils;
import view.PullToRefreshView;
import vo.LoginUser;
import vo.Yuandi;

/** The class wall, my wall, a new post, comments, likes, deletion, pictures and paging. */
public class YuandiJobsTest extends ServerTestBase {
	@Test
	public void wallLikesCommentsAndDeletesOnlyOwnPosts() throws Exception {
		login("teacher1", "3");
		YuandiActivity wall = open(YuandiActivity.class, new Intent());
		ListView list = (ListView) wall.findViewById(R.id.yuandilist);
		List<Yuandi> posts = posts(list);
		// Three seeded posts: the spring post by 王老师, the flag-raising post by 李老师 and the welcome
		// post.
		waitForCount(posts, 3);
		assertEquals("园地", wall.textView.getText().toString());
		assertEquals("我的园地", wall.rightButton.getText().toString());
		assertEquals("王老师", text(wall.findViewById(R.id.person_name)));
		assertEquals("春天来了，大家多去户外走走。", text(row(list, 1), R.id.content));
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.del).getVisibility());
		assertEquals("李老师", text(row(list, 2), R.id.title));
		// The delete button is hidden here, yet the click further down still reaches its listener,
		// because performClick ignores visibility; the refusal toast therefore comes from the
		// post-owner check.
		assertEquals(View.GONE, row(list, 2).findViewById(R.id.del).getVisibility());

		// like, then unlike 李老师's post
		row(list, 2).findViewById(R.id.zan).performClick();
		// Row 2 is posts.get(1), so the like shows up in that post's thumb list.
		waitForCount(posts.get(1).getThumbList(), 1);
		assertEquals("取消赞(1)", text(row(list, 2), R.id.zan_textview).trim());
		// a teacher sees who liked it
		assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.zans).getVisibility());
		assertEquals("王老师觉得很赞", text(row(list, 2), R.id.zans));
		row(list, 2).findViewById(R.id.zan).performClick();
		waitForCount(posts.get(1).getThumbList(), 0);
		assertEquals("赞(0)", text(row(list, 2), R.id.zan_textview).trim());

		// comment through the popup
		row(list, 2).findViewById(R.id.comment).performClick();
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		((EditText) pop.getContentView().findViewById(R.id.comments_edit)).setText("真精彩");
		pop.getContentView().findViewById(R.id.comments_btn).performClick();
		// The comment count is read from the post behind row 2, and the popup must close once the
		// send succeeds.
		waitForCount(posts.get(1).getCommentList(), 1);
		assertFalse(pop.isShowing());
		assertEquals("王老师:真精彩", text(((ViewGroup) row(list, 2).findViewById(R.id.comments_infos)).getChildAt(0)));

		// someone else's post is refused; one's own goes and the wall reloads from the server
		row(list, 2).findViewById(R.id.del).performClick();
		waitForToast("只能删除自己发的消息");
		row(list, 1).findViewById(R.id.del).performClick();
		// Deleting the own post reloads from the server, so the remaining first post shows what
		// the server kept: the comment sent above and no likes, since the like was undone.
		waitForCount(posts, 2);
		Yuandi first = posts.get(0);
		assertEquals("今天的升旗仪式很精彩。", first.getContent());
		assertEquals("真精彩", first.getCommentList().get(0).getContent());
		assertEquals(0, first.getThumbList().size());
	}

	@Test
	public void newPostWithPictureShowsOnMyWallAndOpensItsPicture() throws Exception {
		login("teacher1", "3");
		// The controller is kept so that the later pause and resume can make the wall reload.
		ActivityController<MyYuandiActivity> controller = Robolectric.buildActivity(MyYuandiActivity.class,
				new Intent().putExtra("is_first", false)).setup();
		MyYuandiActivity my = controller.get();
		ListView list = (ListView) my.findViewById(R.id.yuandilist);
		List<Yuandi> posts = posts(list);
		waitForCount(posts, 2);
		((ViewGroup) my.findViewById(R.id.p_ray)).getChildAt(2).performClick();
		Intent next = shadowOf(my).getNextStartedActivity();
		assertEquals(SendYuandiActivity.class.getName(), next.getComponent().getClassName());

		final SendYuandiActivity send = open(SendYuandiActivity.class, next);
		EditText content = (EditText) send.findViewById(R.id.crate_sendcontent_et);
		send.rightButton.performClick();
		waitForToast("输入信息不能为空");
		// 141 copies of one character, one past the 140 limit; the array starts as '\0' characters
		// and replace fills them.
		content.setText(new String(new char[141]).replace('\0', '字'));
		send.rightButton.performClick();
		waitForToast("输入信息超过140个字");

		// the crop screen's picture, uploaded, joins the grid before the add cell
		AdapterView<?> grid = (AdapterView<?>) send.findViewById(R.id.myGridview1);
		// While the photo list is empty, cell 0 is the add cell, and clicking it opens the
		// picture-source popup.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
		handCropBack(send);
		final SendYuandiPhotoAdapter photos = SendYuandiPhotoAdapter.getInstance(send);
		waitForCount(photos.getList(), 1);
		// One uploaded photo plus the add cell gives 2.
		assertEquals(2, grid.getAdapter().getCount());

		content.setText("春游照片");
		send.rightButton.performClick();
		waitForToast("发表成功");
		assertTrue(send.isFinishing());
		// The same shared adapter instance is emptied after a successful send.
		assertEquals(0, photos.getList().size());

		// back on my wall the new post comes first; its picture opens the picture screen
		controller.pause().resume();
		waitForCount(posts, 3);
		assertEquals("春游照片", text(row(list, 1), R.id.content));
		row(list, 1).findViewById(R.id.imageView1).performClick();
		Intent pics = shadowOf(my).getNextStartedActivity();
		assertEquals(SeeMorePicActivity.class.getName(), pics.getComponent().getClassName());
		// The default of 0 makes a missing extra fail this check.
		assertEquals(1, pics.getIntExtra("poi", 0));
		final SeeMorePicActivity see = open(SeeMorePicActivity.class, pics);
		assertEquals("1/1", text(see.getWindow().getDecorView(), R.id.see_pic_num));
		waitFor("the picture", new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) see.findViewById(R.id.see_pic_image)).getDrawable() != null;
			}
		});
	}

	@Test
	public void leavingANewPostAsksFirst() throws Exception {
		login("teacher1", "3");
		SendYuandiActivity send = open(SendYuandiActivity.class, new Intent().putExtra("is_first", false));
		EditText content = (EditText) send.findViewById(R.id.crate_sendcontent_et);
		content.setText("草稿");
		send.onBackPressed();
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		clickText(pop.getContentView(), "取消");
		assertFalse(pop.isShowing());
		assertFalse(send.isFinishing());
		assertEquals("草稿", content.getText().toString());

		send.leftButton.performClick();
		pop = shadowOf(app).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		clickText(pop.getContentView(), "退出");
		assertFalse(pop.isShowing());
		assertTrue(send.isFinishing());
		assertEquals("", content.getText().toString());
	}

	@Test
	public void commentScreenSendsTheCommentToMyWall() throws Exception {
		login("teacher1", "3");
		MyYuandiActivity my = open(MyYuandiActivity.class, new Intent());
		ListView list = (ListView) my.findViewById(R.id.yuandilist);
		List<Yuandi> posts = posts(list);
		waitForCount(posts, 2);
		String id = posts.get(1).getId();

		CommentActivity comment = open(CommentActivity.class,
				new Intent().putExtra("messageid", id).putExtra("adapterpoisition", 1));
		assertEquals("评论", comment.textView.getText().toString());
		assertEquals("确定", comment.rightButton.getText().toString());
		((EditText) comment.findViewById(R.id.editText1)).setText("好");
		comment.rightButton.performClick();
		// Two, because this post, the welcome post, already carries one seeded comment.
		waitForCount(posts.get(1).getCommentList(), 2);
		assertTrue(comment.isFinishing());
		// the comment is sent and shown as typed, not URL-encoded
		assertEquals("好", posts.get(1).getCommentList().get(1).getContent());
		// On the full wall the welcome post is third, so it sits at index 2 of the server's reply.
		JSONObject onServer = api("action=getmessage&stampid=0&tokenkey=" + UserConfig.tokenValue)
				.getJSONArray("msg").getJSONObject(2);
		assertEquals("好", onServer.getJSONArray("comment").getJSONObject(1).getString("content"));
	}

	@Test
	public void footerPagesByStampUntilTheLastPage() throws Exception {
		// 9 new posts plus the 3 seeded ones make 12, so the first page of 10 leaves 2 for the
		// next page.
		seedPosts("teacher2", 9);
		login("teacher1", "3");
		YuandiActivity wall = open(YuandiActivity.class, new Intent());
		ListView list = (ListView) wall.findViewById(R.id.yuandilist);
		PullToRefreshView pull = (PullToRefreshView) wall.findViewById(R.id.yuandipullToRefreshView);
		List<Yuandi> posts = posts(list);
		waitForCount(posts, 10);
		// the last post shown is the stamp of the next page
		assertEquals(posts.get(9).getId(), YuandiModel.getInstance(app).getStampid() + "");
		assertEquals("春天来了，大家多去户外走走。", posts.get(9).getContent());

		View footer = pull.getChildAt(pull.getChildCount() - 1);
		// Moves the list to its end before the pull.
		list.setSelection(posts.size());
		pullUp(pull);
		// The footer shows its loading text while the next page is fetched, and it is hidden again
		// once the last 2 posts arrive.
		assertEquals("正在加载", text(footer));
		waitForCount(posts, 12);
		assertEquals("欢迎来到班级园地！", posts.get(11).getContent());
		assertEquals(View.GONE, footer.getVisibility());

		// on the last page a pull at the end asks for nothing more
		pullUp(pull);
		assertEquals(View.GONE, footer.getVisibility());
	}

	@Test
	public void theCacheServesAFirstLoadWhenTheServerIsDown() throws Exception {
		seedPosts("teacher2", 9);
		LoginUser me = login("teacher1", "3");
		ArrayList<Yuandi> all = new ArrayList<Yuandi>();
		ArrayList<Yuandi> mine = new ArrayList<Yuandi>();
		// self "0" loads the full wall and "1" loads teacher1's own posts; stamp "0" asks for the
		// first page.
		load(me, all, "0", "0");
		load(me, mine, "1", "0");
		assertEquals(10, all.size());
		assertEquals(2, mine.size());

		// With the server stopped, only earlier cached replies can fill the lists.
		server.stop();
		load(me, all, "0", "0");
		// The cached first page holds the seeded "p" posts first and the welcome post last, with
		// its comment and like intact.
		assertEquals(11, all.size());
		assertTrue(all.get(0).getContent().startsWith("p"));
		Yuandi oldest = all.get(10);
		assertEquals("欢迎来到班级园地！", oldest.getContent());
		assertEquals("欢迎欢迎", oldest.getCommentList().get(0).getContent());
		assertEquals("李老师", oldest.getThumbList().get(0).getName());
		load(me, mine, "1", "0");
		assertEquals(2, mine.size());
		assertEquals("101", mine.get(1).getUid());
		// later pages have no cache to fall back on
		load(me, all, "0", "4");
		assertEquals(0, all.size());
	}

	@Test
	public void postTimesAreReadAndShownOnA24HourClock() throws Exception {
		ArrayList<Yuandi> list = new ArrayList<Yuandi>();
		// The time field is stored as epoch milliseconds in string form.
		new JsonUtils(app).parsejsonToYuandi("{'msg':[{'info':{'id':'1','uid':'101','name':'王老师','userpic':'',"
				+ "'time':'2024-05-01 12:30:00','content':'','pic':[]},'thumb':[],'comment':[]}]}", app, list, "0", "0", null);
		assertEquals(1, list.size());
		// read on a 24-hour clock: 12:30 is noon
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-05-01 12:30:00").getTime() + "",
				list.get(0).getTime());
		// and both walls show an afternoon post as such
		list.get(0).setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-05-01 15:19:05").getTime() + "");
		LoginUser me = new LoginUser();
		me.setUid("101");
		me.setIdtype("3");
		// The adapters are built with null as their second argument and are fed through
		// getAdapterList, so getView runs without an activity.
		YuandiAdapter all = new YuandiAdapter(app, null, me);
		MyYuandiAdapter mine = new MyYuandiAdapter(app, null, me);
		all.getAdapterList().addAll(list);
		mine.getAdapterList().addAll(list);
		// 15:19:05 must appear as 15, not 03, on both walls.
		assertEquals("2024-05-01 15:19:05", text(all.getView(0, null, null), R.id.time));
		assertEquals("2024-05-01 15:19:05", text(mine.getView(0, null, null), R.id.time));
	}

	// ---------------------------------------------------------------- helpers

	/** getYuandiList through a handler of the main looper, waiting for its reply. */
	private void load(LoginUser me, ArrayList<Yuandi> list, String self, String stamp) throws Exception {
		final List<Bundle> replies = new ArrayList<Bundle>();
		// A handler on the main looper makes the reply arrive where the test's waits can see it;
		// every reply's data Bundle is collected.
		ConnectionModel.getInstance(app).getYuandiList("3", new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				replies.add(msg.getData());
			}
		}, me, false, true, list, self, stamp);
		waitForCount(replies, 1);
		// Only one reply is expected, and it must come from getYuandiList.
		assertEquals("getYuandiList", replies.get(0).getString("methodName"));
	}

	/** The posts the wall's adapter shows. */
	private static List<Yuandi> posts(ListView list) {
		// The wall's list is wrapped in a HeaderViewListAdapter, so the posts are read from the
		// adapter inside it; any adapter other than the two wall adapters would throw
		// ClassCastException.
		Object adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		return adapter instanceof YuandiAdapter ? ((YuandiAdapter) adapter).getAdapterList()
				: ((MyYuandiAdapter) adapter).getAdapterList();
	}

	/** n posts "p1".."pn" through the server's API, as another user. */
	private void seedPosts(String user, int n) throws Exception {
		// The token from this login is what posts as the other user, so the seeded posts carry
		// that user's uid, not teacher1's.
		String token = api("action=login&username=" + user + "&pwd=" + UserConfig.md5tolower("123456")
				+ "&logintype=3").getJSONObject("msg").getString("tokenkey");
		for (int i = 1; i <= n; i++) {
			api("action=newmessage&tokenkey=" + token + "&content=p" + i + "&pic=");
		}
	}

	/**
	 * Waits for the exact size, so a list that grows past n never satisfies it.
	 */
	private static void waitForCount(final List<?> list, final int n) throws Exception {
		waitFor(n + " items", new Callable<Boolean>() {
			public Boolean call() {
				return list.size() == n;
			}
		});
	}
}
