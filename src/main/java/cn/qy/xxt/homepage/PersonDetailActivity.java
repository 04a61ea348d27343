/*
 * Shows and edits the signed-in user's profile. onCreate takes the first stored LoginUser and asks
 * ConnectionModel for the profile. Replies arrive in handleMessage, keyed by "methodName" and
 * "status"; a "1" reply to getuserinfo runs refreshUI, which loads the User and Children rows from
 * the local database into user and childrens and builds one row per child. Saving copies the
 * edited text into user and sends edituserinfo, whose success writes those same objects back to
 * the database. Photo actions set upload_type before the PersonDetailModel popup opens, so the
 * later upload reply knows which picture to replace.
 */
package cn.qy.xxt.homepage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.qy.xxt.R;
import cn.qy.xxt.crop.PictureTool;

import config.UserConfig;

import java.util.ArrayList;

import model.ConnectionModel;
import model.MomeryModel;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

import view.NivagationActivity;
import view.PullToRefreshView;

import vo.Children;
import vo.LoginUser;
import vo.User;

public class PersonDetailActivity extends NivagationActivity implements
		CompoundButton.OnCheckedChangeListener, PullToRefreshView.OnHeaderRefreshListener, View.OnClickListener {
	
	@ViewInject(id = R.id.usericon)
	ImageView usericon;
	@ViewInject(id = R.id.username)
	TextView username;
	@ViewInject(id = R.id.sex)
	TextView sex;
	@ViewInject(id = R.id.privatetext)
	TextView privatetext;
	@ViewInject(id = R.id.phone)
	TextView phone;
	@ViewInject(id = R.id.phonelayout)
	RelativeLayout phonelayout;
	@ViewInject(id = R.id.ismailseclet)
	CheckBox ismailseclet;
	@ViewInject(id = R.id.istelseclet)
	CheckBox istelseclet;
	@ViewInject(id = R.id.telephone)
	TextView telephone;
	@ViewInject(id = R.id.email)
	TextView email;
	@ViewInject(id = R.id.adress)
	TextView adress;
	@ViewInject(id = R.id.kidname)
	TextView kidname;
	@ViewInject(id = R.id.kidclass)
	TextView kidclass;
	@ViewInject(id = R.id.kidschool )
	TextView kidschool;
	@ViewInject(id = R.id.kidicon)
	ImageView kidicon;
	@ViewInject(id = R.id.kid_takelogo)
	ImageView kid_takelogo;
	@ViewInject(id = R.id.privatelayout)
	LinearLayout privatelayout;
	@ViewInject(id=R.id.mykid)
	TextView mykid;
	/**
	 * Loads pictures from URLs into image views; the default icon bitmap is passed as both the
	 * loading and the failure image.
	 */
	FinalBitmap finalBitmap;
	private LoginUser loginUser;
	/**
	 * Holds one icon view per child, in the same order as childrens, so one index picks both the
	 * child and its view.
	 */
	public ArrayList<ImageView> childIamgelist;
	private PersonDetailModel personDetailModel;
	Button  save_btn;
	@ViewInject(id = R.id.save_btn)
	PullToRefreshView main_pull_refresh_view;
	/**
	 * Holds "user" for the user's own picture, or "kid" followed by the child's position, such as
	 * "kid2". It is set before the photo popup opens and is read by toImage and by the upload
	 * reply. Only the one character after "kid" is parsed, so the position must be a single digit.
	 */
	String upload_type = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleView();
		// get(0) needs at least one stored LoginUser row; an empty table throws here.
		loginUser = MomeryModel.getinstance(this).getDb()
				.findAll(LoginUser.class).get(0);
		finalBitmap = FinalBitmap.create(this);
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.usericon);
		// The reply comes back to handleMessage with methodName "getuserinfo".
		ConnectionModel.getInstance(this).getuserinfo(loginUser.getIdtype(),
				myHandler, loginUser, true, false);
		finalBitmap = FinalBitmap.create(this);
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.usericon);
		childIamgelist = new ArrayList<ImageView>();
		
	}

	private void getDateFromIntent() {
		getIntent();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
	}

	/**
	 * Three kinds of source are handled. The left button closes any popup and leaves. The right
	 * button saves. Any other view is a child icon whose tag is that child's position.
	 */
	@Override
	public void onClick(View v) {
		if(leftButton == v){
			personDetailModel.closePop(PersonDetailActivity.this);
			finish();
		}else if(rightButton == v){
			// Nothing to save until refreshUI has set user.
			if (user == null)
				return;
			// user is updated from the text fields before validation, so the in-memory object
			// keeps the edits even when a check fails.
			getvalue();
			//判断手机号合法性
			if((loginUser.getIdtype().equals("2") || UserConfig.CheckPhone(phone.getText().toString(), PersonDetailActivity.this)) && UserConfig.CheckCom_adress(adress.getText().toString(), PersonDetailActivity.this))
				ConnectionModel.getInstance(PersonDetailActivity.this).edituserinfo(myHandler,
						loginUser, user, childrens);
		}else{
			// The tag was set with setTag(i) in refreshUI, so a tag of 2 gives upload_type "kid2".
			int childpoisition = (Integer)v.getTag();
			upload_type = "kid"+childpoisition;
			personDetailModel.showLogoPop(this);
		}
		
	}

	/**
	 * 初始化titleView
	 */
	private void initTitleView() {
		setTitle("个人资料");
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText("保存");
	}

	/*
	 * 展示数据
	 */
	public void setvalue(User user) {
		username.setText(user.getName());
		sex.setText(user.getSex());
		telephone.setText(user.getMoble());
		email.setText(user.getEmail());
		phone.setText(user.getPhone());
		adress.setText(user.getAddress());
		
		// Sex code "1" shows 男 and "2" shows 女; any other code also shows 男, so a later save
		// stores "1" for it.
		if (user.getSex().equals("1")) {
			sex.setText("男");
		} else if (user.getSex().equals("2")) {
			sex.setText("女");
		} else {
			sex.setText("男");
		}
		// Show flags map "1" to checked and "2" to unchecked; any other value leaves the box as it
		// was. When a box changes state, onCheckedChanged writes the same flag back into user.
		if (user.getEmailshow().equals("1")) {
			ismailseclet.setChecked(true);
		} else if (user.getEmailshow().equals("2")) {
			ismailseclet.setChecked(false);
		}
		if (user.getMobleshow().equals("1")) {
			istelseclet.setChecked(true);
		} else if (user.getMobleshow().equals("2")) {
			istelseclet.setChecked(false);
		}
		finalBitmap.display(usericon, user.getPic(), bitmap, bitmap);
	}

	/*
	 * 设置信息
	 */
	public void getvalue() {
		user.setPhone(phone.getText().toString());
		user.setAddress(adress.getText().toString());
		if (sex.getText().equals("男"))
			user.setSex("1");
		else if (sex.getText().equals("女"))
			user.setSex("2");
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.persondetail_layout);
		getDateFromIntent();
		// 初始化view
		initView();
		personDetailModel = PersonDetailModel.getInstance(this);
		// The container for the per-child rows is looked up by hand rather than injected.
		kid_linLayout = (LinearLayout) findViewById(R.id.kid_linlayout);
		ismailseclet.setOnCheckedChangeListener(this);
		istelseclet.setOnCheckedChangeListener(this);
		
		main_pull_refresh_view = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		main_pull_refresh_view.setNoFlashByFoot(true);
		// Pulling the header calls onHeaderRefresh, which fetches the profile again.
		main_pull_refresh_view.setOnHeaderRefreshListener(this);
		
	}
	/**
	 * Stays null until the first successful refreshUI; the save button, onCheckedChanged, toImage
	 * and the upload reply all check for this.
	 */
	private User user;
	/**
	 * Holds the children whose parentid is the logged-in uid. Its indexes match childIamgelist and
	 * the icon tags.
	 */
	private ArrayList<Children> childrens;
	LinearLayout kid_linLayout;
	@SuppressLint("NewApi")
	private void refreshUI() {
		// get(0) needs a stored user row whose uid and idtype match the login; the query string is
		// built by concatenating those two values.
		user = MomeryModel.getinstance(this).getDb()
				.findAllByWhere(User.class,
						"uid = '" + loginUser.getUid() + "' and idtype= '" + loginUser.getIdtype()  + "'").get(0);
		// The old rows and icon list are cleared so that a repeated refresh does not duplicate the
		// children and indexes start again at 0.
		kid_linLayout.removeAllViews();
		childIamgelist.clear();
		childrens = (ArrayList<Children>) MomeryModel.getinstance(this)
				.getDb()
				.findAllByWhere(Children.class,
						"parentid = '" + loginUser.getUid() + "'");

		// idtype "2" builds a row per child and hides the privacy and phone sections; "3" hides
		// the children section and shows the phone row. Any other idtype changes no visibility.
		if (loginUser.getIdtype().equals("2")) {

			if (childrens == null || childrens.size() == 0) {
				mykid.setVisibility(View.GONE);
				kid_linLayout.setVisibility(View.GONE);
			} else {
				for (int i = 0; i < childrens.size(); i++) {
					Children children = childrens.get(i);
					View view = LinearLayout.inflate(this,
							R.layout.kid_layout, null);
					ImageView kidicon = (ImageView) view
							.findViewById(R.id.kidicon);
					childIamgelist.add(kidicon);
					kidicon.setOnClickListener(this);
					TextView kidname = (TextView) view
							.findViewById(R.id.kidname);
					TextView kidclass = (TextView) view
							.findViewById(R.id.kidclass);
					TextView kidschool = (TextView) view
							.findViewById(R.id.kidschool);
					View kid_line = view.findViewById(R.id.kid_line);
					// Only the first child row hides its separator line.
					if(i==0){
						kid_line.setVisibility(View.GONE);
					}else{
						kid_line.setVisibility(View.VISIBLE);
					}
					finalBitmap.display(kidicon, children.getChildpic());
					kidicon.setTag(i);
					// Empty names and the literal text "null" for class or school are skipped,
					// which leaves the layout's default text in place.
					if (!children.getChildname().isEmpty())
						kidname.setText(children.getChildname());
					if (!children.getClassname().isEmpty()
							&& !children.getClassname().equals("null"))
						kidclass.setText(children.getClassname());
					if (!children.getSchool().isEmpty()
							&& !children.getSchool().equals("null"))
						kidschool.setText(children.getSchool());
					kid_linLayout.addView(view);
				}
			}
			privatetext.setVisibility(View.GONE);
			privatelayout.setVisibility(View.GONE);
			phonelayout.setVisibility(View.GONE);
		} else if (loginUser.getIdtype().equals("3")) {
			mykid.setVisibility(View.GONE);
			kid_linLayout.setVisibility(View.GONE);
			phonelayout.setVisibility(View.VISIBLE);
		}

		setvalue(user);

	}

	public void toeitphone(View view) {
		Intent intent = new Intent();
		intent.setClass(this, EditPhoneActivity.class);
		intent.putExtra("is_first", false);
		// Request code 4 is the one that onActivityResult answers with a refresh.
		startActivityForResult(intent, 4);

	}

	public void toeitemail(View view) {
		Intent intent = new Intent();
		intent.setClass(this, EditEmialActivity.class);
		intent.putExtra("is_first", false);
		startActivity(intent, this.getClass().getName());

	}

	/**
	 * Both edit fields give up the keyboard so that it does not cover the bottom popup.
	 */
	public void toedit_logo(View view) {

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.hideSoftInputFromWindow(phone.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(adress.getWindowToken(), 0);    // 隐藏软键盘 
		
		upload_type  = "user";
		personDetailModel.showLogoPop(this);
	}

	public void toedit_sex(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.hideSoftInputFromWindow(phone.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(adress.getWindowToken(), 0);    // 隐藏软键盘 
		
		personDetailModel.showsexPop(this);

	}

	/**
	 * 注销
	 * 
	 * @param view
	 */
	public void toexit_pop(View view) {
		
		personDetailModel.showexitPop(this);
	}

	/**
	 * select sex
	 * 
	 * @param view
	 */
	public void ChooseSex(View view) {

		switch (view.getId()) {
		case R.id.sex_boy:
			sex.setText("男");
			personDetailModel.closePop(this);
			break;
		case R.id.sex_girl:
			sex.setText("女");
			personDetailModel.closePop(this);
			break;
		}
	}

	/**
	 * 注销
	 * 
	 * @param view
	 */
	public void toexit(View view) {
		PersonDetailModel.getInstance(this).exit(this);
		personDetailModel.closePop(this);
	}
	
	/**
	 * 注销pop消失
	 * 
	 * @param view
	 */
	public void todismiss(View view){
		personDetailModel.closePop(this);
	}
	
	/**
	 * 拍摄
	 * @param view
	 */
	public void takePhotoOnClick(View view){
		PictureTool.takephoto(this);
		personDetailModel.closePop(this);
	}
	/**
	 * 从文件获取
	 * @param view
	 */
	public void fromFileOnClick(View view){
		PictureTool.getFromFile(this);
		personDetailModel.closePop(this);
	}

	public void toImage(View v){
		Intent intent = new Intent();
		intent.setClass(this, ImageActivity.class);
		// Before the profile has loaded, an empty uri is sent for the user's picture. "kid1" sends
		// the picture of childrens.get(1). Any other upload_type sends no uri at all.
		if(upload_type.equals("user")){
			// Before the profile has come, the default picture.
			intent.putExtra("uri", user == null ? "" : user.getPic());
		}else{
			if(upload_type.substring(0,3).equals("kid")){
			int i = Integer.parseInt(upload_type.substring(3,4));  
			intent.putExtra("uri", childrens.get(i).getChildpic());
			}
		}
		intent.putExtra("failimage", "user");
		startActivity(intent);
		personDetailModel.closePop(this);
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		UserConfig.p(this, resultCode+"--------------");
		UserConfig.p(this, requestCode+"--------------");
		// Results other than RESULT_OK are ignored. Code 4 comes back from the phone editor and
		// restarts the header refresh. Every other code goes to PictureTool; code 3 also uploads
		// the cropped file from the cache directory, and the upload reply arrives as
		// "upLoadImage".
		if(resultCode == RESULT_OK){					
			if(requestCode == 4){
				UserConfig.p(this, "修改成功");
				main_pull_refresh_view.headerRefreshing();
				}else{
				PictureTool.getInstance(this).MakeResult(this, requestCode, data, myHandler,this.getClass().getName(), "userhead", "", "");
				if(requestCode == 3)
				ConnectionModel.getInstance(this).upLoadImage(getCacheDir()+"/crop.png", true, myHandler);
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
		
	}

	@Override
	public void handleMessage(Message msg) {
		// Each reply carries methodName, a status of "0" for failure with its text in "msg", or
		// "1" for success.
		Bundle bundle = msg.getData();
		String state = bundle.getString("status");
		String methodName = bundle.getString("methodName");
		String error = bundle.getString("msg");
		if (methodName.equals("getuserinfo")) {
			if (state.equals("0")) {
				UserConfig.ShowToast(this, error);
				
			} else if (state.equals("1")) {
				refreshUI();
				
			}
			// The refresh header is completed whatever the status, so the spinner stops even after
			// a failure.
			main_pull_refresh_view.onHeaderRefreshComplete();
		} else if (methodName.equals("edituserinfo")) {
			if (state.equals("0")) {
				UserConfig.ShowToast(this, error);
			} else if (state.equals("1")) {
				// Each child is written back along with the user, which also stores child pictures
				// changed by earlier uploads.
				for (int i = 0; i < childrens.size(); i++) {
					MomeryModel.getinstance(this).getDb()
							.update(childrens.get(i));
				}
				MomeryModel.getinstance(this).getDb().update(user);
				Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT)
						.show();
				
				
			}
		} else if(methodName.equals("upLoadImage")){
			if (state.equals("0")) {
				UserConfig.ShowToast(this, error);
			} else if(state.equals("1")){
				System.out.println("upload_type: "+upload_type);
				String upLoadImage = bundle.getString("imageUrl");
				// The new URL is shown at once and kept in memory; it reaches the local database
				// only after the next successful save. For "kid2" it goes to childrens.get(2) and
				// to the third icon view.
				if (upload_type.equals("user")) {
					finalBitmap.display(usericon, upLoadImage);
					if (user != null)
						user.setPic(upLoadImage);
					UserConfig.ShowToast(this, "上传成功");
				} else {
					if (upload_type.substring(0, 3).equals("kid")) {
						int i = Integer.parseInt(upload_type.substring(3, 4));
						childrens.get(i).setChildpic(upLoadImage);
						finalBitmap.display(childIamgelist.get(i), upLoadImage);
						UserConfig.ShowToast(this, "上传成功");
					}
				}
			} 
			
		}
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Before refreshUI has set user, setvalue sets the boxes again when the profile comes.
		if (user == null)
			return;
		// This reverses the mapping in setvalue: checked stores "1" and unchecked stores "2".
		if(buttonView.equals(ismailseclet)){
			if(isChecked){
				user.setEmailshow("1");
			}else 
				user.setEmailshow("2");
			
		}else if(buttonView.equals(istelseclet)){
			if(isChecked){
				user.setMobleshow("1");
			}else user.setMobleshow("2");
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// This request uses the opposite boolean flags from the one in onCreate; its reply also
		// ends in handleMessage, which completes the refresh.
		ConnectionModel.getInstance(this).getuserinfo(loginUser.getIdtype(),
				myHandler, loginUser, false, true);
	}
	 @Override
    protected void onDestroy() {
		// The popups belong to a singleton that outlives this activity, so they are dismissed
		// here, and the singleton that holds them is let go.
		personDetailModel.closePop(this);
		PersonDetailModel.instance = null;
        super.onDestroy();
    }
}
