/*
 * Shares the notice-type list and uploaded image paths for the compose screen from a single
 * instance that getInstance creates lazily with the first Context. It also builds and shows a
 * bottom popup for choosing an image source. showLogoPop first dismisses any popup that is
 * showing, then inflates editicon_pop and shows or hides button0 according to its flag. It
 * attaches the popup to the given Activity's window. closePop dismisses the current popup only if
 * it is showing.
 */
package cn.qy.xxt.create;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import cn.qy.xxt.R;

import java.util.ArrayList;

import vo.NoticeType;

public class CreateNotifyContentModel {
	/**
	 * CreatenotifyActivity passes this list to ConnectionModel.getnoticetype to be filled and
	 * indexes it by list position when a type is tapped.
	 */
	public ArrayList<NoticeType> list = new ArrayList<NoticeType>();;// 通知类型列表

	public ArrayList<String> getImagePathList() {
		return imagePathList;
	}

	public void setImagePathList(ArrayList<String> imagePathList) {
		this.imagePathList = imagePathList;
	}

	public ArrayList<String> imagePathList = new ArrayList<String>();

	public ArrayList<NoticeType> getList() {
		return list;
	}

	public void setList(ArrayList<NoticeType> list) {
		this.list = list;
	}

	private static CreateNotifyContentModel model;
	private Context context;

	private CreateNotifyContentModel(Context context) {
		this.context = context;

	}

	public static CreateNotifyContentModel getInstance(Context context) {
		if (model == null) {
			model = new CreateNotifyContentModel(context);
		}
		return model;
	}

	public PopupWindow pop_logo;
	
	// 调用弹出窗口
		private void initLogoPop(Context mcontext, boolean showButton) {
			// 获取自定义布局文件editicon_pop.xml的视图
			View popupView = LayoutInflater.from(mcontext).inflate(
					R.layout.editicon_pop, null);
			// The focusable flag lets the popup take key and touch input while it is open.
			pop_logo = new PopupWindow(popupView, LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT, true);
			if (!showButton) {
				popupView.findViewById(R.id.button0).setVisibility(View.GONE);
			} else {

				popupView.findViewById(R.id.button0).setVisibility(View.VISIBLE);

			}

			pop_logo.setFocusable(true);
			pop_logo.setTouchable(true);
			pop_logo.setOutsideTouchable(true);
			// A background drawable is set so that touches outside the popup dismiss it together
			// with setOutsideTouchable.
			pop_logo.setBackgroundDrawable(new BitmapDrawable());
			// 设置动画效果
			pop_logo.setAnimationStyle(R.style.popwin_anim_style);
		}

		/**
		 * 弹出图片选择pop
		 */
		public void showLogoPop(Context mcontext, boolean showButton) {
			// A new popup is built on every call and replaces pop_logo, once a shown one is closed.
			closePop(mcontext);
			initLogoPop(mcontext, showButton);
			if (pop_logo != null) {
				// mcontext is cast to Activity to reach its decor view, so passing a non-Activity
				// context throws ClassCastException.
				pop_logo.showAtLocation(
						((Activity) mcontext).getWindow().getDecorView(),
						Gravity.BOTTOM, LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT);
			}
		}

		/**
		 * 关闭pop
		 */
		public void closePop(Context mcontext) {
			// Checking isShowing lets onPause and the button handlers call this whether or not a
			// popup was ever opened.
			if (pop_logo != null && pop_logo.isShowing()) {
				pop_logo.dismiss();
			}
		}

}
