/*
 * Holds the post list and paging state in one process-wide instance, created lazily by getInstance
 * and discarded by clean. The state includes the current page, total record count, a stamp id and
 * two flags that other classes read and set. checkHaveNextPage derives from page and pagecount
 * whether more ten-record pages remain. The model also owns a bottom comment popup: showPop builds
 * it and raises the keyboard, and closesoftKey clears the input, hides the keyboard and dismisses
 * it through closePop.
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

/**
 * 圆地的数据模型
 */
public class YuandiModel {
	/**
	 * Shared instance; it keeps the context from the first getInstance call until clean() resets
	 * it.
	 */
	private static YuandiModel model;
	
	private Context context;
	
	//记录是否已经装载完毕了相关的数据，为yuandi对象的设置做标记
	private boolean yuandiHasNew;
	
	Handler myYuandiHandler;
	
	//记录页数
	private int page=1;
	
	//记录有多少条数据
	private int pagecount=0;
	
	private int stampid=0;
	
	private ArrayList<Yuandi> modellist;
	
	/**
	 * 表示当yuandiHasNew为true时，这时adapter是否应该进行notifyDataSetChanged
	 */
	private boolean adapterShouldNotify;
	
	private EditText comments_edit;
	private Button comments_btn;
	
	private PopupWindow pop;
	
	private YuandiModel(Context context){
		this.context=context;
		yuandiHasNew=false;
		pagecount=0;
		page=1;
		stampid=0;
		// Each new instance starts on page 1 with no records and both flags false.
		modellist=new ArrayList<Yuandi>();
		adapterShouldNotify=false;
	}
	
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
	 * Not synchronized, so it is expected to be called from one thread. Later calls ignore their
	 * context argument while the instance exists.
	 */
	public static YuandiModel getInstance(Context context){
		if(model ==null){
			model=new YuandiModel(context);
		}
		return model;
	}

	/**
	 * Pages hold ten records, and the page total is pagecount divided by 10, rounded up. With
	 * pagecount 25 there are 3 pages, so page 2 returns true and page 3 returns false. Any
	 * pagecount of 10 or less returns false.
	 */
	public boolean checkHaveNextPage(){
		int p=(pagecount/10);
		if(pagecount%10!=0){
			++p;
		}
		return p==page||pagecount<=10?false:true;
	}

	public void clean(){
		// Only drops the static reference. The next getInstance builds a fresh model back on page
		// 1 with an empty list, while holders of the old reference keep using it.
		model=null;
		
	}
	/**
	 * 弹出软键盘的页面
	 */
	public void showPop(final Context context){
		// Any popup already showing is dismissed first, so at most one comment popup is open from
		// this model.
		closePop();
		 View pv=LayoutInflater.from(context).
					inflate(R.layout.yuandi_comments_pop, null);
			//找出控件
			comments_edit=(EditText) pv.findViewById(R.id.comments_edit);
			comments_btn=(Button) pv.findViewById(R.id.comments_btn);
			comments_edit.setFocusable(true);
			comments_edit.setFocusableInTouchMode(true);
			comments_edit.requestFocus();
			//弹出输入法
			InputMethodManager imm = (InputMethodManager)context.getSystemService(  
	        Context.INPUT_METHOD_SERVICE);  
	        imm.showSoftInput(comments_edit, InputMethodManager.SHOW_FORCED);  
	        //强制弹出输入法
	        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			
			pop=new PopupWindow(pv, LayoutParams.MATCH_PARENT, 
					 LayoutParams.WRAP_CONTENT,true);
			// 设置焦点
	        pop.setFocusable(true);
	        pop.setTouchable(true);
	        pop.setOutsideTouchable(true);
	        // 设置BackgroundDrawable
	        pop.setBackgroundDrawable(new BitmapDrawable());
	        //pop在底部显示
	        pop.showAtLocation(((Activity)context).getWindow().getDecorView(),
	        	Gravity.BOTTOM, LayoutParams.MATCH_PARENT,
	        LayoutParams.WRAP_CONTENT);
	        
	        // Tapping the popup's background, outside the input and button, clears the input and
	        // closes the keyboard and popup.
	        pv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					closesoftKey();
				}
			});
	}
	/**
	 * 关闭软键盘
	 */
	public void closesoftKey(){
		// Does nothing before showPop has created the input field.
		if(comments_edit!=null){
			//清除焦点让输入法消失
			comments_edit.clearFocus();
			//让edittext为空
			comments_edit.setText("");
			
			// Uses the model's stored context, not the one passed to showPop, and casts it to
			// Activity.
			InputMethodManager imm = (InputMethodManager) 
				((Activity)context).getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(comments_edit.getWindowToken(),0);
		        closePop();
		}
	}
	/**
	 * 关闭popupWindow
	 */
	public void closePop(){
        if(pop!=null&&pop.isShowing()){
        	pop.dismiss();
        }
		
	}
}
