/*
 * Builds full-width, content-high PopupWindow menus for an activity and keeps only the latest one
 * in one static field, so closePop can dismiss just that menu, and only while it is showing. The
 * first getMenu inflates a layout and wires the given touch and key listeners. The second wraps a
 * ready view, closing any open menu first.
 */
package view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import cn.qy.xxt.R;

/**
 *
 * ClassName: CustomMenu 类描述: 自定义PopupWindow菜单
 */
public final class CustomMenu {
	private static final String TAG = "CustomMenu";
	private static PopupWindow pop = null;//此参数应当为静态变量，这样才可以关闭不是刚刚打开的菜单,
	/**
	 * 为某一个Activity获取PopuMenu
	 */
	public static PopupWindow getMenu(Activity activity,
			View.OnClickListener listener,
			View.OnTouchListener touchlistener,
			View.OnKeyListener keylistener,
			int layid) {
		// 布局填充器
		
		LayoutInflater inflater = activity.getLayoutInflater();
		// 布局
		View layout = inflater.inflate(layid, null);
		// 构造弹出窗口
		pop =new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		pop.setOutsideTouchable(true);
		// Touches on the popup go to touchlistener first, and when it returns true the popup does
		// not handle them itself.
		pop.setTouchInterceptor(touchlistener);
		layout.setOnKeyListener(keylistener);
		Log.i(TAG, pop.toString());
		Log.i(TAG, pop.toString());
		return pop;
	}
	
	public static PopupWindow getMenu(Activity activity,View contentView){
		
		// The old menu is dismissed before the field is overwritten; the first getMenu skips this
		// step, so a menu it replaces can no longer be reached through closePop.
		closePop();
		
		pop = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        // 需要设置一下此参数，点击外边可消失

        pop.setFocusable(true);
        
        //设置点击窗口外边窗口消失
        
        pop.setTouchable(true); 
        
        pop.setOutsideTouchable(true);
        
        // 刷新状态

        pop.update();
        
        // On older Android releases a PopupWindow dismisses on an outside touch only when it has a
        // background drawable, hence the empty BitmapDrawable.
        pop.setBackgroundDrawable(new BitmapDrawable());
        
        pop.setAnimationStyle(R.style.popwin_anim_style);
        
        return pop;
	}
	public static void closePop() {
		if(pop!=null&&pop.isShowing())
			pop.dismiss();
	}
	
}
