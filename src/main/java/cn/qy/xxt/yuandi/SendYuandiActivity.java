/*
 * Screen for composing a short text post with attached images. The text goes into an EditText, and
 * images are picked from the camera or files through a bottom popup. Each picked image is
 * uploaded, and the URL it returns is stored in the photo adapter's list. Replies from
 * ConnectionModel come back through handleMessage, keyed by methodName and status: an upload adds
 * its URL to the grid, and a successful post sets the shared model's new-post flag, clears the
 * draft and finishes. SendYuandiModel owns the popups, and Back or the left button raise its exit
 * popup instead of leaving.
 */
package cn.qy.xxt.yuandi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;

import cn.qy.xxt.R;
import cn.qy.xxt.crop.PictureTool;
import cn.qy.xxt.homepage.ImageActivity;

import config.UserConfig;

import model.ConnectionModel;
import model.MomeryModel;

import view.NivagationActivity;
import view.myGridview;

import vo.LoginUser;

public class SendYuandiActivity extends NivagationActivity {
	private EditText crate_sendcontent_et;// 内容
	private SendYuandiModel sendYuandiModel;
	private SendYuandiPhotoAdapter imageadapter;
	private myGridview gridView;
	private LoginUser loginUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleView();
		initListener();
	}

	/**
	 * 从intent获取数据
	 */
	private void getDateFromIntent() {
		Intent intent = getIntent();
	}

	/**
	 * Assigns the fields the rest of the screen uses; it runs from setContentView(), and
	 * initListener needs gridView to be set here first. get(0) takes the first stored LoginUser,
	 * so at least one must be stored or this throws.
	 */
	private void initView() {
		sendYuandiModel =SendYuandiModel.getInstance(this);
		crate_sendcontent_et = (EditText) findViewById(R.id.crate_sendcontent_et);// 内容
		imageadapter=SendYuandiPhotoAdapter.getInstance(this);
		gridView = (myGridview) findViewById(R.id.myGridview1);
		gridView.setAdapter(imageadapter);
		loginUser = MomeryModel.getinstance(SendYuandiActivity.this)
				.getDb().findAll(LoginUser.class).get(0);
	}

	private void initTitleView() {
		setTitle("");
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText("发送");
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.send_yuandi_actlayout);
		getDateFromIntent();
		initView();
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden before the exit popup is shown.
		if (v == leftButton) {
			closeImm(crate_sendcontent_et);
			sendYuandiModel.showExitPop(this);
		} else if (v == rightButton) {
			send();
		}
	}

	/************************** 处理消息 *****************************************/
	private void refreshUI() {
		
	}

	@Override
	public void handleMessage(Message msg) {
		// Every reply carries status, methodName and msg; status 0 shows msg as a failure, 1 is
		// success, and any other status is ignored.
		Bundle bundle = msg.getData();
		String status = bundle.getString("status");
		String methodName = bundle.getString("methodName");
		String statusMsg = bundle.getString("msg");
		// 跟据状态显示msg
		if (methodName.equals("upLoadImage")) {// 上传图片
			if (status.equals("0")) {
				UserConfig.ShowToast(this, statusMsg);
			} else if (status.equals("1")) {
				String data = bundle.getString("imageUrl");
				//保存返回地址待发送
				UserConfig.p(this, "上传的图片地址====="+data);
				// The uploaded image's returned URL, not a local path, is what send() later posts
				// with the text.
				imageadapter.getList().add(data);
				imageadapter.notifyDataSetChanged();
				refreshUI();
			}
		}else if(methodName.equals("newmessage")){//发布新消息
			if(status.equals("0")){//失败
				UserConfig.ShowToast(this, statusMsg);
			}else if(status.equals("1")){//成功
				UserConfig.ShowToast(this, "发表成功");
				sendYuandiModel.setMyYuandiHasNew(true);
				clear();
				this.finish();
			}
		}
	}

	private void initListener() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The add slot counts only while fewer than MAX images are held and the adapter's
				// last position is tapped; once MAX is reached, every position opens the viewer.
				// Any other position indexes getList() directly, so adapter positions must follow
				// list order.
				if(imageadapter.getList().size()<SendYuandiPhotoAdapter.MAX&&position == imageadapter.getCount() - 1){
					//点击了最后一项
					closeImm(crate_sendcontent_et);
					sendYuandiModel.showLogoPop(SendYuandiActivity.this, false);
				}else{
					//显示大图
					Intent intent = new Intent();
					intent.setClass(SendYuandiActivity.this,ImageActivity.class);
					intent.putExtra("uri", imageadapter.getList().get(position));
					intent.putExtra("failimage", "createnotify");
					UserConfig.p(this,"我的位置====="+position);
					intent.putExtra("p", position);
					intent.putExtra("is_first", false);
					SendYuandiActivity.this.startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the grid from the adapter's list each time the screen returns to the foreground.
		imageadapter.notifyDataSetChanged();
	}
	@Override
	protected void onDestroy() {
		// After the base teardown, clean() only drops the static singleton reference, so the next
		// getInstance call builds a fresh model with an empty list and a false new-post flag.
		super.onDestroy();
		// The shared model lets go of this screen's popups (MyYuandiActivity has read its flag).
		sendYuandiModel.clean();
	}
	//清理动弹内部数据
	public void clear(){
		// Runs both after a successful post and on confirmed exit, so the next draft starts with
		// no text and no image URLs.
		crate_sendcontent_et.setText("");
		imageadapter.getList().clear();
		imageadapter.notifyDataSetChanged();
	}
	/************************** 对话框 *****************************************/
	public void takePhotoOnClick(View view) {
		sendYuandiModel.closePop(this);
		PictureTool.takephoto(this);
	}

	public void fromFileOnClick(View view) {
		sendYuandiModel.closePop(this);
		PictureTool.getFromFile(this);
	}
	/**
	 * Cancel handler for both popups; any exception while closing the exit popup is swallowed.
	 */
	public void todismiss(View view){
		sendYuandiModel.closePop(this);
		try {
			sendYuandiModel.closeExitPop();
		} catch (Exception e) {
		}
	}

	/**
	 * 实现onActivityResult监听返回值
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		UserConfig.p(this, resultCode+"--------------");
		UserConfig.p(this, requestCode+"--------------");
		// Other results are dropped, including the call to super.
		if (resultCode == RESULT_OK) {
			// PictureTool handles every OK result first, given the handler and this class name.
			// For request code 3 only, crop.png in the cache directory is then uploaded, and
			// handleMessage expects that reply under upLoadImage.
			PictureTool.getInstance(this).MakeResult(this, requestCode, data,
					myHandler, this.getClass().getName(), "normal");
			if (requestCode == 3) {
				ConnectionModel.getInstance(SendYuandiActivity.this)
						.upLoadImage(getCacheDir()
										+ "/crop.png", true, myHandler);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	//发送动弹
	public void send() {
		// 验证是否为空
		if (crate_sendcontent_et.getText().toString().trim().equals("")) {
			UserConfig.ShowToast(this, "输入信息不能为空");
		}else if(crate_sendcontent_et.getText().toString().trim().length()>140){
			// Length is checked after trimming, so padded text up to 140 characters passes while
			// 141 are refused; length() counts UTF-16 units.
			UserConfig.ShowToast(this, "输入信息超过140个字");
		} else {// 不为空
				// The trimmed text is sent, e.g. "  hi  " goes out as "hi", together with the
				// stored login user and the uploaded URL list; handleMessage treats the reply as
				// newmessage.
				ConnectionModel.getInstance(this).newmessage(myHandler,//handler
						crate_sendcontent_et.getText().toString().trim(),//消息
						loginUser,//登录用户对象
						true,
						imageadapter.getList());//@imagepath	
		}
	}

	@Override
	public void onBackPressed() {
		// super is not called, so Back never closes the screen directly; leaving goes through the
		// exit popup's toexit.
		sendYuandiModel.showExitPop(this);
	}
	
	
	public void toexit(View view){
		// Confirming exit discards the draft text and image URLs before finishing.
		sendYuandiModel.closeExitPop();
		clear();
		finish();
	}
	
   /**
    * 打开键盘
    */
   public  void openimm(EditText text) {  /** 显示键盘 */          
       InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
       // Asks for the keyboard on the given field, then also toggles the soft input in forced
       // mode.
       m.showSoftInput(text, InputMethodManager.SHOW_FORCED);  
       m.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);  
   }
   /**
    * 关闭键盘
    */
	public void closeImm(EditText editText) {
		// Does nothing for a null field; otherwise it drops the field's focus and hides the
		// keyboard using the field's window token.
		if(editText!=null){
			editText.clearFocus();
			InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			m.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}
   
}
