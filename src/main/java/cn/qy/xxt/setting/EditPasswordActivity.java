/*
 * Password change screen: tosave checks the two entered passwords with PasswordModel, sends a
 * valid pair through ConnectionModel.getpasswdbyNet with this activity's handler, and
 * handleMessage turns the reply into a bottom popup built by showpwmsg. The ispopcandmiss flag is
 * shared state that stays true until a change succeeds. After that, popups are built without a
 * background drawable and the back key is ignored. The popup button then calls PersonDetailModel's
 * exit instead of just closing.
 */
package cn.qy.xxt.setting;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.qy.xxt.R;
import cn.qy.xxt.homepage.PersonDetailModel;

import model.ConnectionModel;
import model.MomeryModel;

import view.NivagationActivity;

import vo.LoginUser;

public class EditPasswordActivity extends NivagationActivity {

	private EditText oldpwd;
	private EditText newpwd;
	String oldpasswd;
	String newpasswd;
	private String uid;
	
	private LoginUser loginUser;
	Button alertclose;
	PasswordModel pModel;
	private boolean ispopcandmiss = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uid = getIntent().getStringExtra("uid");
		initview();
		pModel = PasswordModel.newInstance(this);
		// The first stored LoginUser is taken as the account whose password is changed; tosave
		// sends it along with the request.
		loginUser = MomeryModel.getinstance(this).getDb().findAll(LoginUser.class).get(0);
	}

	public void initview() {
		setTitle("修改密码");
		oldpwd=(EditText) findViewById(R.id.oldpwd);
		newpwd=(EditText) findViewById(R.id.newpwd);
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.setting_editpassword);
	}

	@Override
	public void handleMessage(Message msg) {
		Bundle data = msg.getData();
		String status = data.getString("status");
		String msgInfo = data.getString("msg");
		String name = data.getString("methodName");
		// Only replies tagged getpasswdbyNet are handled; known server messages are mapped to
		// popup texts, and anything else is shown as a toast.
		if (name.equals("getpasswdbyNet")) {
			if (msgInfo.equals("密码错误") || msgInfo.equals("原密码与账号不匹配")) {
				showpwmsg(this, oldpwd, "原密码与账号不匹配。");
			} else if (msgInfo.equals("新密码与原密码一致")) {
				showpwmsg(this, oldpwd, "新密码与原密码一致，无需修改。");
			} else if (msgInfo.equals("修改成功") && status.equals("1")) {
				// Cleared before showpwmsg runs so this popup is built without a background and
				// later back presses do nothing.
				ispopcandmiss = false;
				showpwmsg(this, oldpwd, "修改成功！请牢记新密码。");
			} else {
				Toast.makeText(this, msgInfo, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	public void tosave(View v){
		oldpasswd = oldpwd.getText().toString();
		newpasswd = newpwd.getText().toString();
		// CheckPwd returns "success" or a message to show; the keyboard is hidden afterwards in
		// both cases.
		String rlts=pModel.CheckPwd(oldpasswd, newpasswd);
		if(!rlts.equals("success")){
			showpwmsg(this, oldpwd, rlts);
		}else{
			ConnectionModel.getInstance(this).getpasswdbyNet(EditPasswordActivity.class.getName(), oldpasswd, newpasswd, myHandler, loginUser);
		}
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(newpwd.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(oldpwd.getWindowToken(), 0);
	}

	public void showpwmsg(Activity context, View v, final String text) {
		LayoutInflater inflater = context.getLayoutInflater();
		View popupWview = inflater.inflate(R.layout.alert, null);
		final PopupWindow pwalert = new PopupWindow(popupWview,
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);
		if (ispopcandmiss) {
			pwalert.setBackgroundDrawable(new BitmapDrawable());
		}
		pwalert.setAnimationStyle(R.style.popwin_anim_style);
		pwalert.showAtLocation(v, Gravity.BOTTOM, 0, 0);

		TextView msg = (TextView) popupWview.findViewById(R.id.msgtext);
		msg.setText(text);
		msg.setTextColor(Color.rgb(255, 255, 255));
		
		alertclose = (Button) popupWview.findViewById(R.id.alertbut);
		alertclose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(pwalert!=null){
					// Matches the exact text passed in the success branch of handleMessage, so
					// both strings must change together; on success the button exits instead of
					// dismissing.
					if(text.equals("修改成功！请牢记新密码。")){
						PersonDetailModel.getInstance(EditPasswordActivity.this).exit(EditPasswordActivity.this);
						return;
					}
					pwalert.dismiss();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		if (ispopcandmiss) {
			super.onBackPressed();
		}
	}

}
