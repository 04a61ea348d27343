/*
 * Unless setHaveScrollbar(true) is called, this GridView measures its height to fit all of its
 * rows, so it can sit inside a scrolling parent without scrolling itself.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class myGridview extends GridView {

	private boolean haveScrollbar = false;
	public myGridview(Context context) {
		super(context);
	
	}
	public myGridview(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	public myGridview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}
	
	public void setHaveScrollbar(boolean haveScrollbar) {
		this.haveScrollbar = haveScrollbar;
	}
	/**
     * 决定gridview的高度
     *
     */
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            if (!haveScrollbar) {       
                     // AT_MOST with Integer.MAX_VALUE >> 2, the largest size a MeasureSpec can
                     // hold because its top two bits store the mode, lets the grid take as much
                     // height as its rows need.
                     int expandSpec = View.MeasureSpec.makeMeasureSpec( 
                                     Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);  
                     super.onMeasure(widthMeasureSpec, expandSpec); 
            }
            else {  
                     super.onMeasure(widthMeasureSpec, heightMeasureSpec);   
           }
  }


}
