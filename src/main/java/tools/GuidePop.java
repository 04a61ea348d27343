/*
 * Shows a one-time guide overlay for each screen and role pair. checkGuide marks the pair as seen
 * in shared preferences and, once that write succeeds, calls showPopwindow, which inflates the
 * matching layout and shows it across the activity. The single shared instance keeps the current
 * popup, so a new one replaces any still showing.
 */
package tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.qy.xxt.R;

public class GuidePop {
	
	PopupWindow pop;
	static GuidePop guidePop=null;
	SharedPreferences sp=null;
	private  GuidePop(){
		
	}
	public static GuidePop getinstance(){
		 if(guidePop==null){
			 guidePop=new GuidePop();
		 }
		 return guidePop;
	}
	@SuppressLint("WorldReadableFiles")
	public void checkGuide(Context context,String index_type,String id_type){
		 sp=context.getSharedPreferences("guidepop", Context.MODE_WORLD_READABLE);

     	// For "cart" and "2" the key is "cart-2".
     	String key=index_type+"-"+id_type;
         // A missing key defaults to true, so the first call for a pair counts as first time.
         boolean isFirstTime=sp.getBoolean(key, true);

         
         if(isFirstTime){
         	boolean commit=
         	sp.edit().putBoolean(key, false).commit();
         	if(commit){
         		showPopwindow(context,index_type,id_type);
         	}
         }
         
	}
	/**
	 * Context must be an Activity, because the casts below throw otherwise.
	 */
	public void showPopwindow(Context context,String index_type,String id_type){
		
		if(pop!=null&&pop.isShowing()){
			pop.dismiss();
		}
	    Rect r = new Rect();
	    ((Activity)context).getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
	    // The height leaves out the area above the visible frame; for example, display 1920 minus
	    // r.top 72 gives 1848.
	    int popHeight = ((Activity)context).getWindowManager().getDefaultDisplay().getHeight() - r.top;
		View linearLayout=null;
		if(index_type.equals("cart")){ //购物车界面
			 if(id_type.equals("2")){//家长引导图
				linearLayout= ((Activity)context).getLayoutInflater().inflate(R.layout.parentcontact_pop, null) ;
			 }else if(id_type.equals("3")){//老师引导图
				 linearLayout= ((Activity)context).getLayoutInflater().inflate(R.layout.teachercontact_pop, null) ;
			  } 
		}
		if(linearLayout==null){// no guide for this screen and role
			return;
		}
		pop=new PopupWindow(linearLayout, ViewGroup.LayoutParams.MATCH_PARENT,  popHeight, true);
		pop.setFocusable(true);
		pop.setTouchable(true); 
		pop.showAtLocation(((Activity)context).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		
		// Tapping anywhere on the guide closes it.
		linearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 if(pop!=null&&pop.isShowing()){
				    	pop.dismiss();
				    }
			}
		});
	}
}
