/*
 * Base activity that puts a shared title bar into each subclass's layout, records the screen size
 * in static w and h, and listens for a finish broadcast and connectivity changes. Subclasses
 * implement setContentView() and call one of the overloads from it, because onCreate then looks up
 * the title buttons inside titleView. Each instance publishes its handler in the static
 * gethandlerMap under its class name. When canswich is true, startActivity captures the current
 * window into GameView.preacticity, and the content is wrapped in MyrelativeLayout so a swipe can
 * finish the activity through onfinish.
 */
package view;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.qy.xxt.MainActivity;
import cn.qy.xxt.R;
import cn.qy.xxt.create.CreatenotifyActivity;
import cn.qy.xxt.login.loginActivity;
import cn.qy.xxt.notify.NotifyActivity;

import com.baidu.mobstat.StatService;

import config.UserConfig;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalActivity;

import tools.SaveData_withPreferences;

public abstract class NivagationActivity extends FinalActivity implements
		View.OnClickListener, GestureDetector.OnGestureListener,GameView.Swichlistener {
	/**
	 * Maps an activity class name to the handler of its newest instance; a later instance of the
	 * same class overwrites the entry.
	 */
	public static Map<String, Handler> gethandlerMap = new HashMap<String, Handler>();
	protected Handler myHandler;
	private NetState receiver;
	private IntentFilter filter;
	private ActivityManager mActivityManager;

	public Handler getMyHandler() {
		return myHandler;
	}

	public void setMyHandler(Handler myHandler) {
		this.myHandler = myHandler;
	}

	public RelativeLayout getTitleMainView() {
		return titleMainView;
	}

	public void setTitleMainView(RelativeLayout titleMainView) {
		this.titleMainView = titleMainView;
	}

	public TextView rightButton;
	View titleView, mainLayout, netstate;
	private MyBroadcastReceiver myBroadcastReceiver;
	public LinearLayout leftButton;
	LinearLayout maintitleLayout;
	RelativeLayout titleMainView, titleDefoutView;
	public TextView textView;
	/**
	 * Screen width and height in pixels, shared with GameView and measured by the first activity
	 * to reach onCreate; 0 means not yet measured.
	 */
	public static int w = 0;
	public static int h = 0;
	int thislayout = 0;
	protected Bitmap bitmap = null;
	private Bitmap preacticity;
	String rightbuttontext;
	ViewGroup.LayoutParams lParams = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
	RelativeLayout.LayoutParams lpLayoutParams = new RelativeLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT);

	// storeData
	private SaveData_withPreferences saveData_withPreferences;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.gc();
		int sdk=android.os.Build.VERSION.SDK_INT;
		UserConfig.p(this,"sdk: "+sdk);
		double max=Runtime.getRuntime().maxMemory();
		double total=Runtime.getRuntime().totalMemory();
		double free=Runtime.getRuntime().freeMemory();
		// Both branches assign false, so after any onCreate the snapshot-and-swipe path is off
		// whatever the memory use or SDK level.
		if((free/total)<0.05&&total>0.8*max||sdk<14)
			canswich=false;
		else
			canswich=false;
		
		myBroadcastReceiver = new MyBroadcastReceiver();

		IntentFilter intentFilter = new IntentFilter("cn_qy_xxt_finish");
		intentFilter.addAction("update_notify_type");
		registerReceiver(myBroadcastReceiver, intentFilter);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The handler is created before the map entry and NetState, because both take it.
		myHandler = new Myhandler();
		gethandlerMap.put(this.getClass().getName(), myHandler);
		// The subclass hook must call setContentView(int) or setContentView(View) so that
		// titleView exists; otherwise the titleView.findViewById calls below throw a
		// NullPointerException.
		setContentView();
		mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		if (w == 0) {
			WindowManager wm = getWindow().getWindowManager();
			w = wm.getDefaultDisplay().getWidth();
			h = wm.getDefaultDisplay().getHeight();
			UserConfig.p(this,
					"当期屏幕宽度： " + w
							+ "高度： " + h);
		}

		// 定义广播接收器。
		receiver = new NetState(myHandler);
		// 定义广播接收器监听动作。
		filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(receiver, filter);
		// 注册广播接收器。

		leftButton = (LinearLayout) titleView.findViewById(
				R.id.titleleftbutton);
		leftButton.setOnClickListener(this);
		
		rightButton = (TextView) titleView.findViewById(R.id.titlerightbutton);
		rightButton.setOnClickListener(this);
		rightButton.setVisibility(View.GONE);

		textView = (TextView) titleView.findViewById(R.id.titletextView1);
		textView.setOnClickListener(this);

		// These ids are searched in the whole content view, which contains titleView only when the
		// layout had a titlelayout container; seothertitle needs titleMainView to be non-null.
		titleMainView = (RelativeLayout) findViewById(R.id.titlerelative1);
		titleDefoutView = (RelativeLayout) findViewById(R.id.titlerelative2);
		// 初始化用户数据。
		saveData_withPreferences = new SaveData_withPreferences(this);
		// 调用百度统计应用数据服务。
		UserConfig.initbaidu_foronCreat(this);
	}

	/**
	 * 系统可用内存
	 */
	private String getSystemAvaialbeMemorySize() {
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		mActivityManager.getMemoryInfo(memoryInfo);
		long memSize = memoryInfo.availMem;
		return formateFileSize(memSize);
	}

	/**
	 * Formateshi文件大小
	 * 
	 * @param size
	 *            字节
	 */
	private String formateFileSize(long size) {
		return Formatter.formatFileSize(this, size);
	}

	String classname;

	
	@Override
	protected void onResume() {
		textView.setText(getTitle());
		// On return this puts back the snapshot that GameView.preacticity held before this
		// activity launched another one, that is, the screen beneath this one, so a swipe here
		// shows it again.
		if (bitmap != null &&canswich) {
			GameView.preacticity = bitmap;
		}
		classname=getIntent().getStringExtra("classname");
		rightbuttontext=getIntent().getStringExtra("rightbuttontext");
		// A missing is_first extra counts as true, so the back button shows only when the
		// launching intent sets it to false.
		if(getIntent().getBooleanExtra("is_first", true)){
			leftButton.setVisibility(View.GONE);
		}
		
		// The right button, hidden in onCreate, appears only when the intent carries
		// rightbuttontext, and nothing here hides it again.
		if (rightbuttontext!=null) {
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setText(rightbuttontext);
		}
		
		super.onResume();
		// 统计
		StatService.onResume(this);
	}
	/**
	 * Works like startActivity(Intent) but also passes this activity's title and a class name that
	 * the next screen's back button starts in onClick.
	 */
	public void startActivity(Intent intent,String name) {
		Window wx;
		// When hosted inside MainActivity, the snapshot is taken from the parent's window instead
		// of this activity's own.
		if (this.getParent() != null
				&& this.getParent().getClass().equals(MainActivity.class)) {
			wx = this.getParent().getWindow();
		} else {
			wx = this.getWindow();
		}
		if (canswich) {
			if (GameView.preacticity != null) {
				this.bitmap = GameView.preacticity;
			}
			GameView.preacticity = UserConfig.convertViewToBitmap(
					wx.findViewById(android.R.id.content),w,h);
		
		}
		intent.putExtra("title",getTitle());
		// This flag stops onUserLeaveHint from being called on this activity for this launch.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.putExtra("classname",name); 
		super.startActivity(intent);
		// Passing 0 for both animations turns off the system transition between the two
		// activities.
		this.overridePendingTransition(0, 0);
	}
	@Override
	public void startActivity(Intent intent) {
		Window wx;
		if (this.getParent() != null
				&& this.getParent().getClass().equals(MainActivity.class)) {
			wx = this.getParent().getWindow();
		} else {
			wx = this.getWindow();
		}
		if (canswich) {
			if (GameView.preacticity != null) {
				this.bitmap = GameView.preacticity;
			}
			GameView.preacticity = UserConfig.convertViewToBitmap(
					wx.findViewById(android.R.id.content),w,h);
		
		}
		super.startActivity(intent);
		this.overridePendingTransition(0, 0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	public abstract void setContentView();

	@Override
	public void setContentView(int layid) {
		// The layout is inflated and the shared title bar is added to its titlelayout container if
		// one exists. The result is then shown directly or inside MyrelativeLayout, with this
		// activity as the swipe listener.
		thislayout = layid;
		mainLayout = View.inflate(this, thislayout, null);
		maintitleLayout = (LinearLayout) mainLayout
				.findViewById(R.id.titlelayout);
		titleView = View.inflate(this, R.layout.titlelayout, null);
		netstate = titleView.findViewById(R.id.netinfo);
		if (maintitleLayout != null) {
			maintitleLayout.addView(titleView, lParams);
		}
		// loginActivity never gets the swipe wrapper; the View overload below also leaves out
		// CreatenotifyActivity and NotifyActivity.
		if(!getClass().equals(loginActivity.class)&&canswich){
			MyrelativeLayout rLayout = new MyrelativeLayout(this);
			rLayout.setOtherview(mainLayout, lpLayoutParams);
			rLayout.setSwichlistener(this);
			super.setContentView(rLayout);
		}
		else 
		super.setContentView(mainLayout);

	}

	@Override
	public void setContentView(View view) {
		mainLayout = view;
		maintitleLayout = (LinearLayout) mainLayout
				.findViewById(R.id.titlelayout);
		titleView = View.inflate(this, R.layout.titlelayout, null);
		netstate = titleView.findViewById(R.id.netinfo);
		if (maintitleLayout != null) {
			maintitleLayout.addView(titleView, lParams);
		}
		 if((!getClass().equals(loginActivity.class)&&!getClass().equals(CreatenotifyActivity.class)&&
	                !getClass().equals(NotifyActivity.class))&&canswich){
		 MyrelativeLayout rLayout = new MyrelativeLayout(this);
		 rLayout.setOtherview(mainLayout, lpLayoutParams);
		 rLayout.setSwichlistener(this);
		 super.setContentView(rLayout);
		 }else{
				super.setContentView(mainLayout);
			}
		
	}

	public class MyBroadcastReceiver extends BroadcastReceiver {
		// 这里可以根据接收的广播动作来进行相应的操作
		@Override
		public void onReceive(Context context, Intent intent) {
			NivagationActivity.this.onReceive(context, intent);
		}
	}

	/**
	 * Only cn_qy_xxt_finish finishes the activity; update_notify_type is received but does nothing
	 * unless a subclass overrides this, and loginActivity ignores both actions.
	 */
	public void onReceive(Context context, Intent intent) {
		Log.d("onReceive", "退出执行： " + this.getClass().getName());
		if(getClass().equals(loginActivity.class))
			return;
		if (intent.getAction().equals("cn_qy_xxt_finish")) {
					finish();
		}
	}

	@Override
	public void onClick(View v) {
		// Back goes to the class named in the classname extra and finishes this one; if that extra
		// is null or names MainActivity, it only finishes.
		if (v == leftButton) {
			 Intent intent=new Intent();
			 if(classname!=null&&!classname.equals(MainActivity.class.getName())){
				 intent.setClassName(this, classname);
				 this.startActivity(intent);
				 this.finish();
			 }
			 else {
				 this.finish();
			 }
		}
	}

	@Override
	protected void onDestroy() {
		try {
			// Exceptions from unregistering are swallowed, and since both calls share one try, a
			// failure in the first skips the second.
			unregisterReceiver(myBroadcastReceiver);
			unregisterReceiver(receiver);
		} catch (Exception ste) {

		}
		// The entry is removed only while it still holds this instance's handler, so a newer
		// instance of the same class keeps its entry.
		if (gethandlerMap.get(this.getClass().getName()) == myHandler) {
			gethandlerMap.remove(this.getClass().getName());
		}
		super.onDestroy();
	}

	@Override
	public void setTitle(CharSequence title) {
		textView.setText(title);
		super.setTitle(title);
	}

	/**
	 * A layid of 0 puts the default title view back; any other id replaces the title contents with
	 * that layout at full width.
	 */
	public void seothertitle(int layid) {
		if (layid == 0) {
			titleMainView.removeAllViews();
			titleMainView.addView(titleDefoutView);
		} else {
			titleMainView.removeAllViews();
			View view = View.inflate(this, layid, null);
			titleMainView.addView(view, lParams);
		}
	}

	public void getLogation() {
		UserConfig.p(this,"执行：开始定位");
	};
	/**
	 * Static switch for the snapshot-and-swipe mechanism; onCreate writes it before the
	 * setContentView overloads read it.
	 */
	public static Boolean canswich=false;
	 public NivagationActivity(){
			
		}
	public class Myhandler extends Handler{
		@SuppressLint("HandlerLeak")
		public Myhandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			UserConfig.p(this,"更新流程：handler执行-");
		// 网络状态消息（what==1）在有网络提示视图时不转发
		if(msg.what!=1||netstate==null){
		NivagationActivity.this.handleMessage(msg);
		}
	}
	}
	public abstract void handleMessage(Message msg);


	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {

	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}


	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (e1 == null || e2 == null)
			return false;
		// True for a horizontal fling of more than 120 pixels in either direction at a horizontal
		// speed above 200 px/s. For example, 150 pixels leftward at 300 px/s passes, but 100
		// pixels does not.
		boolean result = (e1.getX() - e2
				.getX()) > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY
				|| (e1.getX() - e2
						.getX()) < -FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY;
		return result;
	}
	static final int FLING_MIN_DISTANCE = 120,
	        FLING_MIN_VELOCITY = 200; 
	@Override
	public void onfinish() {
		// Called by the swipe layout when the slide completes; mainLayout is hidden, and passing
		// 0,0 turns off the closing transition.
		mainLayout.setVisibility(View.GONE);
		finish();
		this.overridePendingTransition(0, 0);

	}


	@Override
	public void onBackPressed() {
		String name=this.getClass().getName();
		UserConfig.p(this,"name======================="+name);
		// These names are matched as substrings of the full class name. For them, back opens the
		// home screen instead of closing the activity, and the intent goes through this class's
		// startActivity override, which also takes a snapshot when canswich is true.
		if(name.contains("NotifyActivity")||
				name.contains("PositioningActivity")||name.contains("CreatenotifyActivity")
				||name.contains("ContactsActivity")
				||name.contains("SettingActivity")
				)
		{
			Intent intent = new Intent(Intent.ACTION_MAIN);   
	 	   		    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
	 	   	        intent.addCategory(Intent.CATEGORY_HOME);  
	 	   	        this.startActivity(intent);
		}else super.onBackPressed();
		}
    
}
