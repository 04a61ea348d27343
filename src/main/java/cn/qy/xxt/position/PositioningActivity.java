package cn.qy.xxt.position;

import android.os.Bundle;
import android.os.Message;

import cn.qy.xxt.R;

import config.UserConfig;

import view.NivagationActivity;

/**
 * 定位界面
 */
public class PositioningActivity extends NivagationActivity {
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
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * initTitle View ---- above NivagationActivity
	 * */
	private void initTitleView() {
		setTitle("定位");
	}

	@Override
	public void setContentView() {
		// The layout is set before getDateFromIntent and initView, so any view lookups made there
		// find their views.
		setContentView(R.layout.position_layout);
		/**
		 * get UI need data
		 * */
		getDateFromIntent();
		/**
		 * initView UI
		 * */
		initView();
	}

	/**
	 * 背包类在面的set方法
	 * 
	 * */
	public void setvalue() {

	}

	/**
	 * 背包类在面的get方法
	 * 
	 * */
	public void getvalue() {

	}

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

		// Only messages whose methodName is exactly "methodName" are handled. Status "0" shows msg
		// as a toast and "1" refreshes; any other status is ignored.
		if (methodName.equals("methodName")) {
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
