/*
 * List adapter for the contact book: flashdata copies the model's contacts, groups them by initial
 * letter, and builds the letter-to-position index and floating overlay used by the side letter
 * bar. getView draws one row per contact, with a letter header at the first row of each group and
 * position tags on the clickable layouts. MyFilter searches the full set by name or mobile, swaps
 * in the matches and calls the search callback. list is what is shown; findtemps is the full
 * sorted set that filtering reads.
 */
package cn.qy.xxt.contacts;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.qy.xxt.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalBitmap;

import view.MyLetterListView;

import vo.Contacts;

public class ContactsAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Rows being shown; flashdata fills it and each filter result replaces it with a new list.
	 */
	ArrayList<Contacts> list;
	ArrayList<Contacts> galleryList;
	private Activity mContext;
	private String idtype;
	private ListView personList;
	CheckChange checkChange;
	private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
	private TextView overlay;// 对话框首字母textview
	private OverlayThread overlayThread; // 隐藏首字母对话框
	private String[] sections;// 存放存在的汉语拼音首字母
	private Handler handler;
	private MyFilter myFilter;
	public String part_name, part_id;
	private FinalBitmap finalBitmap;
	/**
	 * Stays on flashdata's list while list moves to filter results, so each search starts from all
	 * contacts.
	 */
	ArrayList<Contacts> findtemps;

	public CheckChange getCheckChange() {
		return checkChange;
	}

	public void setCheckChange(CheckChange checkChange) {
		this.checkChange = checkChange;
	}

	public ArrayList<Contacts> getGalleryList() {
		return galleryList;
	}

	public void setlistview(ListView personList) {
		this.personList = personList;
	}

	public void setGalleryList(ArrayList<Contacts> galleryList) {
		this.galleryList = galleryList;
	}

	searchCallback sCallback;

	public void setsCallback(searchCallback sCallback) {
		this.sCallback = sCallback;
	}

	public ContactsAdapter(Activity context, String idtype) {
		this.mContext = context;
		list = new ArrayList<Contacts>();
		findtemps = list;
		galleryList = new ArrayList<Contacts>();
		this.idtype = idtype;
		finalBitmap = FinalBitmap.create(context);
	}

	/**
	 * Loads the model's contacts and bubble-sorts them in place by their letter (getAlpha of
	 * getFirstChar), so each letter and "#" is one block. Every value must be non-empty, or
	 * charAt(0) throws. The model's own list is reordered too.
	 */
	public void flashdata() {
		ArrayList<Contacts> sortlist = ContactsModel.getInstance(mContext).getList();
		// With an empty model list nothing is cleared or added, so the current rows stay.
		if (sortlist.size() != 0) {
			list.clear();
		}
		Contacts contacts = new Contacts();
		for (int i = 0; i < sortlist.size(); i++) {
			// Each pass settles the largest remaining letter at the end, hence the bound shrinks
			// by i. Swapping only on a strictly greater letter keeps the model's order within a
			// letter; '#' (35) sorts before 'A' (65), so the # group comes first.
			for (int j = 0; j < sortlist.size() - i - 1; j++) {
				// 执行i次【算法的时间复杂度大部分时候为n的平方】, 为了节省资源，每次每次都要比较的。所以减去i
				if (getAlpha(sortlist.get(j).getFirstChar()).charAt(0) > getAlpha(sortlist.get(j + 1).getFirstChar()).charAt(0)) {
					contacts = sortlist.get(j);
					sortlist.set(j, sortlist.get(j + 1));
					sortlist.set(j + 1, contacts);
				}
			}
		}
		list.addAll(sortlist);

		// Sized to the whole list but filled only at each group's first index, other slots null.
		// For letters #, A, A, B the loop below gives alphaIndexer {#=0, A=1, B=3} and sets
		// sections[0], [1] and [3].
		sections = new String[list.size()];
		alphaIndexer = new HashMap<String, Integer>();
		// new Handler() binds to the calling thread's looper, so the delayed overlay hide runs on
		// the thread that called flashdata.
		handler = new Handler();
		overlayThread = new OverlayThread();

		// Failure to add the overlay window is ignored, so the list still loads. One overlay serves
		// every reload; removeOverlay takes it off when the screen goes.
		try {
			if (overlay == null)
				initOverlay();
		} catch (Exception e1) {
		}

		for (int i = 0; i < list.size(); i++) {
			// 当前拼音首字母
			String currentStr = getAlpha(list.get(i).getFirstChar());
			// 上一个拼音首字母，如果不存在为“ ”
			String previewStr = (i - 1) >= 0 ? getAlpha(list.get(i - 1).getFirstChar()) : " ";
			// 不同则是新出现的首字母
			if (!previewStr.equals(currentStr)) {
				String name = getAlpha(list.get(i).getFirstChar());
				alphaIndexer.put(name, i);
				sections[i] = name;
			}
		}
		// Points the filter source at the reloaded list so later searches cover the new contacts.
		findtemps = list;
		notifyDataSetChanged();
	}

	public ArrayList<Contacts> getList() {
		return list;
	}

	public void setList(ArrayList<Contacts> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class AppItem {
		public TextView title;// 用户姓名
		public TextView alpha;
		public TextView tvnumber;// 电话号码
		public ImageView titlaicon;
		public CheckBox checkBox;
		public LinearLayout linearlayout1, linearlayout2, linearlayout3;
		public int i;
	}

	/**
	 * A new row is inflated on every call; convertView is not reused. The position tags are what
	 * tocall, tomsg and toemail read back through view.getTag().
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.contact_listdetail_item, null);
		final AppItem appItem = new AppItem();
		appItem.title = (TextView) view.findViewById(R.id.textView1);
		appItem.tvnumber = (TextView) view.findViewById(R.id.tvnumber);
		appItem.alpha = (TextView) view.findViewById(R.id.textViewID);// 首字母
		appItem.linearlayout1 = (LinearLayout) view.findViewById(R.id.linearlayout1);// 用户名
		appItem.linearlayout2 = (LinearLayout) view.findViewById(R.id.linearlayout2);// 信息
		appItem.linearlayout3 = (LinearLayout) view.findViewById(R.id.linearlayout3);// 电话
		appItem.titlaicon = (ImageView) view.findViewById(R.id.icon);
		appItem.checkBox = (CheckBox) view.findViewById(R.id.checkBox1);
		appItem.linearlayout1.setTag(position);
		appItem.linearlayout2.setTag(position);
		appItem.linearlayout3.setTag(position);
		view.setTag(appItem);
		Contacts contacts = list.get(position);
		appItem.title.setText(contacts.getName());
		appItem.tvnumber.setText(contacts.getMobile());
		// For idtype 2, mobileshow 1 shows the number and 2 hides it; other values leave the
		// layout's default. idtype 3 always shows it.
		if (idtype.equals("2")) {
			if (contacts.getMobileshow().equals("1")) {
				appItem.tvnumber.setVisibility(View.VISIBLE);
			} else if (contacts.getMobileshow().equals("2")) {
				appItem.tvnumber.setVisibility(View.GONE);
			}
		} else if (idtype.equals("3")) {
			appItem.tvnumber.setVisibility(View.VISIBLE);
		}
		appItem.checkBox.setTag(position);
		appItem.i = position;
		finalBitmap.display(appItem.titlaicon, contacts.getImageUrl());

		// 根据position获取首字母作为目录catalog
		String currentStr = getAlpha(list.get(position).getFirstChar());
		// 上一个cataLog 如果没有为空" “
		String previewStr = (position - 1) >= 0 ? getAlpha(list.get(position - 1).getFirstChar()) : " ";
		// The header appears only where the letter differs from the row above, judged on the list
		// as shown, so search results get their own headers. E.g. Alice, Anna, Bob show A above
		// Alice and B above Bob.
		if (!previewStr.equals(currentStr)) {
			appItem.alpha.setVisibility(View.VISIBLE);
			appItem.alpha.setText(currentStr);
		} else {
			appItem.alpha.setVisibility(View.GONE);
		}

		return view;
	}

	@Override
	public void onClick(View v) {
		AppItem appItem = (AppItem) v.getTag();
		Contacts contacts = list.get(appItem.i);
	}

	public Filter getFilter() {
		// One filter is reused, so a newer search cancels a pending older one.
		if (myFilter == null) {
			myFilter = new MyFilter();
		}
		return myFilter;
	}

	class MyFilter extends Filter {

		/**
		 * Runs on Filter's worker thread over findtemps. Pattern.quote makes the text a literal
		 * substring matched in mobile or name; an empty search keeps every contact. E.g. 138 keeps
		 * any contact with 138 anywhere in the mobile.
		 */
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();
			ArrayList<Contacts> newValues = new ArrayList<Contacts>();
			Contacts value;

			for (int i = 0; i < findtemps.size(); i++) {
				value = findtemps.get(i);
				// 根据手机号和姓名来搜索，有一个符合就行
				Pattern p = Pattern.compile(Pattern.quote(prefix.toString()));
				Matcher m = p.matcher(value.getMobile());
				Matcher n = p.matcher(value.getName());
				boolean isId = m.find();
				boolean isName = n.find();
				if (isId || isName)
					newValues.add(value);
			}
			results.values = newValues;
			results.count = newValues.size();
			return results;
		}

		/**
		 * Runs on the UI thread: takes the match list, possibly empty, redraws, then calls the
		 * search callback so the screen updates its count and no-result label.
		 */
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			if (results.count > 0) {
				list = (ArrayList<Contacts>) results.values;
			} else {
				list = (ArrayList<Contacts>) results.values;
			}
			if (results.count >= 0)
				notifyDataSetChanged();
			searchCallback.callback();
		}

	};

	searchCallback searchCallback;

	public interface searchCallback {
		public void callback();
	}

	public interface CheckChange {
		public void onchange();
	}

	public searchCallback getSearchCallback() {
		return searchCallback;
	}

	public void setSearchCallback(searchCallback searchCallback) {
		this.searchCallback = searchCallback;
	}

	/**
	 * Adds the letter TextView as its own translucent, wrap-sized app window; not focusable or
	 * touchable, so touches reach the list below. It starts invisible.
	 */
	private void initOverlay() { // 侧边弹出头字母对话框
		LayoutInflater inflater = LayoutInflater.from(mContext);
		overlay = (TextView) inflater.inflate(R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	/** Takes the letter overlay off the window; the screen calls it when it is destroyed. */
	public void removeOverlay() {
		if (overlay != null && overlay.getParent() != null)
			((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).removeView(overlay);
	}

	/**
	 * A Runnable posted through handler, not a thread.
	 */
	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}

	}

	public LetterListViewListener getLetterListViewListener() {
		return new LetterListViewListener();
	}

	// 设置响应
	public class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {

		/**
		 * Letters with no contacts are ignored, as is any touch before the first flashdata.
		 * position + 1 skips the search header at row 0. Cancelling the pending hide first keeps
		 * the overlay up until 500 ms after the last touch.
		 */
		@Override
		public void onTouchingLetterChanged(final String s) {
			if (alphaIndexer == null || alphaIndexer.get(s) == null) {
				return;
			}
			int position = alphaIndexer.get(s);
			personList.setSelection(position + 1);
			overlay.setText(sections[position]);
			overlay.setVisibility(View.VISIBLE);
			handler.removeCallbacks(overlayThread);
			// 延迟500毫秒后执行，让overlay为不可见
			handler.postDelayed(overlayThread, 500);
		}
	}

	// 取首字母，非英文字母归为#
	private String getAlpha(String str) {
		// Trims and takes the first character: an ASCII letter comes back uppercased, anything
		// else as #. E.g. " bob" gives B, "1abc" gives #, and null or blank gives #.
		String sortKey;
		if (str == null) {
			sortKey = "#";
		} else if (str.trim().length() == 0) {
			sortKey = "#";
		} else {
			char firstChar = str.trim().substring(0, 1).charAt(0);
			// 正则表达式，判断首字母是否是英文字母
			Pattern pattern = Pattern.compile("^[A-Za-z]+$");
			if (pattern.matcher(firstChar + "").matches()) {
				sortKey = (firstChar + "").toUpperCase();
			} else {
				sortKey = "#";
			}
		}
		return sortKey;
	}

}
