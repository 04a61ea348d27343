/*
 * Process-wide helper shared with the send screen, holding two bottom popups: the exit
 * confirmation in pop and the image-source picker in pop_logo. It also keeps an image path list
 * and a flag marking that a new post was made. getInstance creates the instance lazily and clean()
 * forgets it, so the next getInstance starts over with an empty list and a false flag. Popups are
 * rebuilt on every show and dismissed through close methods that swallow any error. The show
 * methods cast their context to Activity to anchor on its decor view, so they need an Activity.
 */
package cn.qy.xxt.yuandi;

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

/**
 * 本类的所有变量和方法都是用来辅助SendYuandiActivity发送动弹用的
 */
public class SendYuandiModel {
	public PopupWindow pop;// 对话框2
	public PopupWindow pop_logo;// 选择图片的弹窗
	private Context context;
	public ArrayList<String>imagePathList;//存储那些相册或者拍照的图片
	/**
	 * Set to true by the send screen after a successful post; every new instance starts it at
	 * false.
	 */
	private boolean myYuandiHasNew;//我发的圆底是否有新添加的数据
	
	public boolean isMyYuandiHasNew() {
		return myYuandiHasNew;
	}

	public void setMyYuandiHasNew(boolean myYuandiHasNew) {
		this.myYuandiHasNew = myYuandiHasNew;
	}
	
	public ArrayList<String> getImagePathList() {
		return imagePathList;
	}

	public void setImagePathList(ArrayList<String> imagePathList) {
		this.imagePathList = imagePathList;
	}

	/**
	 * The first caller's application Context is kept for the singleton's whole life, not a screen.
	 */
	private SendYuandiModel(Context context){
		this.context=context.getApplicationContext();
		imagePathList=new ArrayList<String>();
		myYuandiHasNew=false;
	}
	
	private static SendYuandiModel model;
	/**
	 * Returns the one shared instance; the context argument is used only by the call that creates
	 * it, and later calls ignore it.
	 */
	public static SendYuandiModel getInstance(Context context){
		if(model==null){
			model=new SendYuandiModel(context);
		}
		return model;
	}

	
	/************************** 对话框 *****************************************/
	
	// 实现初始化方法
	private void initLogoPop(Context context,boolean showDelete) {
		// 获取自定义布局文件editicon_pop的视图
		View customView = LayoutInflater.from(context).inflate(
				R.layout.editicon_pop, null);
		// 创建PopupWindow实例,宽度铺满,高度自适应
		pop_logo = new PopupWindow(customView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		// button0 is hidden unless showDelete is true, so the same layout serves with or without
		// that option.
		if(!showDelete){
			customView.findViewById(R.id.button0).setVisibility(View.GONE);
		}else{
			customView.findViewById(R.id.button0).setVisibility(View.VISIBLE);
		}
		
		pop_logo.setFocusable(true);
		// 设置允许在外点击消失
		pop_logo.setTouchable(true);// 设置PopupWindow可触摸
		pop_logo.setOutsideTouchable(true);// 设置非PopupWindow区域可触摸
		// 这个是为了点击“返回Back”也能使其消失,并且并不会影响你的背景
		pop_logo.setBackgroundDrawable(new BitmapDrawable());
		pop_logo.setAnimationStyle(R.style.popwin_anim_style);
	}
	public void showExitPop(final Context context){
		// Any exit popup still shown is dismissed first, because pop is replaced below and the old
		// window would otherwise stay on screen with no reference left to close it.
		closeExitPop();
		View customView = LayoutInflater.from(context).inflate(
				R.layout.exit_sendyd_pop, null);
		// 创建PopupWindow实例,宽度铺满,高度自适应
		pop = new PopupWindow(customView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		pop.setFocusable(true);
		// 设置允许在外点击消失
		pop.setTouchable(true);// 设置PopupWindow可触摸
		pop.setOutsideTouchable(true);// 设置非PopupWindow区域可触摸
		// 这个是为了点击“返回Back”也能使其消失,并且并不会影响你的背景
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setAnimationStyle(R.style.popwin_anim_style);
		// 设置布局的位置
		pop.showAtLocation(((Activity) context).getWindow().getDecorView(),
				Gravity.BOTTOM, LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
	}
	public void showLogoPop(Context context,boolean showDeletButton) {
		// pop_logo is rebuilt here, so showDeletButton applies on every show; a shown one closes first.
		closePop(context);
		initLogoPop(context, showDeletButton);
		if (pop_logo != null) {
			// 设置布局的位置
			pop_logo.showAtLocation(((Activity) context).getWindow()
					.getDecorView(), Gravity.BOTTOM,
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		}
	}
	public void closePop(Context context) {
		try {
			// Dismisses only a popup that is showing, and any exception from dismiss is dropped,
			// so calling this with nothing open does nothing.
			if (pop_logo != null && pop_logo.isShowing()) {
				pop_logo.dismiss();
			}
		} catch (Exception e) {
		}
	}
	public void closeExitPop() {
		try {
			if (pop != null && pop.isShowing()) {
				pop.dismiss();
			}
		} catch (Exception e) {
		}
	}
	public void clean(){
		// Only the static reference is cleared; holders of the old instance, such as the send
		// screen's field, keep using it and its popups.
		model=null;
	}
}
