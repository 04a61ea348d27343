/*
 * Settings screen: setContentView() installs the layout, then initView loads the logged-in user
 * and reveals one of two optional rows. The title is set in onCreate after super.onCreate. Click
 * handlers open the profile, about, password, positioning and yuandi screens, each marking the
 * intent with is_first false, and update asks UpdateManager to check for a new version.
 * handleMessage reads status, methodName and msg from the message bundle.
 */
package cn.qy.xxt.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import cn.qy.xxt.MainActivity;
import cn.qy.xxt.R;
import cn.qy.xxt.homepage.PersonDetailActivity;
import cn.qy.xxt.position.PositioningActivity;
import cn.qy.xxt.yuandi.YuandiActivity;

import config.UserConfig;

import model.MomeryModel;

import view.NivagationActivity;

import vo.LoginUser;

/**
 * 设置界面
 */

public class SettingActivity extends NivagationActivity {
	private LoginUser loginUser;
	private RelativeLayout yuandi_ray;
	private RelativeLayout dingwei_ray;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**
		 * initTitleView
		 * */
		initTitleView();
	
	}

	/**
	 * get Date From Set on Inner's Intent
	 * */
	private void getDateFromIntent() {
		getIntent();
	}

	/**
	 * init UI view
	 * */
	private void initView() {
		// Reads the first stored LoginUser; its id type decides which optional row is shown.
		loginUser = MomeryModel.getinstance(this).getDb().findAll(LoginUser.class).get(0);
		yuandi_ray=(RelativeLayout)findViewById(R.id.yuandi_ray);
		dingwei_ray=(RelativeLayout)findViewById(R.id.dingwei_ray);
		// Id type "2" reveals the positioning row and "3" the yuandi row; for any other value this
		// code shows neither.
		if(loginUser.getIdtype().equals("2")){
			dingwei_ray.setVisibility(View.VISIBLE);
		}else if(loginUser.getIdtype().equals("3")){
			yuandi_ray.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * initTitle View ---- above NivagationActivity
	 * */
	private void initTitleView() {
		setTitle("设置");
	}

	@Override
	public void setContentView() {
		// The layout must be set before initView, whose findViewById calls would otherwise return
		// null.
		setContentView(R.layout.setting_layout);
		/**
		 * get UI need data
		 * */
		getDateFromIntent();
		/**
		 * initView UI
		 * */
		initView();
	}

	public void topersondetail(View view) {
		Intent intent = new Intent();
		intent.putExtra("is_first", false);
		intent.setClass(this, PersonDetailActivity.class);
		startActivity(intent);
	};

	public void toAbout(View view) {
		Intent intent = new Intent();
		intent.putExtra("is_first", false);
		intent.setClass(this, AboutXxtActivity.class);
		startActivity(intent);
	};

	public void toeditpasswd(View view) {
		Intent intent = new Intent();
		intent.putExtra("is_first", false);
		intent.setClass(this, EditPasswordActivity.class);
		startActivity(intent);
	};

	
	public void update(View view) {
		final UpdateManager mUpdateManager = UpdateManager.getInstance(this);
		// 检验版本更新
		mUpdateManager.checkUpdate(true);
	};

	public void todingwei(View view) {
		Intent intent = new Intent();
		intent.putExtra("is_first", false);
		intent.setClass(this, PositioningActivity.class);
		startActivity(intent);
	};
	
	
	public void toYuandi(View view) {
		Intent intent = new Intent();// 创建Intent对象
		intent.setClass(this, YuandiActivity.class);
		intent.putExtra("is_first", false);
		// Unlike the other handlers, it uses the two-argument startActivity with MainActivity's
		// class name.
		startActivity(intent, MainActivity.class.getName());
	};

	/**
	 * 在handler 里面调用 刷新UI
	 * 
	 * */
	private void refreshUI() {

	};

	/**
	 * 背包类里面的handleMessage
	 * 
	 * */
	@Override
	public void handleMessage(Message msg) {
		Bundle data = msg.getData();
		String status = data.getString("status");
		String methodName = data.getString("methodName");
		String msgInfo = data.getString("msg");

		// Only replies whose methodName equals the literal "methodName" are acted on.
		if (methodName.equals("methodName")) {
			// Status "0" shows the reply's msg as a toast and "1" calls refreshUI; other statuses
			// are ignored.
			if (status.equals("0")) {
				/**
				 * 操作失败 调用 msgInfo
				 * */
				UserConfig.ShowToast(this, msgInfo);
			} else if (status.equals("1")) {
				/**
				 * 操作成功 刷新UI
				 * */
				refreshUI();
			}
		}
	}
}
