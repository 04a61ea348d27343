/*
 * Lets the user pick schools and classes in a screen that shows one of three school fragments
 * (all, frequently used, search) in a single container. setContentView inflates the layout and
 * then initView, which adds the all-schools fragment. The radio tabs and search() then swap
 * fragments with replace. tosure returns RESULT_OK, which CreatenotifyActivity checks under
 * request code 4 before it reads the selection. handleMessage reads "status", "methodName" and
 * "msg" from a message Bundle and, for status "0", shows "msg" as a toast.
 */
package cn.qy.xxt.create;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import cn.qy.xxt.R;

import config.UserConfig;

import model.MomeryModel;

import net.tsz.afinal.annotation.view.ViewInject;

import view.NivagationActivity;

import vo.LoginUser;

/**
 * 选择学校和班级列表
 */
public class ClassListActivity extends NivagationActivity implements
		RadioGroup.OnCheckedChangeListener {

	private LoginUser loginUser;
	@ViewInject(id = R.id.editText1, click = "")
	public EditText editText1;

	public LoginUser getLoginUser() {
		return loginUser;
	}

	public void setLoginUser(LoginUser loginUser) {
		this.loginUser = loginUser;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the first stored LoginUser; an empty result makes get(0) throw, so a user must be
		// saved before this screen opens.
		loginUser = MomeryModel.getinstance(this).getDb()
				.findAll(LoginUser.class).get(0);

	}

	private void getDateFromIntent() {
		getIntent();
	}

	public void tosure(View v) {
		// CreatenotifyActivity builds its recipient names only when it gets RESULT_OK for request
		// code 4, so leaving by any other path keeps that field empty.
		setResult(RESULT_OK);

		finish();

	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		classlist_title = (RadioGroup) findViewById(R.id.classlist_title);
		classlist_title.setOnCheckedChangeListener(this);
		fragment1 = SchoolFragment.getInstance();// 所有的学校
		fragment2 = NormalSchoolFragment.getInstance();// 常用学校
		fragment3 = SeachSchoolFragment.getInstance();// 搜索学校
		// The field is reassigned for every switch because a committed FragmentTransaction cannot
		// be committed again.
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.add(R.id.fragment_container, fragment1);
		fragmentTransaction.commit();
		// 默认开始显示的是所有的学校页面
	}

	public void refreshlayout() {

	}

	private RadioGroup classlist_title;
	Fragment fragment1;
	Fragment fragment2;
	Fragment fragment3;
	ClassListModel model;
	FragmentTransaction fragmentTransaction;

	public void setvalue() {
	}

	public void getvalue() {
	}

	public void schoolOnClick(View v) {

	}

	@Override
	public void setContentView() {
		setContentView(R.layout.classlist_layout);
		getDateFromIntent();
		initView();
	};

	public void finish(View view) {
		finish();
	}

	/**
	 * 处理界面数据切换刷新
	 */
	private void refreshUI() {

	}

	@Override
	public void handleMessage(Message msg) {
		Bundle data = msg.getData();
		String status = data.getString("status");
		// 在讯息内要有这个标记的，直接以这个或是其中的一个值，来判断哪块功能的赋值
		String methodName = data.getString("methodName");
		String msgData = data.getString("msg");
		// Status "0" shows the server text as a toast and "1" triggers a UI refresh; any other
		// status is ignored.
		if (methodName.equals("methodName")) {
			if (status.equals("0")) {
				UserConfig.ShowToast(this, msgData);
			} else if (status.equals("1")) {
				refreshUI();

			}

		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// 做切换fragment的动作
		if (checkedId == R.id.title_all) {
			fragmentTransaction = getSupportFragmentManager().beginTransaction();
			// replace removes whatever fragment is in the container, so only one tab's fragment is
			// attached at a time.
			fragmentTransaction.replace(R.id.fragment_container, fragment1);

			fragmentTransaction.commit();
		} else if (checkedId == R.id.title_ofenused) {
			fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.fragment_container, fragment2);

			fragmentTransaction.commit();
		}
	}

	/**
	 * 模糊查找所有学校
	 */
	public void search(View v) {
		// Empty search text does nothing. fragment3 replaces another tab at once (replacing itself
		// would empty the container), so it is attached when search() runs.
		if (editText1.getText().length() == 0) {

		} else {
			if (!fragment3.isAdded()) {
				fragmentTransaction = getSupportFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.fragment_container, fragment3);
				fragmentTransaction.commit();
				// commit only schedules the swap; flushing it here makes it take effect before
				// search() is called on the fragment.
				getSupportFragmentManager().executePendingTransactions();
			}
			((SeachSchoolFragment) fragment3).search();
		}
	}
}
