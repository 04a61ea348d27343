/*
 * Shows the notices for one or more notice type ids passed in the intent, using the shared
 * NotifyDetailAdapter and NotifyDetailModel singletons. On start it reads the intent extras,
 * builds the pull-to-refresh list, and then checks the local database. If the last cached row's
 * MStime equals the typeNewTime extra, it asks ConnectionModel for a local fetch; otherwise it
 * asks for a network fetch. Replies arrive in handleMessage as "getNoticeDBType": the model list
 * is added to the front of the adapter list and the list is scrolled. Pull-down and pull-up send
 * further requests, with isup recording the direction, and checkDate switches between the empty
 * view and the list after each change.
 */
package cn.qy.xxt.notify;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.qy.xxt.R;
import cn.qy.xxt.WebviewActivityhasTitle;

import config.UserConfig;

import java.util.ArrayList;

import model.ConnectionModel;
import model.MomeryModel;

import tools.SaveData_withPreferences;

import view.NivagationActivity;
import view.PullToRefreshView;

import vo.LoginUser;
import vo.NotifyDetail;

public class NotifyDetailActivity extends NivagationActivity   implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener,PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener,NotifyDetailAdapter.CheckDate{
	public static int ONE = 1;
	/**
	 * Passed as the numeric argument just before cangetdelete in every getNoticeDetail call in
	 * this class.
	 */
	public static int TEN = 10;
	ListView notifylist;
	NotifyDetailAdapter adapter;
	SaveData_withPreferences sp;
	String noticetypeId;
	NotifyDetailModel notifyDetailModel;
	LoginUser loginUser;
	/**
	 * Adapter list size recorded when a pull starts. After a header refresh adds 5 rows to 10,
	 * selecting 15 - 10 = 5 lands on the first row that was already shown.
	 */
	int updatebeforesize = 0;
	private String title;
	private String typeNewTime;
	private LinearLayout hasno_notify_linlayout;
	private PullToRefreshView pullToRefreshView = null;
	private View nodate_view;
	boolean isupdate;
	/**
	 * True for header refreshes and the first load, false after a footer refresh. handleMessage
	 * clears the adapter list only when it is false.
	 */
	public boolean isup = true;
	public int adapterSizeBeforeUpdate = 0;
	/**
	 * Sent with each getNoticeDetail call: 0 for the first load and footer refresh, -1 for a
	 * header refresh.
	 */
	int cangetdelete = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// adapter, notifyDetailModel, pullToRefreshView and title are assigned only in setContentView(), so
		// it must have run before these calls.
		super.onCreate(savedInstanceState);
		initTitleView();
		initDBdate();
	}

	/**
	 * 从数据库查看该id是否已经缓存好
	 */
	private void initDBdate() {
		// The adapter is a process-wide singleton, so rows from an earlier opening of this screen
		// are cleared and the page is reset before loading.
		adapter.getAdapterList().clear();
		notifyDetailModel.setPage("1");
		pullToRefreshView.onHeaderRefreshComplete();
		pullToRefreshView.onFooterRefreshComplete();
		// For "3,5" the query starts: (noticetypeid = '3' or noticetypeid = '5') and userId=... The
		// quotes in the loop close one literal and open the next.
		String[] noticetypeids = noticetypeId.split(",");
		// Each id goes through sqlValue so a quote inside it cannot end the SQL literal early.
		String tempnoticetypeId = sqlValue(noticetypeids[0]);
		for(int i=1;i<noticetypeids.length;i++){
			tempnoticetypeId +="'"+" or noticetypeid = '"+sqlValue(noticetypeids[i]);
		}
		ArrayList<NotifyDetail> tempList = (ArrayList<NotifyDetail>) MomeryModel
				.getinstance(NotifyDetailActivity.this).getEntityListByWhere(NotifyDetail.class, "(noticetypeid = '"+tempnoticetypeId+"') and userId='" + sqlValue(loginUser.getUid()) + "' and idtype = '" + sqlValue(loginUser.getIdtype())+ "'","MStime");
		// A null or empty result, or a newest MStime that differs from typeNewTime, falls through
		// to the network path.
		if (tempList != null && tempList.size()>0&&tempList.get(tempList.size()-1).getMStime().equals(typeNewTime)) {
			getdataauto_byloacal();
			
		}
		else{
			getdataauto_bynet();
		}
	}
	/**
	 * Doubles single quotes for use inside a quoted SQL literal, so O'Neil becomes O''Neil. A null
	 * value becomes the text "null".
	 */
	private static String sqlValue(Object value) {
		return String.valueOf(value).replace("'", "''");
	}
	/**
	 * Identical to getdataauto_bynet except for the boolean before TEN, which is true here and
	 * false there. Both ask for page "1" with an empty time.
	 */
	private void getdataauto_byloacal() {
		cangetdelete = 0;
		ConnectionModel.getInstance(NotifyDetailActivity.this).getNoticeDetail(getClass().getName(), true, myHandler,
				loginUser, noticetypeId, notifyDetailModel.getModelList(), "", "1", true, TEN,cangetdelete);
	}
	private void getdataauto_bynet() {
		cangetdelete = 0;
		ConnectionModel.getInstance(NotifyDetailActivity.this).getNoticeDetail(getClass().getName(), true, myHandler,
				loginUser, noticetypeId, notifyDetailModel.getModelList(), "", "1", false, TEN,cangetdelete);
	}
	private void getDateFromIntent(){
		title = getIntent().getStringExtra("title3");
		typeNewTime = getIntent().getStringExtra("typeNewTime");
		// May hold several ids joined by commas; initDBdate splits them.
		noticetypeId = getIntent().getStringExtra("noticetypeId");
		UserConfig.p(NotifyDetailActivity.this, "拿到的id: "+noticetypeId);
	}

	private void initView() {
		sp=new SaveData_withPreferences(this);
		nodate_view = LayoutInflater.from(NotifyDetailActivity.this).inflate(
				R.layout.empty_layout, null);
		hasno_notify_linlayout = (LinearLayout) nodate_view.findViewById(R.id.hasno_notify_linlayout);
		notifyDetailModel = NotifyDetailModel.getInstance(NotifyDetailActivity.this);
		notifylist = (ListView) findViewById(R.id.notifydetaillist);
		// Stays disabled until checkDate finds at least one row.
		notifylist.setEnabled(false);
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.notify_pullToRefreshView);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
 		// getInstance ignores its arguments once the adapter exists, so the type ids are set again
 		// explicitly for this opening.
 		adapter = NotifyDetailAdapter.getInstance(NotifyDetailActivity.this,noticetypeId);
 		adapter.setNotifytypeids(noticetypeId);
		adapter.setCheckDate(this);
		// The footer is the empty-state view. Its position equals the adapter list size, which
		// onItemClick checks.
		notifylist.addFooterView(nodate_view);
		notifylist.setAdapter(adapter);
		notifylist.setOnItemClickListener(this);
		notifylist.setOnItemLongClickListener(this);
		// get(0) requires at least one stored LoginUser row.
		loginUser = MomeryModel
				.getinstance(NotifyDetailActivity.this).getDb()
				.findAll(LoginUser.class).get(0);
	}

	private void initTitleView() {
		setTitle(title);
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.notify_detail_layout);
		getDateFromIntent();
		initView();
	}

	@Override
	public void onClick(View v) {
		if (v == leftButton) {
			// Resets state on the shared adapter so it does not carry over to the next opening.
			adapter.setDelete_position(-1);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		adapter.setDelete_position(-1);
	}

	private void refreshUI() {
	}

	@Override
	public void handleMessage(Message message) {
		Bundle bundle = message.getData();
		String status = bundle.getString("status");
		String methodName = bundle.getString("methodName");
		String msg = bundle.getString("msg");
		// Replies tagged "getNoticeDetail" are ignored; only "getNoticeDBType" updates the list.
		if (methodName.equals("getNoticeDetail")) {
			
		} else if (methodName.equals("getNoticeDBType")){
			if(!isup){
				adapter.getAdapterList().clear();
			}
			// New rows always go to the front; footer loads first empty the list because isup is
			// false.
			adapter.getAdapterList().addAll(0,notifyDetailModel.getModelList());
		try{
			// Any exception from the refresh is swallowed so the steps below still run.
			adapter.notifyDataSetChanged();
		} catch (Exception e){}
			
			if(isup){
				// Posted so the selection is applied after the list has laid out the new rows.
				notifylist.post(new Runnable() {
					@Override
					public void run() {
						notifylist.setSelection(adapter.getAdapterList().size() - updatebeforesize);
					}
				});
			}else{
				// Index equal to the list size is the footer row, so a footer load scrolls to the
				// bottom.
				notifylist.setSelection(adapter.getAdapterList().size());
			}
 			UserConfig.p(this, "------size1111===" + notifyDetailModel.getModelList().size());
			UserConfig.p(this, "------size1111ConnectionModel.ERROR_BOOL===" + ConnectionModel.ERROR_BOOL);
			// ERROR_BOOL is a static flag on ConnectionModel. Resetting it here shows the toast
			// once per failure.
			if (ConnectionModel.ERROR_BOOL) {
				Toast.makeText(NotifyDetailActivity.this, "当前网络不可用",
						Toast.LENGTH_SHORT).show();
				ConnectionModel.ERROR_BOOL = false;
			}
			refreshUI();
			checkDate();
			// Both animations are ended whichever pull started the request.
			pullToRefreshView.onHeaderRefreshComplete();
			pullToRefreshView.onFooterRefreshComplete();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
			if (view.getParent() == notifylist) {
				// A tap on the footer (empty view) only disables the list.
				if (position == adapter.getAdapterList().size()) { 
					notifylist.setEnabled(false);
				}else{
				// Marks the stored copy and the shown copy as "0", the value the adapter draws
				// with the read background, then saves and redraws.
				NotifyDetail message_temp = MomeryModel.getinstance(NotifyDetailActivity.this)
						.getFromDataBase(NotifyDetail.class,
								"noticeid='" + sqlValue(adapter.getAdapterList().get(position).getNoticeid())
								+ "' and userid='" + sqlValue(loginUser.getUid()) + "' and idtype='"
								+ sqlValue(loginUser.getIdtype())+ "'");
				message_temp.setHasRead("0");
 				(adapter.getAdapterList().get(position)).setHasRead("0");
 				MomeryModel.getinstance(NotifyDetailActivity.this).save(message_temp);
				adapter.notifyDataSetChanged();
				// The teacher's phone and email are saved in preferences under web_phone and
				// web_email before the web screen opens.
				sp.saveDatas_phone("web_phone", adapter.getAdapterList().get(position).getTeachermobile());
				sp.saveDatas_phone("web_email", adapter.getAdapterList().get(position).getTeacheremail());
				Intent intent = new Intent();
				intent.setClass(NotifyDetailActivity.this,
						WebviewActivityhasTitle.class);
				intent.putExtra("is_first", false);
				intent.putExtra("right", "NotifyDetailActivity");
				intent.putExtra("url", adapter.getAdapterList().get(position).getLink());
				intent.putExtra("title2", title);
				startActivity(intent);
			}
			}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (view.getParent() == notifylist) {
			// Only reveals this row's delete button, which the adapter handles. Returning true
			// consumes the press, so no click follows.
			view.findViewById(R.id.delete).setVisibility(View.VISIBLE);
		}
		return true;
	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		isup = false;
		// Footer loads always ask for page "1" with an empty time.
		updatebeforesize = adapter.getAdapterList().size();
		cangetdelete =0;
		ConnectionModel.getInstance(NotifyDetailActivity.this).getNoticeDetail(getClass().getName(), false, myHandler,
				loginUser, noticetypeId, notifyDetailModel.getModelList(), "", "1", false, TEN,cangetdelete);
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		isup = true;
		updatebeforesize =adapter.getAdapterList().size();
		// The first adapter row's MStime is sent as the time argument, with the model's current
		// page; an empty list sends "".
		if (adapter.getAdapterList().size() > 0) {
			cangetdelete=-1;
			ConnectionModel.getInstance(NotifyDetailActivity.this).getNoticeDetail(getClass().getName(), false, myHandler,
					loginUser, noticetypeId, notifyDetailModel.getModelList(), adapter.getAdapterList().get(0).getMStime(), notifyDetailModel.getPage(), false, TEN,cangetdelete);
		} else {
			cangetdelete=-1;
			ConnectionModel.getInstance(NotifyDetailActivity.this).getNoticeDetail(getClass().getName(), false, myHandler,
					loginUser, noticetypeId, notifyDetailModel.getModelList(), "", notifyDetailModel.getPage(), false, TEN,cangetdelete);
		}	
	}
	 
	@Override
	public void OnCheck() {
		checkDate();
	}
	
	/**
	 * Called after each reply and after each delete through OnCheck. No rows means the list is
	 * disabled and the empty message is shown.
	 */
	private void checkDate() {
		if (adapter.getAdapterList().size() <= 0) {
			notifylist.setEnabled(false);
			hasno_notify_linlayout.setVisibility(View.VISIBLE);
		} else {
			notifylist.setEnabled(true);
			hasno_notify_linlayout.setVisibility(View.GONE);
		}	
	}

}
