/*
 * Wraps its single child list, adding a hidden header above it and a hidden footer below it in
 * onFinishInflate. onInterceptTouchEvent watches drags and takes them over once pullMode finds a
 * pull at the list's top or end. onTouchEvent then shows the hint and, on release, starts
 * headerRefreshing or footerRefreshing. The busy text stays until the owner calls
 * onHeaderRefreshComplete or onFooterRefreshComplete.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.qy.xxt.R;

/**
 * Vertical container around one list or ScrollView: pulling down at its top refreshes through
 * the header, pulling up at its end loads more through the footer.
 */
public class PullToRefreshView extends LinearLayout {
	/** Pixels a drag must cover before its release refreshes. */
	private static final int PULL_DISTANCE = 100;

	private TextView header, footer;
	/**
	 * The child from the layout file, which is the only child before the header and footer are
	 * added.
	 */
	private View content;
	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;
	/**
	 * Set to true to turn off loading from the footer.
	 */
	private boolean noFlashByFoot = false;
	/**
	 * True from the start of a refresh until its complete call. While set, the hint is not
	 * replaced and is not hidden on release.
	 */
	private boolean headerBusy, footerBusy;
	/**
	 * Drags shorter than the system touch slop never count as pulls, so taps and small jitters
	 * reach the list.
	 */
	private int touchSlop;
	/**
	 * Y of the latest down, recorded in the intercept pass because the down usually goes on to the
	 * child.
	 */
	private float downY;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Read before the header is added, since the header then takes index 0.
		content = getChildAt(0);
		if (content != null) {
			// The list fills the room left by header and footer.
			LayoutParams lp = (LayoutParams) content.getLayoutParams();
			lp.height = 0;
			lp.weight = 1;
		}
		LayoutInflater inflater = LayoutInflater.from(getContext());
		header = (TextView) inflater.inflate(R.layout.refresh_header, this, false);
		header.setVisibility(GONE);
		// Index 0 puts the header above the list; the footer goes last, below it.
		addView(header, 0);
		footer = (TextView) inflater.inflate(R.layout.refresh_footer, this, false);
		footer.setVisibility(GONE);
		addView(footer);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			downY = e.getY();
		} else if (e.getAction() == MotionEvent.ACTION_MOVE) {
			// Once a pull starts, returning true takes the rest of the gesture away from the list.
			return pullMode(e.getY() - downY) != 0;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Measured from the down seen in either pass.
		float dy = e.getY() - downY;
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = e.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (pullMode(dy) > 0 && !headerBusy) {
				show(header, "下拉刷新");
			} else if (pullMode(dy) < 0 && !footerBusy) {
				show(footer, "上拉加载更多");
			}
			break;
		case MotionEvent.ACTION_UP:
			// Example: a 150-pixel pull down releases into a refresh, while a 60-pixel pull only
			// hides the hint.
			if (pullMode(dy) > 0 && dy >= PULL_DISTANCE) {
				headerRefreshing();
			} else if (pullMode(dy) < 0 && dy <= -PULL_DISTANCE) {
				footerRefreshing();
			}
			// fall through: a short pull puts the hint away
		case MotionEvent.ACTION_CANCEL:
			if (!headerBusy)
				header.setVisibility(GONE);
			if (!footerBusy)
				footer.setVisibility(GONE);
			break;
		}
		return true;
	}

	/** 1 pulling the header down, -1 pulling the footer up, 0 neither. */
	private int pullMode(float dy) {
		// The header needs a listener and a list already scrolled to its top.
		if (dy > touchSlop && headerListener != null && !canScroll(-1))
			return 1;
		// The footer needs a listener, noFlashByFoot off and a list already at its end.
		if (dy < -touchSlop && footerListener != null && !noFlashByFoot && !canScroll(1))
			return -1;
		return 0;
	}

	/** Whether the list can still scroll up (-1) or down (1). */
	private boolean canScroll(int direction) {
		if (content instanceof AbsListView)
			return ((AbsListView) content).canScrollList(direction);
		// With no child, the view counts as unable to scroll, so either pull can start.
		return content != null && content.canScrollVertically(direction);
	}

	private void show(TextView v, String text) {
		v.setText(text);
		v.setVisibility(VISIBLE);
	}

	/** Shows the header and starts a refresh. */
	public void headerRefreshing() {
		headerBusy = true;
		show(header, "正在刷新");
		// Can be called from code to show a refresh; the listener is optional here.
		if (headerListener != null)
			headerListener.onHeaderRefresh(this);
	}

	private void footerRefreshing() {
		footerBusy = true;
		show(footer, "正在加载");
		// Reached only when pullMode returned -1, which requires a footer listener.
		footerListener.onFooterRefresh(this);
	}

	public void onHeaderRefreshComplete() {
		// The owner must call this after reloading, or the header stays on 正在刷新.
		headerBusy = false;
		header.setVisibility(GONE);
	}

	public void onFooterRefreshComplete() {
		footerBusy = false;
		footer.setVisibility(GONE);
	}

	/** true: no loading by pulling up at the end. */
	public void setNoFlashByFoot(boolean noFlashByFoot) {
		this.noFlashByFoot = noFlashByFoot;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		footerListener = listener;
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
