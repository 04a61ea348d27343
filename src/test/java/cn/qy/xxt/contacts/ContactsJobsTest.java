/*
 * Robolectric tests of the contacts screen, run against the server that ServerTestBase provides.
 * The first test changes one teacher's show flags through the API, logs in as a parent and drives
 * ContactsActivity: sort order, hidden numbers, call, text and mail actions, the letter bar
 * overlay and search. The next two feed JSON straight to JsonUtils.parsejsonTocontact and check
 * ContactsAdapter's sort, letter headings and filter without a server. The last checks that a
 * reload reuses one letter overlay and that the overlay goes away when its screen is destroyed.
 */
package cn.qy.xxt.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.qy.xxt.R;
import cn.qy.xxt.ServerTestBase;

import config.UserConfig;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import model.ConnectionModel;
import model.MomeryModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import tools.JsonUtils;
import vo.Contacts;
import vo.LoginUser;

public class ContactsJobsTest extends ServerTestBase {
	/** parent1 sees the teachers sorted by pinyin, searches, jumps by letter and calls. */
	@Test
	public void parentContactBookHonoursShowFlags() throws Exception {
		// teacher2 (李老师) hides mobile and mail through the server's API.
		String token = api("action=login&username=teacher2&logintype=3&pwd=" + UserConfig.md5tolower("123456"))
				.getJSONObject("msg").getString("tokenkey");
		// Flag value 2 is what later makes the row hide the number and makes the buttons toast
		// instead of starting an activity.
		api("action=updateinfo&mobileshow=2&emailshow=2&tokenkey=" + token);
		login("parent1", "2");
		final ContactsActivity book = open(ContactsActivity.class, new Intent().putExtra("is_first", false));
		waitFor("the contacts", new Callable<Boolean>() {
			public Boolean call() {
				// Loading is asynchronous, so the test waits until both teachers from the server
				// are in the adapter before it reads rows.
				return book.adapter.getCount() == 2;
			}
		});
		// Running the main looper lays out the list, so getChildAt returns real rows.
		shadowOf(book.getMainLooper()).idle();
		assertEquals("李老师", book.adapter.getList().get(0).getName());
		assertEquals("王老师", book.adapter.getList().get(1).getName());
		// Child 0 is the search header, so the two teachers are children 1 and 2.
		View li = book.listView.getChildAt(1), wang = book.listView.getChildAt(2);
		assertEquals("L", ((TextView) li.findViewById(R.id.textViewID)).getText().toString());
		// With mobileshow set to 2 for this teacher, the number view is hidden rather than left
		// empty.
		assertEquals(View.GONE, li.findViewById(R.id.tvnumber).getVisibility());
		assertEquals("13800000001", ((TextView) wang.findViewById(R.id.tvnumber)).getText().toString());

		// A tap on the search header is no row tap; one on a row opens its toolbar.
		tap(book.listView, book.listView.getChildAt(0));
		tap(book.listView, li);
		assertEquals(View.VISIBLE, li.findViewById(R.id.toolbar).getVisibility());
		li.findViewById(R.id.linearlayout3).performClick();
		assertEquals("该用户手机隐藏", ShadowToast.getTextOfLatestToast());
		li.findViewById(R.id.linearlayout2).performClick();
		li.findViewById(R.id.linearlayout1).performClick();
		assertEquals("该用户邮箱隐藏", ShadowToast.getTextOfLatestToast());
		// None of the three hidden-field taps started an activity; they only toasted.
		assertNull(shadowOf(book).getNextStartedActivity());

		wang.findViewById(R.id.linearlayout3).performClick();
		Intent dial = shadowOf(book).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000001", dial.getDataString());
		wang.findViewById(R.id.linearlayout2).performClick();
		assertEquals("smsto:13800000001", shadowOf(book).getNextStartedActivity().getDataString());
		wang.findViewById(R.id.linearlayout1).performClick();
		// The started intent carries the send intent under EXTRA_INTENT, as a chooser does, so the
		// address is read from the inner one.
		Intent mail = shadowOf(book).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("wang@school.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		// The letter bar: W jumps to 王老师, whose letter the overlay shows.
		View bar = book.findViewById(R.id.myLetterListView1);
		// The bar is split into 27 equal bands and 23.5/27 is the middle of the 24th band, the one
		// the test expects to be W.
		float y = bar.getHeight() * 23.5f / 27;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
		shadowOf(book.getMainLooper()).idle();
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(book.getWindowManager())).getViews();
		// The letter overlay is the last view added to the window manager, so the last entry is
		// taken.
		TextView overlay = (TextView) windows.get(windows.size() - 1);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertEquals("W", overlay.getText().toString());

		// Typing into the search box filters asynchronously; the wait stops once the count drops
		// to one.
		book.editText.setText("王");
		waitFor("the search", new Callable<Boolean>() {
			public Boolean call() {
				return book.adapter.getCount() == 1;
			}
		});
		assertEquals("王老师", book.adapter.getList().get(0).getName());
		book.editText.setText("无此人");
		waitFor("no match", new Callable<Boolean>() {
			public Boolean call() {
				return book.noresult.getVisibility() == View.VISIBLE;
			}
		});
		// A query with no match empties the adapter and shows the noresult view.
		assertEquals(0, book.adapter.getCount());
	}

	/** parsejsonTocontact: id with idtype, index letter by pinyin; the adapter's sort and filter. */
	@Test
	public void contactsParsedSortedAndFiltered() throws Exception {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		LoginUser teacher = new LoginUser();
		teacher.setUid("101");
		teacher.setIdtype("3");
		String json = "{'status':'1','msg':{'contacts':[" + String.join(",", contact("12", "张伟", "13900000001"),
				contact("7", "lily", "13900000002"), contact("9", "单老师", "13800000009"),
				contact("3", "1班家长", "13700000003"), contact("4", "李.", "")) + "]}}";
		ArrayList<Contacts> list = ContactsModel.getInstance(screen).getList();
		// The parse fills the model's shared list and also stores each contact in the database, as
		// the database count shows.
		new JsonUtils(screen).parsejsonTocontact(json, list, teacher);
		assertEquals(5, list.size());
		assertEquals(5, MomeryModel.getinstance(screen).getDb().findAll(Contacts.class).size());
		// The contact id is the JSON id followed by the user's idtype: 12 with idtype 3 gives 123.
		assertEquals("123", list.get(0).getContactid());
		assertEquals("Z", list.get(0).getFirstChar());
		assertEquals("L", list.get(1).getFirstChar());
		// The parsed list keeps JSON order; sorting is done later by the adapter.
		assertEquals("D", list.get(2).getFirstChar());

		final ContactsAdapter adapter = new ContactsAdapter(screen, "3");
		adapter.setSearchCallback(new ContactsAdapter.searchCallback() {
			public void callback() {
			}
		});
		adapter.setlistview(new ListView(screen));
		// flashdata reads the model list and sorts it: digits under # first, then the letter
		// blocks D, L, Z.
		adapter.flashdata();
		String[] sorted = { "1班家长", "单老师", "lily", "李.", "张伟" };
		// A null heading means the row's letter matches the row above (lily before 李.), so the
		// heading is hidden.
		String[] headings = { "#", "D", "L", null, "Z" };
		for (int i = 0; i < sorted.length; i++) {
			assertEquals(sorted[i], adapter.getList().get(i).getName());
			TextView heading = (TextView) adapter.getView(i, null, null).findViewById(R.id.textViewID);
			assertEquals(headings[i] == null ? View.GONE : View.VISIBLE, heading.getVisibility());
			if (headings[i] != null)
				assertEquals(headings[i], heading.getText().toString());
		}
		// The filter matches mobile numbers too: 1390 is a prefix of the two 139 numbers only.
		filter(adapter, "1390", 2);
		filter(adapter, "老师", 1);
		// A dot matches only the name with a literal dot, so the text is not treated as a regular
		// expression.
		filter(adapter, ".", 1);
		assertEquals("李.", adapter.getList().get(0).getName());
		// An empty query brings back all five contacts.
		filter(adapter, "", 5);
	}

	/** A full-width digit sorts past Z by char code, yet it joins the one "#" block on top. */
	@Test
	public void fullWidthDigitJoinsTheHashBlock() throws Exception {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		LoginUser teacher = new LoginUser();
		teacher.setUid("101");
		teacher.setIdtype("3");
		String json = "{'msg':{'contacts':[" + String.join(",", contact("1", "２班家长", ""), contact("2", "张伟", ""),
				contact("3", "1班家长", "")) + "]}}";
		new JsonUtils(screen).parsejsonTocontact(json, ContactsModel.getInstance(screen).getList(), teacher);
		ContactsAdapter adapter = new ContactsAdapter(screen, "3");
		adapter.flashdata();
		// 张伟 stays third, so the full-width 2 is grouped with 1班家长 in the # block at the top
		// rather than placed after Z.
		assertEquals("张伟", adapter.getList().get(2).getName());
	}

	/** A reload keeps one letter overlay, which goes with its screen; the next book loads as itself. */
	@Test
	public void reloadKeepsOneOverlayAndTheNextBookLoadsAsItself() throws Exception {
		login("parent1", "2");
		ActivityController<ContactsActivity> first = Robolectric.buildActivity(ContactsActivity.class,
				new Intent().putExtra("is_first", false)).setup();
		// Loading has finished once the letter bar is visible.
		loaded(first.get());
		int count = windows(first.get()).size();
		View overlay = windows(first.get()).get(count - 1);
		// The refresh reloads the list; the window count stays the same, so no second overlay is
		// added.
		first.get().onHeaderRefresh(null);
		loaded(first.get());
		assertEquals(count, windows(first.get()).size());
		first.pause().stop().destroy();
		// Destroying the screen removes its overlay from the window manager.
		assertFalse(windows(first.get()).contains(overlay));
		ContactsActivity book = open(ContactsActivity.class, new Intent().putExtra("is_first", false));
		loaded(book);
		// ConnectionModel.mContext now points to the new screen rather than the destroyed one.
		assertSame(book, ConnectionModel.mContext);
	}

	private static void loaded(final ContactsActivity book) throws Exception {
		waitFor("the contacts", new Callable<Boolean>() {
			public Boolean call() {
				return book.findViewById(R.id.myLetterListView1).getVisibility() == View.VISIBLE;
			}
		});
	}

	private static List<View> windows(Activity a) {
		return ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews();
	}

	private static void filter(final ContactsAdapter adapter, String text, final int count) throws Exception {
		adapter.getFilter().filter(text);
		waitFor("filter " + text, new Callable<Boolean>() {
			public Boolean call() {
				return adapter.getCount() == count;
			}
		});
	}

	private static String contact(String id, String name, String mobile) {
		// Builds one contact in single-quoted JSON with both show flags set to 1, so every field
		// is visible.
		return "{'contactid':'" + id + "','name':'" + name + "','mobile':'" + mobile
				+ "','mobileshow':'1','email':'','emailshow':'1','pic':''}";
	}

	private static void tap(View parent, View target) {
		long t = SystemClock.uptimeMillis();
		// Touching 2 px inside the target's top-left corner keeps the event inside that row.
		float x = target.getLeft() + 2, y = target.getTop() + 2;
		parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Advancing the clock by a second runs the tap and any delayed work that the up event
		// posted.
		shadowOf(parent.getContext().getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
