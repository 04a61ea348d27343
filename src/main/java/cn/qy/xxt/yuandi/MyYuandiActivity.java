/*
 * Shows the user's own posts in a pull-to-refresh list with a profile header, and handles liking,
 * commenting and deleting. Every request goes through ConnectionModel with myHandler, and
 * handleMessage routes each reply by its methodName. A header refresh first asks for user info,
 * and that reply then requests the first page of posts. A footer refresh requests the next page
 * using the model's stamp id. The activity registers its handler with MyYuandiModel so
 * CommentActivity can push new comments here. It also forwards like and comment changes to the
 * handler stored for YuandiActivity in gethandlerMap, so both screens show the same data.
 */
package cn.qy.xxt.yuandi;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.qy.xxt.MainActivity;
import cn.qy.xxt.R;

import config.UserConfig;

import java.util.ArrayList;
import java.util.List;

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

public class MyYuandiActivity extends NivagationActivity implements
		AdapterView.OnItemClickListener,
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener,
		AdapterView.OnItemLongClickListener {

	@ViewInject(id = R.id.titlelayout, click = "")
	LinearLayout titlelayout;
	@ViewInject(id = R.id.yuandilist, click = "")
	ListView yuandilist;
	LoginUser loginUser;

	@ViewInject(id = R.id.yuandipullToRefreshView, click = "")
	private PullToRefreshView pullToRefreshView = null;
	private MyYuandiModel model;
	private MyYuandiAdapter myYuandiAdapter;
	/**
	 * Set to true by a header refresh, so the next list reply replaces the rows; set to false by a
	 * footer refresh, so the reply appends.
	 */
	private boolean isUp;
	private View headview;
	private ImageView logo;
	private TextView person_name;
	private LinearLayout hasno_notifylinlayout;

	/**
	 * Set by sentvcomment from the tapped row and read when the addYuandiComment reply arrives, so
	 * a reply is attached to the row tapped most recently.
	 */
	private String messageid;
	/**
	 * Stays null until getuserinfo finds a local row; until then likes and comments use the
	 * fallback display name.
	 */
	private User user;
	private int adapterpoisition;
	FinalBitmap finalBitmap;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		initTitleView();
		// Enables footer loading, registers both refresh callbacks, then starts a header refresh
		// for the first load.
		pullToRefreshView.setNoFlashByFoot(false);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		pullToRefreshView.headerRefreshing();

	}

	private void getDateFromIntent() {
		getIntent();
	}

	private void initView() {
		model = MyYuandiModel.getInstance(this);
		List<LoginUser> query = MomeryModel.getinstance(this).getDb()
				.findAll(LoginUser.class);
		// get(0) throws if no LoginUser is stored.
		loginUser = query.get(0);

		finalBitmap = FinalBitmap.create(this);
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.usericon);

		myYuandiAdapter = new MyYuandiAdapter(this, myHandler, loginUser);
		View headView = LinearLayout.inflate(this, R.layout.myyuandi_head, null);
		// The header is added before setAdapter, which ListView requires on older Android
		// versions.
		yuandilist.addHeaderView(headView);
		logo = (ImageView) headView.findViewById(R.id.logo);
		person_name = (TextView) headView.findViewById(R.id.person_name);
		yuandilist.setAdapter(myYuandiAdapter);
		// Registers this screen's handler so the "updatepinglun" message from CommentActivity
		// arrives in handleMessage.
		model.setMyYuandiHandler(myHandler);
	}

	private void initTitleView() {
		setTitle("我的园地");
		leftButton.setVisibility(View.VISIBLE);
	}

	public void setvalue() {

	}

	public void getvalue() {

	}

	@Override
	public void setContentView() {
		setContentView(R.layout.myyuandi_list);
		getDateFromIntent();
		initView();
	}

	@Override
	public void onClick(View v) {
		if (v == leftButton) {
			finish();
		}

	}

	public void sentvcomment(View v) {

		// Climbs three parents from the clicked control to the row view whose tag is the
		// ViewHolder; any change to the row layout's nesting breaks this cast.
		MyYuandiAdapter.ViewHolder viewHolder = (MyYuandiAdapter.ViewHolder) ((View) v
				.getParent().getParent().getParent()).getTag();
		messageid = viewHolder.messageid;

		adapterpoisition = viewHolder.position;

		model.showPop(this);

	}

	public void sentzan(View v) {

		MyYuandiAdapter.ViewHolder viewHolder = (MyYuandiAdapter.ViewHolder) ((View) v
				.getParent().getParent().getParent()).getTag();

		// 已赞则取消赞
		if (viewHolder.haszan) {
			ConnectionModel.getInstance(this).addYuandiZan(
					loginUser.getIdtype(), myHandler, loginUser, true, true,
					viewHolder.messageid + "", "2");
		} else {// 赞
			ConnectionModel.getInstance(this).addYuandiZan(
					loginUser.getIdtype(), myHandler, loginUser, true, true,
					viewHolder.messageid + "", "1");
		}
	}

	public void deleteMessage(View v) {
		// Climbs four parents rather than three because the delete control is nested one level
		// deeper.
		MyYuandiAdapter.ViewHolder viewHolder = (MyYuandiAdapter.ViewHolder) ((View) v
				.getParent().getParent().getParent().getParent()).getTag();

		UserConfig.p(this, "187---------------" + viewHolder);
		int position = viewHolder.position;
		// The server id is read from the adapter list at the holder's position.
		ConnectionModel.getInstance(this).deletemessage(
				myHandler,
				(myYuandiAdapter.getAdapterList().get(position).getId() + ""),
				loginUser, true);
	}

	private void refreshUI() {

	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		Bundle bundle = msg.getData();
		String status = bundle.getString("status");
		String methodName = bundle.getString("methodName");
		String result = bundle.getString("msg");

		if (methodName.equals("getYuandiList")) {// 获取园地列表

			String tempPage = bundle.getString("page");
			String tempPageCount = bundle.getString("pagecount");

			// If the bundle values are missing or not numeric, page stays 1 and pageCount stays 0.
			int page = 1;
			try {
				page = Integer.parseInt(tempPage);
			} catch (Exception e) {
			}
			int pageCount = 0;
			try {
				pageCount = Integer.parseInt(tempPageCount);

			} catch (Exception e) {
			}
			if (status.equals("0")) {
				UserConfig.ShowToast(this, result);
			} else if (status.equals("1")) {

				if (isUp) {
					myYuandiAdapter.getAdapterList().clear();
				}

				myYuandiAdapter.getAdapterList().addAll(model.getModellist());
				myYuandiAdapter.notifyDataSetChanged();

				model.setPage(page);
				model.setPagecount(pageCount);

				// When there is no next page, footer loading is switched off.
				if (model.checkHaveNextPage()) {
					pullToRefreshView.setNoFlashByFoot(false);
				} else {
					pullToRefreshView.setNoFlashByFoot(true);
				}

				if (myYuandiAdapter.getAdapterList().size() == 0) {
					UserConfig.ShowToast(this, "没有消息");
				} else {
					pullToRefreshView.setVisibility(View.VISIBLE);

				}
			}

			// Both spinners are stopped whatever the status, so a failed load does not leave them
			// running.
			pullToRefreshView.onHeaderRefreshComplete();
			pullToRefreshView.onFooterRefreshComplete();

		} else if (methodName.equals("addYuandiZan")) {// 点赞

			if (status.equals("0")) {// 0失败1成功
				UserConfig.ShowToast(this, result);

			} else if (status.equals("1")) {

				String yuandimessage_id = bundle.getString("yuandi_messageid");
				boolean zan = bundle.getBoolean("zan");

				for (int i = 0; i < myYuandiAdapter.getAdapterList().size(); i++) {

					Yuandi yuandi = myYuandiAdapter.getAdapterList().get(i);
					// Ids are compared as strings; the loop stops at the first matching post.
					if ((yuandi.getId() + "").equals(yuandimessage_id)) {

						if (zan) {

							YuandiThumb yuandiThumb = new YuandiThumb();
							yuandiThumb.setUid(loginUser.getId());
							yuandiThumb.setYuandiid(yuandimessage_id);

							if (user != null) {
								yuandiThumb.setName(user.getName());
							} else {
								yuandiThumb.setName("我");
							}

							yuandi.getThumbList().add(yuandiThumb);

							// Mirrors the change to YuandiActivity so its copy of the post stays
							// in step.
							updateYuandiActivityWhenUpdateZan(yuandiThumb, true);

						} else {
							removeMyzan(yuandi);

							YuandiThumb yt = new YuandiThumb();
							yt.setUid(loginUser.getId());
							yt.setYuandiid(yuandimessage_id);
							updateYuandiActivityWhenUpdateZan(yt, false);

						}

						break;
					}
				}

				myYuandiAdapter.notifyDataSetChanged();

			}

		} else if (methodName.equals("deletemessage")) {

			if (status.equals("0")) {// 0失败1成功
				UserConfig.ShowToast(this, result);

			} else if (status.equals("1")) {

				String messageid = bundle.getString("messageid");

				// Doubling single quotes keeps the id inside the SQL literal; for example, a'b
				// becomes 'a''b'. The cached row is removed and a header refresh reloads the list.
				String sql = "delete from vo_Yuandi where id= '"
						+ String.valueOf(messageid).replace("'", "''") + "'";

				MomeryModel.getinstance(this).getDb().findDbModelBySQL(sql);

				pullToRefreshView.headerRefreshing();

			}

		} else if (methodName.equals("updatepinglun")) {
			System.out.println("收到");
			String Myyuandimessageid = bundle.getString("messageid");

			String Myname = bundle.getString("name");

			String Mytime = bundle.getString("time");

			String content = bundle.getString("content");

			String uid = bundle.getString("uid");
			String MyAdapterpoisition = bundle.getString("adapterpoisition");

			YuandiComment yuandiComment = new YuandiComment();
			yuandiComment.setName(Myname);
			yuandiComment.setTime(Mytime);
			yuandiComment.setUid(uid);
			yuandiComment.setYuandiid(Myyuandimessageid);

			yuandiComment.setContent(content);

			// parseInt throws if adapterpoisition is missing; index must be within the current
			// list size.
			int index = Integer.parseInt(MyAdapterpoisition);
			myYuandiAdapter.getAdapterList().get(index).getCommentList()
					.add(yuandiComment);

			myYuandiAdapter.notifyDataSetChanged();

		} else if (methodName.equals("addYuandiComment")) {

			if (status.equals("0")) {// 0失败1成功
				UserConfig.ShowToast(this, result);

			} else if (status.equals("1")) {

				YuandiComment yuandiComment = new YuandiComment();

				if (user != null) {
					yuandiComment.setName(user.getName());
				} else {
					yuandiComment.setName("我");

				}

				yuandiComment.setTime(System.currentTimeMillis() + "");
				yuandiComment.setUid(loginUser.getId());
				yuandiComment.setYuandiid(messageid);

				// The text is read from the popup edit box again when the reply arrives, not when
				// it was sent.
				yuandiComment.setContent(model.getComments_edit().getText()
						.toString().trim());

				// Uses the row saved by the last sentvcomment call; if the list was reloaded in
				// between, this may point at a different post.
				myYuandiAdapter.getAdapterList().get(adapterpoisition)
						.getCommentList().add(yuandiComment);

				updateYuandiActivityWhenUpdateComment(yuandiComment);

				myYuandiAdapter.notifyDataSetChanged();

				model.closesoftKey();

			}
		} else if (methodName.equals("getuserinfo")) {

			// Looks up the cached profile by uid and idtype, doubling quotes as in the delete
			// query.
			ArrayList<User> query = (ArrayList<User>) MomeryModel
					.getinstance(this)
					.getDb()
					.findAllByWhere(User.class,
							"uid = '"
									+ String.valueOf(loginUser.getUid()).replace("'", "''")
									+ "' and idtype= '"
									+ String.valueOf(loginUser.getIdtype()).replace("'", "''")
									+ "'");

			if (query.size() != 0) {
				user = query.get(0);
				person_name.setText(user.getName());

				finalBitmap.display(logo, user.getPic(), bitmap, bitmap);

			}

			if (status.equals("0")) {
				UserConfig.ShowToast(this, result);
			} else if (status.equals("1")) {

			}

			// The list is requested whatever the user-info status. "0" goes where a footer refresh
			// passes the stamp id, which matches the reset in onHeaderRefresh.
			ConnectionModel.getInstance(this).getYuandiList(
					loginUser.getIdtype(), myHandler, loginUser, false, true,
					model.getModellist(), "1", "0");

		}
	}

	/**
	 * Removes only the first like by the current user.
	 */
	private void removeMyzan(Yuandi yuandi) {

		for (int i = 0; i < yuandi.getThumbList().size(); i++) {

			YuandiThumb yuandiThumb = yuandi.getThumbList().get(i);

			if (yuandiThumb.getUid().equals(loginUser.getId())) {
				yuandi.getThumbList().remove(i);
				break;
			}

		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// The flag is set after a new post. The screen reloads once and then clears the flag so
		// later resumes do not reload again.
		if (SendYuandiModel.getInstance(this).isMyYuandiHasNew()) {// 如果发布成功而且在我的园地界面

			model.setYuandiHasNew(true);// 标记我的园地页面显示更新，在显示是显示
			pullToRefreshView.headerRefreshing();
			SendYuandiModel.getInstance(this).setMyYuandiHasNew(false);

		}

		if (model.isAdapterShouldNotify()) {
			myYuandiAdapter.notifyDataSetChanged();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void updateYuandiActivityWhenUpdateZan(YuandiThumb yuandiThumb,
			boolean isadd) {

		Message message = new Message();

		Bundle data = new Bundle();

		data.putString("methodName", "updateYuandiActivityWhenUpdateZan");
		// The flag travels as the string "true" or "false", not as a boolean.
		data.putString("isadd", isadd + "");
		data.putString("Yuandiid", yuandiThumb.getYuandiid());

		data.putString("Id", yuandiThumb.getId());

		data.putString("Uid", yuandiThumb.getUid());

		data.putString("Name", yuandiThumb.getName());

		message.setData(data);

		// The handler is looked up by YuandiActivity's class name; if none is registered, the
		// update is dropped.
		Handler myyandiHandler = gethandlerMap
				.get(YuandiActivity.class.getName());

		if (myyandiHandler != null)
			myyandiHandler.sendMessage(message);

	}

	public void updateYuandiActivityWhenUpdateComment(
			YuandiComment yuandiComment) {

		Message message = new Message();

		Bundle data = new Bundle();

		data.putString("methodName", "updateYuandiActivityWhenUpdateComment");

		data.putString("Yuandiid", yuandiComment.getYuandiid());

		data.putString("Id", yuandiComment.getId());

		data.putString("Name", yuandiComment.getName());

		data.putString("Uid", yuandiComment.getUid());
		data.putString("Content", yuandiComment.getContent());

		message.setData(data);

		Handler myyandiHandler = gethandlerMap
				.get(YuandiActivity.class.getName());

		if (myyandiHandler != null)
			myyandiHandler.sendMessage(message);

	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		isUp = false;
		ConnectionModel.getInstance(MyYuandiActivity.this).getYuandiList(
				loginUser.getIdtype(), myHandler, loginUser, false, true,
				model.getModellist(), "1", model.getStampid() + "");

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		isUp = true;

		// Resets paging before a reload; the list request itself is sent only after the user-info
		// reply.
		model.setStampid(0);
		ConnectionModel.getInstance(MyYuandiActivity.this).getuserinfo(
				loginUser.getIdtype(), myHandler, loginUser, false, true);

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {

		UserConfig.p(this, "长按执行");
		view.findViewById(R.id.delete).setVisibility(View.VISIBLE);

		// Returning false leaves the long press unconsumed after the delete control is shown.
		return false;
	}

	public void sent(View v) {

		Intent intent = new Intent();
		intent.setClass(this, SendYuandiActivity.class);
		intent.putExtra("is_first", false);
		startActivity(intent, MainActivity.class.getName());
	}

	public void fans(View v) {

	}

	public void toedit_icon(View view) {

	}

	public void sendCommentsOnClick(View view) {
		String content = model.getComments_edit().getText().toString().trim();

		// Trimming stops whitespace-only comments from being sent.
		if (!content.equals("")) {
		ConnectionModel.getInstance(MyYuandiActivity.this).addYuandiComment(
					loginUser.getIdtype(), myHandler, loginUser, true, true,
					messageid, content);
		}
	}

}
