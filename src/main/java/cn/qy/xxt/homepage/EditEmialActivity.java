/*
 * Lets the signed-in user submit a new email address. setContentView installs the layout and loads
 * the stored user. topost checks the address and sends a resetEmail request answered through
 * myHandler. handleMessage reads that reply bundle, shows the result and closes on success.
 */
package cn.qy.xxt.homepage;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import cn.qy.xxt.R;

import config.UserConfig;

import model.ConnectionModel;
import model.MomeryModel;

import net.tsz.afinal.annotation.view.ViewInject;

import view.NivagationActivity;

import vo.LoginUser;

public class EditEmialActivity extends NivagationActivity{
	
	 @ViewInject(id = R.id.editText2,click="")
	    EditText editText2;
	 
	 LoginUser loginUser;
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleView();
	}
	/**
	 * Takes the first stored LoginUser row as the current user. topost needs it, so this runs from
	 * setContentView before any click can happen.
	 */
	private void initView() {
		loginUser = MomeryModel.getinstance(this).getDb().findAll(LoginUser.class).get(0);
	}
	private void initTitleView() {

		setTitle("修改邮箱");

	}
	public void topost(View view){//提交
		String email = editText2.getText().toString();
		if (!UserConfig.checkEmail(email)) {
			UserConfig.ShowToast(this, "邮箱格式不正确");
		}else {
			ConnectionModel.getInstance(this).resetEmail(true, myHandler, loginUser, email);
		}
	}
	@Override
	public void setContentView() {
		setContentView(R.layout.editemail);
		initView();
	}
	private void refreshUI() {

	}

	@Override
	public void handleMessage(Message msg) {
		Bundle bundle = msg.getData();
		String status = bundle.getString("status");
		String methodName = bundle.getString("methodName");
		String m = bundle.getString("msg");

		// Only resetEmail replies are handled. Status "0" carries the server's text in msg, while
		// "1" means the change was accepted.
		if(methodName.equals("resetEmail"))
		{
			if(status.equals("0"))
			{
				UserConfig.ShowToast(this, m);
			}
			else if (status.equals("1")) 
			{
				UserConfig.ShowToast(this, "发送成功");
				finish();
			}
			
		}
	}
}
