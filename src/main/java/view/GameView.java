/*
 * Draws a swipe-back animation: the current screen bitmap is drawn shifted right by x over the
 * static preacticity snapshot of the previous screen, which is dimmed behind it. Moving a finger
 * sets x from the touch X minus dx. Lifting it starts a thread in run() that steps x by 2 pixels
 * toward NivagationActivity.w or back toward 0. Once x is within 5 pixels of that width,
 * swichlistener.onfinish is called, and at the full width both bitmaps are recycled.
 */
package view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import cn.qy.xxt.R;

@SuppressLint("ResourceAsColor")
public class GameView extends View implements Runnable {

	private Paint mPaint = null;
	
	
     /**
      * x is the left edge of the sliding bitmap in pixels; it is volatile because the animation
      * thread writes it while onDraw reads it on the UI thread.
      */
     volatile int x=10,y=10,dx=0,dy=0,mx=0,my=0;
	Boolean isswich=false;
	private Rect rect;

	public GameView(Context context) {
		super(context);		
		mPaint = new Paint();
		rect=new Rect(0, 0, 480, 800);
	}
	Swichlistener swichlistener;
	public Swichlistener getSwichlistener() {
		return swichlistener;
	}
	public void setSwichlistener(Swichlistener swichlistener) {
		this.swichlistener = swichlistener;
	}
	
	public static Bitmap preacticity;
	Bitmap bitmap;
	public Bitmap getBitmap() {
		return bitmap;
	}
	public void setBitmap(Bitmap bitmap) {
		// The old bitmap is recycled before it is replaced, so a caller must not draw a bitmap it
		// passed in earlier.
		if(this.bitmap!=null&&!this.bitmap.isRecycled())
			this.bitmap.recycle();
		this.bitmap = bitmap;
	}
	
	
	@Override
	@SuppressLint("DrawAllocation")
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.TRANSPARENT);
		mPaint.setAntiAlias(true);
		mPaint.setColor(R.color.yellow);

		canvas.save();
		
		canvas.restore();
		if (bitmap != null) {
			// Below 10 pixels nothing is drawn; after a slide back from x=100, run() stops at x=0,
			// leaving the view transparent.
			if(x<10){
				canvas.drawARGB(0, 0, 0, 0);
			}else if(x>=NivagationActivity.w){
				if(preacticity!=null&&!preacticity.isRecycled())
					canvas.drawBitmap(preacticity,0,0,null);	
			}else{
				if(preacticity!=null&&!preacticity.isRecycled()){
					canvas.drawARGB(255, 255, 255, 255);
					canvas.drawBitmap(preacticity, 0, 0, null);
					// A black layer at alpha 150 of 255 over the previous screen leaves it at
					// about 41% brightness beneath the sliding bitmap.
					canvas.drawARGB(150, 0, 0, 0);
					
				}
				canvas.drawBitmap(bitmap, x, 0, null);
			}
		}
		if(swichlistener!=null&&x>=NivagationActivity.w-5)
		   swichlistener.onfinish();
		if(x>=NivagationActivity.w&&x>=NivagationActivity.w){
			if(bitmap!=null&&!bitmap.isRecycled())
				bitmap.recycle();
			if(preacticity!=null&&!preacticity.isRecycled())
				preacticity.recycle();
		}
	}

	public int getDx() {
		return dx;
	}

	public void setDx(int dx) {
		this.dx = dx;
	}

	public int getDy() {
		return dy;
	}

	public void setDy(int dy) {
		this.dy = dy;
	}

	
	@Override
	public boolean onTouchEvent(MotionEvent event) {		
		switch (event.getAction()) {
		
		case MotionEvent.ACTION_MOVE: 
			mx = (int) event.getX();
			my = (int) event.getY();
			// This keeps the grip point fixed on the bitmap: with dx=40 and a touch at X=300, the
			// bitmap's left edge is drawn at 260.
			x = mx - dx;
			postInvalidate();
			break;
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_UP:
			Thread thread=new Thread(this);
			thread.start();
			break;
		}
		// Every action returns false, so the event is reported as not consumed.
		return false;
	}

	@Override  
   public boolean onKeyDown(int keyCode, KeyEvent event) {  
         return true;  
   }  
	@Override  
   public boolean onKeyUp(int keyCode, KeyEvent event) {  
        return false;  
   }
	
	@Override  
 public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {  
          return true;  
   } 
	
	   @Override
	public void run() {
		// 松手后滑动到一侧：超过半屏则滑出，否则滑回
		synchronized (this) {
			// Past half the width the bitmap slides out: with w=480 and x=250 it takes 115 steps
			// of 2 pixels to reach 480, pausing about 1 ms and redrawing after each step.
			if(x>NivagationActivity.w/2){
				while (x<NivagationActivity.w) {
				x+=2;
				postInvalidate();
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt(); 
				}
				}
			}else{
				do {
					x-=2;
					postInvalidate();
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt(); 
					}
				} while (x>0);
			}
		}
	}
	
	public interface Swichlistener{
		void onfinish();
	}

	
}
