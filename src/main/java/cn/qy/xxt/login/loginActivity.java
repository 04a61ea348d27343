/*
 * Start screen. onCreate skips straight to MainActivity when a LoginUser row is stored; otherwise
 * the layout asks for name, password and role. login sends these through ConnectionModel with
 * myHandler, and the answer comes back to handleMessage. There, status "1" opens the main screen
 * and "0" shows the server's message as a toast.
 */
package cn.qy.xxt.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import cn.qy.xxt.MainActivity;
import cn.qy.xxt.R;
import cn.qy.xxt.notify.PollingService;

import config.UserConfig;

import java.util.List;

import model.ConnectionModel;
import model.MomeryModel;

import view.NivagationActivity;

import vo.LoginUser;

/**
 * 登录界面（启动界面）
 */
public class loginActivity extends NivagationActivity {
	private EditText login_name;
	private EditText login_password;
	private RadioGroup login_idtype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("登录");
		// A stored user (logout drops the tables) goes straight on to the main screen.
		List<LoginUser> users = MomeryModel.getinstance(this).getDb()
				.findAll(LoginUser.class);
		if (users != null && users.size() != 0) {
			// Restores the stored token into UserConfig.tokenValue before leaving this screen.
			UserConfig.tokenValue = users.get(0).getTokenkey();
			toMain();
		}
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.login_layout);
		login_name = (EditText) findViewById(R.id.login_name);
		login_password = (EditText) findViewById(R.id.login_password);
		login_idtype = (RadioGroup) findViewById(R.id.login_idtype);
	}

	/**
	 * 登录按钮
	 */
	public void login(View view) {
		String name = login_name.getText().toString().trim();
		// The name is trimmed, but the password is sent as typed, spaces included.
		String password = login_password.getText().toString();
		if (name.length() == 0 || password.length() == 0) {
			UserConfig.ShowToast(this, "请输入用户名和密码");
			return;
		}
		// "2" 家长, "3" 老师
		String idtype = login_idtype.getCheckedRadioButtonId() == R.id.login_teacher ? "3" : "2";
		// The password goes out as UserConfig.md5tolower of what was typed, and the answer arrives
		// later on myHandler.
		ConnectionModel.getInstance(this).login(name,
				UserConfig.md5tolower(password), idtype, myHandler);
	}

	private void toMain() {
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
		// Finishing this screen keeps Back on the main screen from returning to login.
		finish();
	}

	@Override
	public void handleMessage(Message msg) {
		Bundle data = msg.getData();
		String status = data.getString("status");
		String methodName = data.getString("methodName");
		String msgInfo = data.getString("msg");
		// Only answers to the login call are handled; other method names, and statuses other than
		// "1" and "0", are ignored.
		if ("login".equals(methodName)) {
			if ("1".equals(status)) {
				// 注销 paused polling; a new login lets it ask again
				PollingService.canreflash = true;
				toMain();
			} else if ("0".equals(status)) {
				UserConfig.ShowToast(this, msgInfo);
			}
		}
	}
}
