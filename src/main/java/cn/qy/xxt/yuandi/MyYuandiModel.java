/*
 * Holds state for the user's own post list that outlives a single screen. One shared instance
 * keeps paging counters, a new-message flag, a cached post list, a handler and a flag saying
 * whether the adapter should refresh. It also owns the bottom comment popup: showPop builds the
 * popup with its text field and send button and raises the keyboard. closesoftKey clears the
 * field, hides the keyboard and closes the popup, while closePop only dismisses the window. The
 * instance keeps the context from its first getInstance call until clean drops it.
 */
package cn.qy.xxt.yuandi;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import cn.qy.xxt.R;

import java.util.ArrayList;

import vo.Yuandi;

public class MyYuandiModel {
	private static MyYuandiModel model;
	private boolean yuandiHasNew;// 是否有新消息
	/**
	 * Page number, starting at 1. checkHaveNextPage compares it against the page count derived
	 * from pagecount.
	 */
	private int page = 1;// 用于分页
	private int pagecount = 0;// 信息总数
	private Context context;
	private int stampid = 0;
	Handler myYuandiHandler;
	public static int YUANDIUPDATA = 101;
	private PopupWindow pop;
	private EditText comments_edit;
	private Button comments_btn;

	private ArrayList<Yuandi> modellist;
	private boolean adapterShouldNotify;

	public boolean isAdapterShouldNotify() {
		return adapterShouldNotify;
	}

	public void setAdapterShouldNotify(boolean adapterShouldNotify) {
		this.adapterShouldNotify = adapterShouldNotify;
	}

	public ArrayList<Yuandi> getModellist() {
		return modellist;
	}

	public void setModellist(ArrayList<Yuandi> modellist) {
		this.modellist = modellist;
	}

	public EditText getComments_edit() {
		return comments_edit;
	}

	public void setComments_edit(EditText comments_edit) {
		this.comments_edit = comments_edit;
	}

	public Button getComments_btn() {
		return comments_btn;
	}

	public void setComments_btn(Button comments_btn) {
		this.comments_btn = comments_btn;
	}

	public Handler getMyYuandiHandler() {
		return myYuandiHandler;
	}

	public void setMyYuandiHandler(Handler myYuandiHandler) {
		this.myYuandiHandler = myYuandiHandler;
	}

	public int getStampid() {
		return stampid;
	}

	public void setStampid(int stampid) {
		this.stampid = stampid;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getPagecount() {
		return pagecount;
	}

	public void setPagecount(int pagecount) {
		this.pagecount = pagecount;
	}

	public boolean isYuandiHasNew() {
		return yuandiHasNew;
	}

	public void setYuandiHasNew(boolean yuandiHasNew) {
		this.yuandiHasNew = yuandiHasNew;
	}

	/**
	 * Lazy creation with no synchronization. Only the first caller's context is stored, and
	 * contexts passed on later calls are ignored until clean is called.
	 */
	public static MyYuandiModel getInstance(Context context) {
		if (model == null) {
			model = new MyYuandiModel(context);
		}
		return model;
	}

	private MyYuandiModel(Context context) {
		this.context = context;
		this.yuandiHasNew = false;
		this.pagecount = 0;
		this.page = 1;
		this.stampid = 0;
		this.modellist = new ArrayList<Yuandi>();
		this.adapterShouldNotify = false;
	}

	/**
	 * Pages hold 10 items, and the count is rounded up. For example, pagecount 25 gives 3 pages,
	 * so page 1 or 2 returns true and page 3 returns false. Any pagecount of 10 or less returns
	 * false whatever the page.
	 */
	public boolean checkHaveNextPage() {
		int p = pagecount / 10;
		if (pagecount % 10 != 0) {
			p++;
		}
		if (p != page && pagecount > 10) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Only drops the static reference, so the next getInstance builds a fresh instance with
	 * default counters. Anyone already holding the old instance keeps using it.
	 */
	public void clean() {
		model = null;
	}

	/**
	 * The context must be an Activity, because it is cast to one to find the window the popup is
	 * anchored to.
	 */
	public void showPop(Context context) {
		// Dismisses any popup still showing, so repeated calls never stack two windows.
		closePop();
		View poplayout = LayoutInflater.from(context).inflate(R.layout.yuandi_comments_pop, null);
		comments_edit = (EditText) poplayout.findViewById(R.id.comments_edit);
		comments_btn = (Button) poplayout.findViewById(R.id.comments_btn);
		comments_edit.setFocusable(true);
		comments_edit.setFocusableInTouchMode(true);
		comments_edit.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Forces the soft keyboard up for the new field as the popup opens.
		imm.showSoftInput(comments_edit, InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		// The final true makes the window focusable so the EditText can receive typing.
		pop = new PopupWindow(poplayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		pop.setFocusable(true);
		pop.setTouchable(true);
		pop.setOutsideTouchable(true);
		// Giving the popup a background lets outside touches dismiss it on older platform
		// versions.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM, -1, -2);

		// A tap on the popup's own layout, outside the field and button, closes the keyboard and
		// the popup.
		poplayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closesoftKey();
			}
		});
	}

	/**
	 * Casts the context stored by getInstance, not the one given to showPop, so that context must
	 * also be an Activity. This method does nothing until showPop has created the field at least
	 * once.
	 */
	public void closesoftKey() {
		if (null != comments_edit) {

			comments_edit.clearFocus();
			comments_edit.setText("");
			InputMethodManager imm = (InputMethodManager) ((Activity) context).getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(comments_edit.getWindowToken(), 0);
			closePop();
		}
	}

	public void closePop() {
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
		}
	}
}
