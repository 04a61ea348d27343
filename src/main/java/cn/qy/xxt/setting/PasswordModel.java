/*
 * Process-wide validator for a password change pair, returning "success" or the message to show.
 */
package cn.qy.xxt.setting;

import android.content.Context;

import config.UserConfig;

public class PasswordModel {
	private static PasswordModel model;
	Context context;

	private PasswordModel(Context context) {
		this.context = context;
	}

	/**
	 * Later calls return the first instance and ignore their context argument.
	 */
	public static PasswordModel newInstance(Context context) {
		if (model == null) {
			model = new PasswordModel(context);
		}

		return model;
	}

	public String CheckPwd(String oldpwd, String newpwd) {
		String resultString = "success";
		boolean isnum = UserConfig.checkstring(newpwd);
		// Checks run in order and the first hit wins: old length outside 6–20, empty new password,
		// then checkstring failing or new length outside 6–20; a 5-character old password reports
		// the mismatch alone.
		if (oldpwd.length() < 6 || oldpwd.length() > 20 || oldpwd.length() == 0
				|| oldpwd.equals("")) {
			resultString = "原密码与账号不匹配";
		} else if (newpwd.length() == 0 || newpwd.equals("")) {
			resultString = "请输入密码";
		} else if (!isnum || newpwd.length() < 6 || newpwd.length() > 20) {
			resultString = "新密码6-20个字符";
		}
		return resultString;
	}
}
