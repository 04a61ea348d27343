/*
 * Screen that shows notification content under a title passed in the "title" intent extra, with a
 * back button and a "more" icon on the right button. handleMessage reacts only to messages whose
 * methodName is "methodName": status "0" toasts the message text and status "1" calls refreshUI.
 */
package cn.qy.xxt.notify;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import cn.qy.xxt.R;

import config.UserConfig;

import view.NivagationActivity;

public class NotifyContentActivity extends NivagationActivity {

	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleView();
	}

	private void getDateFromIntent() {
		Intent intent = getIntent();
		title = intent.getStringExtra("title");

	}

	private void initView() {

	}

	private void initTitleView() {
		// title is read in setContentView(); it is null here unless that has already run.
		setTitle(title);
		this.rightButton.setVisibility(View.VISIBLE);
		// Clears the text so only the "more" background image shows.
		this.rightButton.setText("");
		this.rightButton.setBackgroundResource(R.drawable.more);
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.notifycontent_layout);
		getDateFromIntent();
		initView();
	}

	@Override
	public void onClick(View v) {

		if (v == leftButton) {
			finish();
		}

	}

	private void refreshUI() {

	}

	@Override
	public void handleMessage(Message msg) {
		Bundle b = msg.getData();

		String state = b.getString("status");
		String methodName = b.getString("methodName");
		String error = b.getString("msg");

		if (methodName.equals("methodName")) {
			if (state.equals("0")) {
				UserConfig.ShowToast(NotifyContentActivity.this, error);
			} else if (state.equals("1")) {
				refreshUI();
			}
		}
	}

}
