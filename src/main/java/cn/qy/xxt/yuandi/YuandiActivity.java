/*
 * Shows a pull-to-refresh feed of yuandi posts with likes and comments, using YuandiModel for
 * paging state, ConnectionModel for network calls and a local database for cached rows. Network
 * replies reach handleMessage through myHandler; it branches on the bundle's methodName and edits
 * the adapter's list in place. A header refresh first requests user info, and that reply fills the
 * list header and then asks for the first page. A footer refresh asks for the next page from the
 * model's stamp id. For comments, the target post and row are kept in fields until the server
 * replies.
 */
package cn.qy.xxt.yuandi;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.qy.xxt.R;

import config.UserConfig;

import java.util.ArrayList;

import model.ConnectionModel;
import model.MomeryModel;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

import view.NivagationActivity;
import view.PullToRefreshView;

import vo.LoginUser;
import vo.User;
import vo.Yuandi;
import vo.YuandiComment;
import vo.YuandiThumb;

/**
 * Also acts as YuandiAdapter's ChecTypeDate callback and as an item click listener, but both of
 * those methods are empty.
 */
public class YuandiActivity extends NivagationActivity
		implements
			PullToRefreshView.OnHeaderRefreshListener,
			PullToRefreshView.OnFooterRefreshListener,YuandiAdapter.ChecTypeDate,AdapterView.OnItemClickListener{
	@ViewInject(id = R.id.titlelayout, click = "")
	LinearLayout titlelayout;
	private LinearLayout hasno_notifylinlayout;
	@ViewInject(id = R.id.yuandilist, click = "")
	ListView yuandilist;
	/**
	 * Id of the post being commented on. sentvcomment sets it, and the addYuandiComment reply and
	 * sendCommentsOnClick read it.
	 */
	private String messageid;
	private YuandiAdapter adapter;
	@ViewInject(id = R.id.yuandipullToRefreshView, click = "")
	private PullToRefreshView pullToRefreshView = null;
	private YuandiModel model;
	LoginUser loginUser;
	FinalBitmap fb;
	private View headview;
	private ImageView logo;
	private TextView person_name;
	private User user;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// initTitleView reads loginUser, so it depends on initView having already loaded it.
		initTitleView();
		// Footer paging starts enabled; the getYuandiList reply turns it off when
		// checkHaveNextPage reports no further page.
		pullToRefreshView.setNoFlashByFoot(false);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		pullToRefreshView.headerRefreshing();
	}

	private void getDateFromIntent() {
		Intent intent = getIntent();
	}

	private void initView() {
		model = YuandiModel.getInstance(this);
		// Takes the first stored LoginUser. If none is stored, get(0) throws
		// IndexOutOfBoundsException.
		loginUser = MomeryModel.getinstance(this).getDb()
				.findAll(LoginUser.class).get(0);
		fb = FinalBitmap.create(this);
		bitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.usericon);
		adapter = new YuandiAdapter(this, myHandler, loginUser);
		View headView=LinearLayout.inflate(this, R.layout.myyuandi_head, null);
		headView.findViewById(R.id.p_ray).setVisibility(View.GONE);
		yuandilist.addHeaderView(headView);
		logo=(ImageView) headView.findViewById(R.id.logo);
		person_name=(TextView)headView.findViewById(R.id.person_name);
		yuandilist.setAdapter(adapter);
		// The model posts its own messages to the same handler, so its results also pass through
		// handleMessage.
		model.setMyYuandiHandler(myHandler);
	}
	/**
	 * Adapter row of the post being commented on. It is set with messageid and used when the
	 * comment reply arrives.
	 */
	private int adapterpoisition;
	public void sentvcomment(View v) {
		// Climbs three parents from the clicked button to the row view whose tag is the
		// ViewHolder. Changing the row layout's nesting breaks this cast.
		YuandiAdapter.ViewHolder viewhold = (YuandiAdapter.ViewHolder) ((View) v.getParent().getParent().getParent())
				.getTag();
		messageid = viewhold.messageid;
		adapterpoisition=viewhold.position;
		model.showPop(this);
	}

	public void sentzan(View v) {
		YuandiAdapter.ViewHolder viewhold = (YuandiAdapter.ViewHolder) ((View) v.getParent().getParent().getParent())
				.getTag();
		// Sends "2" when the row is already liked and "1" otherwise. The reply's zan flag then
		// decides whether handleMessage adds or removes the thumb.
		if (viewhold.haszan) {
			ConnectionModel.getInstance(this).addYuandiZan(loginUser.getIdtype(),
					myHandler, loginUser, true, true,
					viewhold.messageid + "", "2");
		} else {
			ConnectionModel.getInstance(this).addYuandiZan(loginUser.getIdtype(),
					myHandler, loginUser, true, true,
					viewhold.messageid + "", "1");

		}
	}

	public void deleteMessage(View v) {
		// The delete button sits one level deeper than the like and comment buttons, so this
		// climbs four parents.
		YuandiAdapter.ViewHolder viewhold = (YuandiAdapter.ViewHolder) ((View) v.getParent().getParent().getParent()
				.getParent()).getTag();

		UserConfig.p(this, "187---------------" + viewhold);
		int position = viewhold.position;
		// The post id comes from the adapter list at the holder's position, not from
		// viewhold.messageid.
		ConnectionModel.getInstance(this).deletemessage(myHandler,
				adapter.getAdapterList().get(position).getId() + "", loginUser,
				true);
	}

	private void initTitleView() {
		setTitle("园地");
		// idtype is a String, so it is compared with "2". Only other types make the "my yuandi"
		// button visible.
		if (!loginUser.getIdtype().equals(2+"")) {
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setText("我的园地");
		}
	}

	public void setvalue() {

	}

	public void getvalue() {

	}

	@Override
	public void setContentView() {
		setContentView(R.layout.myyuandi_list);
		// initView must run here, after the layout is set, because it looks up views and fills
		// loginUser.
		getDateFromIntent();
		initView();
	}

	public void onClick(View v) {
		if (v == this.leftButton) {
			this.finish();
		} else if (v == rightButton) {
			Intent intent = new Intent();
			intent.setClass(this, MyYuandiActivity.class);
			intent.putExtra("is_first", false);
			this.startActivity(intent, getClass().getName());
		}
	}

	private void refreshUI() {

	}

	/**
	 * True for a header refresh, where the reply replaces the list. False for a footer refresh,
	 * where the reply is appended.
	 */
	private boolean isUp;
	@Override
	public void handleMessage(Message msg) {
		Bundle data = msg.getData();
		String status = data.getString("status");
		String methodName = data.getString("methodName");
		String msgg = data.getString("msg");
		if (methodName.equals("getYuandiList")) {
			String page = data.getString("page");
			String pagecount = data.getString("pagecount");

			// A missing or unparsable page falls back to 1, and a bad page count falls back to 0.
			int int_page = 1;
			try {
				int_page = Integer.parseInt(page);
			} catch (Exception e) {
			}
			int int_pagecount = 0;
			try {
				int_pagecount = Integer.parseInt(pagecount);
			} catch (Exception e) {
			}

			if (status.equals("0")) {
				UserConfig.ShowToast(this, msgg);

			} else if (status.equals("1")) {
				// For example, with 10 rows shown, a footer reply of 10 gives 20 rows, while a
				// header reply of 10 leaves exactly 10.
				if (isUp) {
					adapter.getAdapterList().clear();
				}
				adapter.getAdapterList().addAll(model.getModellist());

				adapter.notifyDataSetChanged();
				// 设置页码
				model.setPage(int_page);
				// 设置总页数

				model.setPagecount(int_pagecount);
				if (model.checkHaveNextPage()) {
					// 还有下一页
					pullToRefreshView.setNoFlashByFoot(false);
				} else {
					// 没有下一页了
					pullToRefreshView.setNoFlashByFoot(true);
				}
				if (adapter.getAdapterList().size()==0) {
					UserConfig.ShowToast(this, "没有消息");
				} else {
					pullToRefreshView.setVisibility(View.VISIBLE);

				}
			}
			// Both spinners are stopped for every status, so a failed load does not leave the view
			// stuck refreshing.
			pullToRefreshView.onHeaderRefreshComplete();
			pullToRefreshView.onFooterRefreshComplete();
		} else if (methodName.equals("addYuandiZan")) {
			if (status.equals("0")) {
				UserConfig.ShowToast(this, msgg);
			} else {
				if (status.equals("1")) {
					String yuandimessage_id = data.getString("yuandi_messageid");
					boolean zan = data.getBoolean("zan");
					for (int i = 0; i < adapter.getAdapterList().size(); i++) {
						Yuandi yuandi = adapter.getAdapterList().get(i);
						// The bundle carries ids as strings, so the numeric post id is turned into
						// a string before comparing.
						if ((yuandi.getId()+"").equals(yuandimessage_id)) {
							if (zan) {
								YuandiThumb yuandiThumb = new YuandiThumb();
								yuandiThumb.setUid(loginUser.getId());
								// user stays null until the getuserinfo reply finds a cached
								// profile, so "我" is the fallback name.
								if (user!=null) {
									yuandiThumb.setName(user.getName());
								}else {
									yuandiThumb.setName("我");
								}
								yuandi.getThumbList().add(yuandiThumb);
							} else {
								removeMyzan(yuandi);
							}
							break;
						}
					}
					adapter.notifyDataSetChanged();
				}
			}

		} else if (methodName.equals("deletemessage")) {
			if (status.equals("0")) {
				UserConfig.ShowToast(this, msgg);
			} else if (status.equals("1")) {
				String messageid = data.getString("messageid");
				// quotes are doubled so the id cannot break out of the literal
				String sql = "delete from vo_Yuandi where id= '" + String.valueOf(messageid).replace("'", "''")
						+ "'";
				MomeryModel.getinstance(this).getDb().findDbModelBySQL(sql);
				// After the local row is deleted, the feed reloads from the first page.
				pullToRefreshView.headerRefreshing();
			}

		} else if (methodName.equals("updatepinglun")) {
			System.out.println("收到");
			String messageid = data.getString("messageid");
			String name = data.getString("name");
			String time = data.getString("time");
			String content = data.getString("content");
			String uid = data.getString("uid");
			String adapterpoisition = data.getString("adapterpoisition");
			YuandiComment yuandiComment = new YuandiComment();
			yuandiComment.setName(name);
			yuandiComment.setTime(time);
			yuandiComment.setUid(uid);
			yuandiComment.setYuandiid(messageid);
			yuandiComment.setContent(content);
			// The position arrives as a string. A missing or non-numeric value makes parseInt
			// throw.
			int index=Integer.parseInt(adapterpoisition);
			adapter.getAdapterList().get(index).getCommentList().add(yuandiComment);
			adapter.notifyDataSetChanged();
		} 
		else if(methodName.equals("addYuandiComment")) {
			if (status.equals("0")) {
				UserConfig.ShowToast(this, msgg);
			} else {
				if (status.equals("1")) {
					YuandiComment yuandiComment = new YuandiComment();
					if (user!=null) {
						yuandiComment.setName(user.getName());
					}else {
						yuandiComment.setName("我");
					}
					yuandiComment.setTime(System.currentTimeMillis()+"");
					yuandiComment.setUid(loginUser.getId());
					yuandiComment.setYuandiid(messageid);
					// The text is read from the edit box when the reply arrives, so the box must
					// still hold the sent text at that point.
					yuandiComment.setContent(model.getComments_edit().getText().toString().trim());
				// Uses the row saved by sentvcomment, not a lookup by messageid.
				adapter.getAdapterList().get(adapterpoisition).getCommentList().add(yuandiComment);
					adapter.notifyDataSetChanged();
					model.closesoftKey();
				}
			}

		} else if (methodName.equals("updateYuandiActivityWhenUpdateZan")) {
			String isadd = data.getString("isadd");
			YuandiThumb yuandiThumb=new YuandiThumb();
			yuandiThumb.setId((data.getString("Id")));
			yuandiThumb.setYuandiid(data.getString("Yuandiid"));
			yuandiThumb.setUid(data.getString("Uid"));
			yuandiThumb.setName(data.getString("Name"));
			for (int i = 0; i < adapter.getAdapterList().size(); i++) {
				Yuandi yuandi = adapter.getAdapterList().get(i);
				if ((yuandi.getId()+"").equals(yuandiThumb.getYuandiid())) {
					// isadd is compared as the string "true". Any other value removes the thumbs
					// whose uid matches.
					if (isadd.equals("true")) {
						yuandi.getThumbList().add(yuandiThumb);
					}else {
						for (int j = 0; j < yuandi.getThumbList().size(); j++) {
							if (yuandiThumb.getUid().equals(yuandi.getThumbList().get(j).getUid())) {
								yuandi.getThumbList().remove(j);
							}
						}
						
					}
					
					break;
				}
			}
			adapter.notifyDataSetChanged();
		} else if (methodName.equals("updateYuandiActivityWhenUpdateComment")) {
			YuandiComment yuandiComment=new YuandiComment();
			yuandiComment.setYuandiid(data.getString("Yuandiid"));
			yuandiComment.setContent(data.getString("Content"));
			yuandiComment.setName(data.getString("Name"));
			yuandiComment.setUid(data.getString("Uid"));
			yuandiComment.setId(data.getString("Id"));
			System.out.println("cce测试园地id: "+yuandiComment.getYuandiid());
			for (int i = 0; i < adapter.getAdapterList().size(); i++) {
				Yuandi yuandi = adapter.getAdapterList().get(i);
				if ((yuandi.getId()+"").equals(yuandiComment.getYuandiid())) {
					yuandi.getCommentList().add(yuandiComment);
					break;
				}
			}
			adapter.notifyDataSetChanged();
		}else if (methodName.equals("getuserinfo")) {
			// Reads the cached profile for this uid and idtype from the local database, whatever
			// the reply status, so a stored name and picture can still be shown.
			ArrayList<User> users = (ArrayList<User>) MomeryModel
					.getinstance(this)
					.getDb()
					.findAllByWhere(
							User.class,
							"uid = '" + loginUser.getUid()
									+ "' and idtype= '" + loginUser.getIdtype()
									+ "'");
			if (users.size() != 0) {
				user=users.get(0);
				person_name.setText(user.getName());
				fb.display(logo, user.getPic(), bitmap,
						bitmap);
			}

			if (status.equals("0")) {
				UserConfig.ShowToast(this, msgg);
			} else {
				
			}
			// The first page ("0", "0") is always requested next, even when the user info call
			// failed.
			ConnectionModel.getInstance(this).getYuandiList(loginUser.getIdtype(),
					myHandler, loginUser, false, true, model.getModellist(),
					"0", "0");
		}

	}

	/**
	 * Removes only the first thumb whose uid equals the login user's id.
	 */
	private void removeMyzan(Yuandi yuandi) {
		for (int i = 0; i < yuandi.getThumbList().size(); i++) {
			YuandiThumb thumb = yuandi.getThumbList().get(i);
			if (thumb.getUid().equals(loginUser.getId())) {
				yuandi.getThumbList().remove(i);
				break;
			}
		}
	}

	protected void onResume() {
		super.onResume();
		// The flag is cleared before the refresh starts, so one new item triggers only one reload.
		if (MyYuandiModel.getInstance(this).isYuandiHasNew()) {
			MyYuandiModel.getInstance(this).setYuandiHasNew(false);
			pullToRefreshView.headerRefreshing();
		}
		if (model.isAdapterShouldNotify()) {
			adapter.notifyDataSetChanged();
		}
	}

	protected void onPause() {
		super.onPause();

	}

	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		isUp = false;
		// The model's stamp id serves as the cursor for the next page, and the reply is appended
		// because isUp is false.
		ConnectionModel.getInstance(this).getYuandiList(loginUser.getIdtype(),
				myHandler, loginUser, false, true, model.getModellist(), "0", model.getStampid()+"");

	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		isUp = true;
		// Resets the paging cursor. The list itself is requested only once the getuserinfo reply
		// arrives.
		model.setStampid(0);
		ConnectionModel.getInstance(this).getuserinfo(loginUser.getIdtype(), myHandler, loginUser, false, true);

	}

	@Override
	public void OnCheckNotifyType() {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	public void sendCommentsOnClick(View v) {
		String content=model.getComments_edit().getText().toString().trim();
		// Empty or whitespace-only input is dropped without a request, because the text is trimmed
		// first.
		if (!content.equals("")) {
			ConnectionModel.getInstance(this).addYuandiComment(loginUser.getIdtype(), myHandler, loginUser, true, true, messageid, content);
		}
	}
}
