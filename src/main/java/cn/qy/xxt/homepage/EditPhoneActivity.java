/*
 * Changes the user's phone number in two steps, with a 120-second verification-code countdown that
 * survives the screen closing. getcode sends resetPhone, and a status 1 reply stores the number
 * and code in preferences and starts updateThread ticking once a second. topost then sends
 * resetPhoneSubmit with the stored number and the typed code. onDestroy saves the seconds left and
 * the current time, and initView uses them to resume or reset the countdown on the next visit.
 */
package cn.qy.xxt.homepage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.qy.xxt.R;

import config.UserConfig;

import model.ConnectionModel;
import model.MomeryModel;

import net.tsz.afinal.annotation.view.ViewInject;

import tools.SaveData_withPreferences;

import view.NivagationActivity;

import vo.LoginUser;

public class EditPhoneActivity extends NivagationActivity{

	 @ViewInject(id = R.id.phone,click="")
	    EditText phone;
	 @ViewInject(id = R.id.code,click="")
	    EditText code;
	 LoginUser loginUser;
	 Handler handler = new Handler();
	 private SaveData_withPreferences saveData;
	 /**
	  * Seconds left on the countdown; topost only submits while this is above zero.
	  */
	 int checkTime = 0;
	 private Button getcode_btn = null;
	 /**
	  * Number typed when a code was last requested; it is written to preferences only once the
	  * server accepts it.
	  */
	 private String m_phone = "";
	 /**
	  * When true, onDestroy saves the countdown for the next visit; a successful change sets it
	  * false so the saved state is wiped instead.
	  */
	 private boolean write_date;
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleView();
	}
	/**
	 * Only the left title button is handled here, and it just closes the screen.
	 */
	@Override
	public void onClick(View v) {
		if (v == leftButton) {
			finish();
		}
	}
	private void initView() {
		write_date = true;
		loginUser = MomeryModel.getinstance(this).getDb().findAll(LoginUser.class).get(0);
		
		getcode_btn = (Button)findViewById(R.id.getcode_btn);
		saveData = new SaveData_withPreferences(this);
		// A saved time of zero means no countdown is pending, so the button and saved values start
		// fresh.
		if (saveData.getData_long("courrenttime", 0l) == 0l) {
			getcode_btn.setEnabled(true);
			getcode_btn.setText("获取验证码");
			saveData.saveDatas_phone("resetPhone_code","");
			saveData.saveDatas_phone("m_phone", "");
			saveData.saveDatas("sec",0);
			phone.setText("");
		}else {
			long currentime = System.currentTimeMillis();
			// seconds elapsed since the countdown was saved
			int sec = (int) ((currentime - saveData.getData_long("courrenttime", 0l))/1000);
			// Resume if time remains: 90 seconds saved with 30 elapsed gives checkTime 60 and
			// shows the saved number again; otherwise every saved value, time included, is
			// cleared.
			if (saveData.getData_int("sec")>sec) {
				phone.setText(saveData.getDatas_phone("m_phone", ""));
				checkTime = saveData.getData_int("sec")-sec;
				getcode_btn.setEnabled(false);
				handler.post(updateThread);
			}else {
				phone.setText("");
				getcode_btn.setEnabled(true);
				getcode_btn.setText("获取验证码");
				saveData.saveDatas_phone("resetPhone_code","");
				saveData.saveDatas_phone("m_phone", "");
				saveData.saveDatas("sec",0);
				saveData.saveDatas_long("courrenttime", 0l);
			}
			
		}
	}
	
	
	private void initTitleView() {
		setTitle("修改手机");
	}
	@Override
	public void setContentView() {
		setContentView(R.layout.editphone);
		initView();
	}
	
	
	public void topost(View view){//提交
		// The number comes from preferences, not the text field, so it is the one the code was
		// actually sent to.
		if (code.getText().toString().equals("")||saveData.getDatas_phone("m_phone", "").equals("")) {
			UserConfig.ShowToast(this, "请输入完整信息");
		}else {
			// The server checks the code; here only that it was asked for and has not lapsed.
			if (checkTime > 0) {
				ConnectionModel.getInstance(this).resetPhoneSubmit(true, myHandler, loginUser, saveData.getDatas_phone("m_phone", ""), code.getText().toString());
			}else {
				UserConfig.ShowToast(this, "验证码不正确");
			}
		}
	}
	public void getcode(View view ){//点击获取验证码
		m_phone = phone.getText().toString();
		if (!UserConfig.checkPhone(m_phone)) {
			UserConfig.ShowToast(this, "手机格式不正确");
		}else {
			ConnectionModel.getInstance(this).resetPhone(true, myHandler, loginUser, m_phone);
		}
		
	}
	/**
	 * Decrements before showing, so a fresh count of 120 first displays 119; at zero it re-enables
	 * the button and clears the stored code.
	 */
	Runnable updateThread = new Runnable() {

		public void run() {
			checkTime -= 1;
			getcode_btn.setText(checkTime + "秒后重新获取");
			if (checkTime > 0) {
				handler.postDelayed(updateThread, 1000);
			} else {
				handler.removeCallbacks(updateThread);
				getcode_btn.setEnabled(true);
				getcode_btn.setText("获取验证码");
				saveData.saveDatas_phone("resetPhone_code","");
			}
		}

	};
	
	
	@Override
	public void handleMessage(Message msg) {
		Bundle bundle = msg.getData();
		String status = bundle.getString("status");
		String methodName = bundle.getString("methodName");
		String m = bundle.getString("msg");

		if(methodName.equals("resetPhone"))//验证码
		{
			String code = bundle.getString("code");
			if(status.equals("0"))
			{
				UserConfig.ShowToast(this, m);
			}
			else if (status.equals("1")) 
			{
				// Keeps the number and the code from the reply in preferences so they outlive this
				// activity, then starts the countdown.
				saveData.saveDatas_phone("m_phone", m_phone);
				saveData.saveDatas_phone("resetPhone_code",code);
				checkTime = 120;
				getcode_btn.setEnabled(false);
				handler.post(updateThread);
				
				
			}
			
		}else if (methodName.equals("resetPhoneSubmit")) {
			if(status.equals("0"))
			{
				UserConfig.ShowToast(this, m);
			}
			else if (status.equals("1")) 
			{
				UserConfig.ShowToast(this, "修改手机成功");
				// Makes onDestroy clear the saved number, code and time instead of saving the
				// countdown.
				write_date = false;
				setResult(RESULT_OK);
				finishActivity(1);
				finish();

			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The tick is removed first so it cannot touch the button after destruction. A finished
		// countdown saves 0 seconds, which initView later treats as expired and resets.
		handler.removeCallbacks(updateThread);
		if (write_date) {
			
			saveData.saveDatas("sec", checkTime);
			saveData.saveDatas_long("courrenttime",System.currentTimeMillis());
		}else {
			saveData.saveDatas_phone("resetPhone_code","");
			saveData.saveDatas_phone("m_phone", "");
			saveData.saveDatas("sec",0);
			saveData.saveDatas_long("courrenttime", 0l);
		}
	}
}
