/*
 * Collects a comment for one message and submits it through ConnectionModel. When the server
 * accepts it, it packs the comment into an "updatepinglun" message and posts it to the handler
 * stored in MyYuandiModel, so that screen can append the comment without reloading. Then it
 * closes. The message id and list row come from the launching intent.
 */
package cn.qy.xxt.yuandi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import cn.qy.xxt.R;

import config.UserConfig;

import java.util.List;

import model.ConnectionModel;
import model.MomeryModel;

import net.tsz.afinal.annotation.view.ViewInject;

import view.NivagationActivity;

import vo.LoginUser;

public class CommentActivity extends NivagationActivity {

	@ViewInject(id = R.id.editText1, click = "")
	EditText editText1;

	private LoginUser loginUser;

	/**
	 * Both values come from the launching intent. The row index is kept as a string because it is
	 * put into a Bundle and parsed back to an int by the receiver.
	 */
	private String messageid, adapterpoisition;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		initTitleView();
		// Uses the first stored LoginUser; get(0) throws if the table is empty.
		List<LoginUser> query = MomeryModel.getinstance(this).getDb()
				.findAll(LoginUser.class);
		loginUser = query.get(0);

	}

	private void getDateFromIntent() {
		Intent intent = getIntent();
		messageid = intent.getStringExtra("messageid");
		// A missing extra defaults to 0, so row 0 would receive the comment.
		adapterpoisition = intent.getIntExtra("adapterpoisition", 0) + "";
		System.out.println("拿到： " + adapterpoisition);

	}

	public void sentcomment() {
		String content = editText1.getText().toString();
		// Only empty text is rejected; since there is no trim, whitespace-only text is still sent.
		if (content.length() != 0) {
			ConnectionModel.getInstance(this).addYuandiComment(
					loginUser.getIdtype(), myHandler, loginUser, true,
					true, messageid, content);
		}

	}

	private void initView() {

	}

	private void initTitleView() {
		setTitle("评论");
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText("确定");
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.write_comment);
		getDateFromIntent();
		initView();
	}

	@Override
	public void onClick(View v) {
		if (v == leftButton) {
			finish();
		} else if (v == rightButton) {

			sentcomment();

		}
	}

	private void refreshUI() {

	}

	@Override
	public void handleMessage(Message msg) {
		Bundle bundle = msg.getData();
		String status = bundle.getString("status");
		String methodName = bundle.getString("methodName");
		String result = bundle.getString("msg");

		if (methodName.equals("addYuandiComment")) {// 增加评论
			// Status "0" shows the server message; any status other than "0" or "1" is ignored and
			// the screen stays open.
			if (status.equals("0"))
				UserConfig.ShowToast(this, result);
			else if (status.equals("1")) {

				Message message = new Message();

				Bundle bundle2 = new Bundle();

				// The receiver dispatches on this methodName and parses adapterpoisition back into
				// a list index.
				bundle2.putString("methodName", "updatepinglun");

				bundle2.putString("messageid", messageid);
				bundle2.putString("name", "我");
				bundle2.putString("time", System.currentTimeMillis() + "");
				bundle2.putString("content", editText1.getText().toString());
				bundle2.putString("uid", loginUser.getId());
				bundle2.putString("adapterpoisition", adapterpoisition);

				message.setData(bundle2);
				Handler myyandihandler = MyYuandiModel.getInstance(this)
						.getMyYuandiHandler();
				// The handler is null when no screen has registered one; the comment is still
				// saved, and the activity finishes either way.
				if (myyandihandler != null)
					myyandihandler.sendMessage(message);
				finish();

			}
		}
	}

}
