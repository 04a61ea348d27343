/*
 * Composes and sends a notice with recipients, type, title, text and attached images. onCreate
 * loads the first LoginUser, shows the "发送" title button and builds the image grid and the type
 * popup. onResume fills default values. ConnectionModel requests reply through myHandler to
 * handleMessage, keyed by methodName. getnoticetype fills and toggles the type popup, upLoadImage
 * adds an image URL, newnotice saves the last type and resets the form, and getuserinfo fills the
 * default title. Recipients come back from ClassListActivity under request code 4 through
 * SchoolModel, and other request codes go to PictureTool.
 */
package cn.qy.xxt.create;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.qy.xxt.R;
import cn.qy.xxt.crop.PictureTool;
import cn.qy.xxt.homepage.ImageActivity;
import cn.qy.xxt.notify.PollingService;

import config.UserConfig;

import java.util.ArrayList;

import model.ConnectionModel;
import model.MomeryModel;

import net.tsz.afinal.annotation.view.ViewInject;

import tools.SaveData_withPreferences;

import view.NivagationActivity;
import view.myGridview;

import vo.LoginUser;
import vo.NoticeType;
import vo.NotifyforSent;
import vo.User;

public class CreatenotifyActivity extends NivagationActivity implements
		AdapterView.OnItemClickListener {
	private LoginUser loginUser;
	CreateNotifyContentModel contentModel;
	@ViewInject(id = R.id.crate_personnumber, click = "")
	TextView crate_personnumber;
	@ViewInject(id = R.id.crate_sendcontent_et, click = "")
	EditText crate_sendcontent_et;
	@ViewInject(id = R.id.crate_notfytype_txt, click = "")
	TextView crate_notfytype_txt;
	@ViewInject(id = R.id.crate_notifytheme, click = "")
	EditText crate_notifytheme;
	private myGridview gridView;
	private ArrayList<String> dataList;
	private CreateNotifyContentImageAdapter imageadapter;
	PopupWindow pop;
	ListView poplist;
	CreateNotifyTypeAdapter Typeadapter;
	private SaveData_withPreferences saveData_withPreferences;
	/**
	 * An empty value means no type has been chosen, and sentnotify will not send while it stays
	 * empty.
	 */
	String notifyTypeid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loginUser = MomeryModel.getinstance(this).getDb()
				.findAll(LoginUser.class).get(0);
		initTitleView();// title处理
		initView();
		initListener();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Redraws the shared image adapter every time the screen comes back to the front.
		imageadapter.notifyDataSetChanged();

		setvalue();
		

	}

	private void initView() {
		contentModel = CreateNotifyContentModel.getInstance(this);
		gridView = (myGridview) findViewById(R.id.myGridview1);
		imageadapter = CreateNotifyContentImageAdapter.getInstance(this);
		gridView.setAdapter(imageadapter);// 初始化gridview

		// The popup covers the whole window, so a tap on its background reaches todiss and closes
		// it.
		View popView = View.inflate(this, R.layout.createnotify_pop, null);
		popView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				todiss(arg0);

			}
		});
		UserConfig.p(this, popView.getHeight()+"");
		poplist = (ListView) popView.findViewById(R.id.poplist);
		pop = new PopupWindow(popView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, true);
		pop.setOutsideTouchable(true);
		pop.setBackgroundDrawable(new BitmapDrawable());
		Typeadapter = CreateNotifyTypeAdapter.getInstance(this);
		poplist.setAdapter(Typeadapter);
		// Rows in poplist come back to this activity's onItemClick, which tells them apart from
		// other lists by their parent view.
		poplist.setOnItemClickListener(this);
	}

	/**
	 * 撤销pop
	 * 
	 */
	public void todiss(View v) {
		if (pop != null) {
			if (pop.isShowing()) {
				pop.dismiss();
			}

		}
	}

	/**
	 * 赋值，到达显示
	 */
	public void setvalue() {
		// Fills the title only while it is empty, so text the user typed survives onResume. If no
		// User row matches the login uid, it requests user info, and the getuserinfo reply calls
		// this method again to retry.
		if (crate_notifytheme.getText().toString().length() == 0) {
			ArrayList<User> tempUsers = (ArrayList<User>) MomeryModel
					.getinstance(this).getDb()
					.findAllByWhere(User.class, "uid= '" + loginUser.getUid() + "'");
			if (tempUsers.size() != 0) {
				User user = tempUsers.get(0);
				crate_notifytheme.setText(user.getName()
						+ "发送的通知");
			} else {

				ConnectionModel.getInstance(this).getuserinfo(
						loginUser.getIdtype(), myHandler, loginUser, true, true);

			}
		}
		if (crate_notfytype_txt.getText().toString().length() == 0) {
			// The preferences helper is created here, and onResume always reaches this code before
			// a send can finish, so the newnotice branch can use it.
			saveData_withPreferences = new SaveData_withPreferences(this);
			String notfytype_txt=saveData_withPreferences.getData_String("lastnotifyname");
			String notfytype_id=saveData_withPreferences.getData_String("lastnotifyid");
			// Stored values "0" or "" count as no saved type.
			if (notfytype_txt!=null&&!notfytype_txt.equals("0")&&!notfytype_txt.equals("")) {
				crate_notfytype_txt.setText(notfytype_txt);
			}else{
				crate_notfytype_txt.setText("");
			}
			if (notfytype_id!=null&&!notfytype_id.equals("0")&&!notfytype_id.equals("")) {
				notifyTypeid=notfytype_id;
			}else{
				// When no type id is stored, the text is cleared as well, so a shown type name
				// never lacks an id.
				notifyTypeid="";
				crate_notfytype_txt.setText("");
			}
			
			
		}

	}

	public void getvalue() {

	}

	private void initTitleView() {
		setTitle("新建");
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText("发送");
	}

	@Override
	public void onClick(View view) {

		if (view.equals(rightButton)) {
			sentnotify(loginUser, myHandler);
		}
		// Other views, such as base-class title buttons, are still passed on to the parent
		// handler.
		super.onClick(view);
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.createnotify_layout);
	};

	private void refreshUI() {

	}

	/**
	 * 跳转到发送对象选择
	 * 
	 * @param v
	 */

	public void ToSendNotify(View v) {
		// 清空成员
		SchoolModel.getInstance(this).clean();
		// The old selection is cleared before the picker opens, so the result under request code 4
		// reflects only the new choice.
		crate_personnumber.setText("");
		Intent intent = new Intent();
		intent.putExtra("is_first", false);
		intent.setClass(this, ClassListActivity.class);

		startActivityForResult(intent, 4);
	}

	public void ToNotityType(View v) {
		// 隐藏输入法
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(crate_notifytheme.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(crate_sendcontent_et.getWindowToken(), 0);

		// The reply comes back as "getnoticetype", and handleMessage opens or closes the type
		// popup from there.
		ConnectionModel.getInstance(this).getnoticetype(loginUser, myHandler,
				contentModel.getList(), true, true);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		if (view.getParent() == poplist) {
			// The position indexes contentModel's list directly; this matches the popup rows
			// because handleMessage copies that same list into Typeadapter.
			crate_notfytype_txt.setText(contentModel.getList().get(position)
					.getName());
			notifyTypeid = contentModel.getList().get(position).getId();

			if (pop != null) {
				if (pop.isShowing()) {
					pop.dismiss();
				}

			}

		}

	}
	/**
	 * Resets the form and the shared selection state in the school adapters and models, so the
	 * next notice starts with nothing selected.
	 */
	public void clear(){
		crate_personnumber.setText("");
		crate_notfytype_txt.setText("");
		crate_notifytheme.setText("");
		crate_sendcontent_et.setText("");
		imageadapter.getList().clear();
		imageadapter.notifyDataSetChanged();
		notifyTypeid = "";
		
		crate_personnumber.setText("");
		SearchSchoolExpandAdapter.getInstance(this).getParentList().clear();
		SchoolExpandAdapter.getInstance(this).getParentList().clear();
		SchoolExpandAdapter.getInstance(this).getAllchildList().clear();
		NormalSchoolExpandAdapter.getInstance(this).getAllchildList().clear();
		NormalSchoolExpandAdapter.getInstance(this).getParentList().clear();
		MomeryModel.getinstance(this).getMap().clear();
		SchoolModel.getInstance(this).clean();
		SchoolFragment.lastcheckschoolstate = false;
	}
	@Override
	public void handleMessage(Message msg) {
		Bundle data = msg.getData();
		String status = data.getString("status");
		String methodName = data.getString("methodName");
		String msgData = data.getString("msg");
		if (methodName.equals("getnoticetype")) {
			if (status.equals("0")) {
				UserConfig.ShowToast(this, msgData);
			} else if (status.equals("1")) {
				// The adapter gets a fresh copy of the loaded types. The popup then toggles, so a
				// second tap on the type field while it is open closes it.
				Typeadapter.getDataList().clear();

				Typeadapter.getDataList().addAll(contentModel.getList());
				Typeadapter.notifyDataSetChanged();

				// 弹出或收起类型选择pop
				if (pop.isShowing()) {
					pop.dismiss();

				} else {
					pop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM,
							0, 0);
				}

				if (poplist == null) {

				}
			}

		}

		else if (methodName.equals("upLoadImage")) {

			if (status.equals("0")) {
				UserConfig.ShowToast(this, msgData);
			} else if (status.equals("1")) {

				// The uploaded URL is added to the grid's list, and sentnotify later embeds these
				// URLs as img tags.
				imageadapter.getList().add(data.getString("imageUrl"));
				imageadapter.notifyDataSetChanged();
			}

		}
		else if (methodName.equals("newnotice")) {
			if (status.equals("0")) {
				UserConfig.ShowToast(this, msgData);

			} else if (status.equals("1")) {
				
				//缓存发送通知的类型
				saveData_withPreferences.saveDatas_String("lastnotifyname", crate_notfytype_txt.getText().toString());
				// The type is saved before clear() empties the field and id. The following
				// setvalue then restores this type and the default title.
				saveData_withPreferences.saveDatas_String("lastnotifyid",notifyTypeid);
				//清空数据
				clear();
				setvalue();
				PollingService.delaytime = 1;
				UserConfig.ShowToast(this, "发送成功");
			}
		}

		else if (methodName.equals("getuserinfo")) {
			if (status.equals("0")) {
				UserConfig.ShowToast(this, msgData);

			} else if (status.equals("1")) {
				setvalue();

			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		UserConfig.p(this, resultCode + "--------------");
		UserConfig.p(this, requestCode + "--------------");
		// Results other than RESULT_OK are ignored for every request code, including photo and
		// crop results.
		if (resultCode == RESULT_OK) {
			if (requestCode == 4) {
				// getsentid is called on SchoolModel before the checked names are read.
				SchoolModel.getInstance(this).getsentid();
				if  (SchoolModel.getInstance(this).getChecknames().size() != 0) {
					ArrayList<String> checkname = (ArrayList<String>) SchoolModel
							.removeDuplicate(SchoolModel.getInstance(
									this).getChecknames());

					String names = "";

					// Joins the names with commas and no trailing separator; for example,
					// ["A","B"] gives "A,B".
					for (int k = 0; k < checkname.size(); k++) {

						UserConfig.p(this, "name: " + checkname.get(k));

						if (names.equals("")) {
							names = checkname.get(k);
						} else {
							names = names + "," + checkname.get(k);
						}
					}

					crate_personnumber.setText(names);
				}

			} else {

				// Request codes other than 4 go to PictureTool. Code 3 also uploads the crop.png
				// from the cache directory, and its "upLoadImage" reply adds the URL to the grid.
				PictureTool.getInstance(this).MakeResult(
						this, requestCode, data, myHandler,
						getClass().getName(), "free", "", "");
				// 裁剪完成后上传图片
				if (requestCode == 3) {
					ConnectionModel.getInstance(this).upLoadImage(
							getCacheDir() + "/crop.png", true, myHandler);

				}

				super.onActivityResult(requestCode, resultCode, data);
			}

		}
	}

	public void takePhotoOnClick(View v) {
		contentModel.closePop(this);
		PictureTool.takephoto(this);// 回调自身的onActivityResult
	}

	public void fromFileOnClick(View v) {
		contentModel.closePop(this);
		PictureTool.getFromFile(this);// 回调自身的onActivityResult
	}

	public void todismiss(View v) {
		contentModel.closePop(this);
	}

	@Override
	protected void onPause() {
		// 收缩pop
		contentModel.closePop(this);
		// Both popups are closed before the screen loses focus, so none stays attached while the
		// activity is paused.
		if (pop != null) {
			if (pop.isShowing()) {
				pop.dismiss();

			}

		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initListener() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// While fewer than MAX images are listed, the last cell opens the picker; otherwise
				// a tap opens the image at that position.
				if (imageadapter.getList().size() < CreateNotifyContentImageAdapter.MAX
						&& position == imageadapter.getCount() - 1) {
					contentModel
							.showLogoPop(
									CreatenotifyActivity.this,
									false);
				} else {
					Intent intent = new Intent();
					intent.setClass(CreatenotifyActivity.this,
							ImageActivity.class);

					// 传入这个文件的整个路劲
					intent.putExtra("uri", imageadapter.getList().get(position));

					intent.putExtra("failimage", "createnotify");
					UserConfig.p(this, "我的位置=====" + position);
					intent.putExtra("p", position);
					intent.putExtra("is_first", false);

					startActivity(intent);
				}
			}
		});

	}

	public void sentnotify(LoginUser user, Handler handler) {
		// Checks run in this order: recipients, type, title, content. The first missing one shows
		// a toast and stops the send.
		if (UserConfig.isEmpty(crate_personnumber.getText().toString())) {
			Toast.makeText(this, "请选择对象范围", Toast.LENGTH_SHORT).show();
		} else {
			if (UserConfig.isEmpty(notifyTypeid)) {
				Toast.makeText(this, "请选择通知类型", Toast.LENGTH_SHORT).show();
			} else {
				if (UserConfig.isEmpty(crate_notifytheme.getText().toString())) {
					Toast.makeText(this, "请填写通知主题", Toast.LENGTH_SHORT).show();
				} else {
					if (UserConfig.isEmpty(crate_sendcontent_et.getText()
							.toString())) {
						Toast.makeText(this, "请填写通知内容", Toast.LENGTH_SHORT).show();
					} else {
						NotifyforSent notice = new NotifyforSent();
						notice.setNoticetype(notifyTypeid);
						notice.setTitle(crate_notifytheme.getText().toString());

						String contentString = "";

						// Each image becomes an img tag followed by a line break, and the typed
						// text follows after a newline. For example, a URL u and the text "hi"
						// give <img src="u" alt="" /><br />, a newline, and then hi.
						for (int i = 0; i < imageadapter.getList().size(); i++) {
							contentString = contentString
									+ "<img src=\""
									+ imageadapter.getList().get(i)
									+ "\" alt=\"\" /><br />";
						}

						contentString = contentString + "\n"
								+ crate_sendcontent_et.getText().toString();

						notice.setContent(contentString);
						// The user and class ids are sent as the toString forms of the values that
						// SchoolModel returns.
						notice.setUserids(SchoolModel.getInstance(this)
								.getCheckUserids().toString());
						notice.setClassids(SchoolModel.getInstance(this)
								.getCheckClassids().toString());
						UserConfig.pl_entity_value(notice);
						// The reply comes back to handleMessage as "newnotice", which resets the
						// form on status "1".
						ConnectionModel.getInstance(this).newnotice(
								user.getIdtype(), handler, notice);
					}
				}
			}
		}
	}

}
