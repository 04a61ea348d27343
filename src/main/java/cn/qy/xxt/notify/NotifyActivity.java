/*
 * Screen that lists notification types for the first saved LoginUser, using NotifyModel's list and
 * showing it through NotifyAdapter. ConnectionModel.getNoticeType fetches with myHandler as the
 * reply target, and handleMessage copies NotifyModel's list into the adapter when a
 * getNotifyTypeFromDB message arrives. It then switches between the empty-state footer and the
 * list. The right button toggles per-row delete buttons, and the adapter calls back through
 * OnCheckNotifyType after a delete. The polling service is started in onCreate and stopped in
 * onDestroy, and onResume reloads after detail-screen changes and broadcasts the unread state.
 */
package cn.qy.xxt.notify;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.qy.xxt.MainActivityModel;
import cn.qy.xxt.R;

import config.UserConfig;

import model.ConnectionModel;
import model.MomeryModel;

import tools.PollingUtils;

import view.NivagationActivity;
import view.PullToRefreshView;

import vo.LoginUser;
import vo.ReceiveNoticetype;

public class NotifyActivity extends NivagationActivity implements
		AdapterView.OnItemClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener,
		NotifyAdapter.ChecTypeDate, AdapterView.OnItemLongClickListener {

	NotifyModel notifyModel;
	NotifyAdapter adapter;
	
	/** 通知列表 */
	ListView notifylist;
	/** 无信息时显示 **/
	private LinearLayout hasno_notifylinlayout;
	/**
	 * Footer added under the list; its hasno_notify_linlayout child is the "no notifications"
	 * view, and it also occupies list position equal to the item count.
	 */
	private View footerView;
	
	/** 刷新控件 */
	private PullToRefreshView pullToRefreshView = null;

	LoginUser loginUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initTitleView();
		// pullToRefreshView, notifyModel and loginUser are assigned in initView via
		// setContentView(), so they must exist before these calls.
		pullToRefreshView.onHeaderRefreshComplete();
		pullToRefreshView.onFooterRefreshComplete();
		pullToRefreshView.setNoFlashByFoot(true);
		// In effect the direct fetch runs only when the ReceiveNoticetype table exists and holds
		// at least one row for this user's uid and idtype whose hasDelete is not '0'. Otherwise
		// the pull-to-refresh header is started instead.
		if (MomeryModel.getinstance(this).tableIsExist(
				ReceiveNoticetype.class)
				&& (!MomeryModel.getinstance(this).tableIsExist(
						ReceiveNoticetype.class) 
						|| MomeryModel
								.getinstance(this)
								.getEntityListByWhere(
										ReceiveNoticetype.class,
										"userId = "
												+ "'"
												+ loginUser.getUid()
												+ "'"
												+ " and idtype = "
												+ "'"
												+ loginUser
														.getIdtype() + "'"
												+ " and hasDelete"
												+ "<>" + "'0'",
										"newNoticMStime").size() > 0)) {
			ConnectionModel.getInstance(this).getNoticeType(
					NotifyActivity.this.getClass().getName(), false,
					myHandler, loginUser, notifyModel.getModelList(), true);
		} else {
			pullToRefreshView.headerRefreshing();
		}
		// Registers this screen's handler on the shared NotifyModel singleton so model-side
		// updates reach handleMessage.
		NotifyModel.getInstance(this).setMyHandler(myHandler);
		PollingUtils.startPollingService(this, 5, PollingService.class,
				"com.ryantang.service.PollingService");
	}

	private void getDateFromIntent() {
		getIntent();

	}
	
	private void initView() {
		notifyModel = NotifyModel.getInstance(this);
		
		notifylist = (ListView) findViewById(R.id.notifylist);
		footerView = LinearLayout.inflate(NotifyActivity.this,
				R.layout.empty_layout, null);
		this.hasno_notifylinlayout = (LinearLayout) this.footerView
				.findViewById(R.id.hasno_notify_linlayout);
		notifylist.addFooterView(footerView);
		// The list stays disabled until handleMessage finds at least one item.
		notifylist.setEnabled(false);
		
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.notifytype_pullToRefreshView);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		pullToRefreshView.setNoFlashByFoot(true);
		
		adapter = new NotifyAdapter(this, myHandler);
		adapter.setChecTypeDate(this);
		notifylist.setAdapter(adapter);

		notifylist.setOnItemClickListener(this);
		notifylist.setOnItemLongClickListener(this);
		// Requires at least one saved LoginUser; get(0) on an empty result throws.
		loginUser = MomeryModel.getinstance(this).getDb().findAll(LoginUser.class).get(0);
	}

	private void initTitleView() {
		setTitle("通知");
	}

	public void setvalue() {

	}

	public void getvalue() {

	}

	@Override
	public void setContentView() {
		setContentView(R.layout.notify_layout);
		getDateFromIntent();
		initView();
	}

	@Override
	public void onClick(View v) {

		
		 // The right button cycles between "管理" (manage) and "完成" (done), turning the adapter's
		 // delete buttons on and off to match.
		 if (v == leftButton) {
			 
			finish();
				}else if(v == rightButton){
					if(this.rightButton.getText().toString().equals("管理")){
						this.rightButton.setText("完成");
						adapter.setdelIcon(true);
					}else if(this.rightButton.getText().toString().equals("完成")){
						this.rightButton.setText("管理");
						adapter.setdelIcon(false);
					}
				}
		

	}

	private void refreshUI() {
		
	}

	@Override
	public void handleMessage(Message msg) {
		Bundle b = msg.getData();

		String state = b.getString("status");
		String methodName = b.getString("methodName");
		String error = b.getString("msg");
		// getNoticeType replies are ignored here; only getNotifyTypeFromDB updates the screen.
		if (methodName.equals("getNoticeType")) {
		} else if (methodName.equals("getNotifyTypeFromDB")) {
			adapter.getAdapterList().clear();
			adapter.getAdapterList().addAll(notifyModel.getModelList());
			adapter.notifyDataSetChanged();
			// ConnectionModel.ERROR_BOOL is a shared static flag; resetting it after the toast
			// means a network failure is reported once.
			if (ConnectionModel.ERROR_BOOL) {
				Toast.makeText(this, "当前网络不可用", Toast.LENGTH_SHORT).show();
				ConnectionModel.ERROR_BOOL = false;
			}
			if (adapter.getCount() == 0) {
				notifylist.setEnabled(false);
				hasno_notifylinlayout.setVisibility(View.VISIBLE);
				footerView.setClickable(false);
				rightButton.setVisibility(View.GONE);
				
			} else {
				notifylist.setEnabled(true);
				hasno_notifylinlayout.setVisibility(View.GONE);
				rightButton.setVisibility(View.VISIBLE);
				// Keeps the button label in step with the adapter's delete mode after a reload.
				if(adapter.getDelIcon()){
					rightButton.setText("完成");
					}else{
						rightButton.setText("管理");	
					}
				
			}
			pullToRefreshView.onHeaderRefreshComplete();
			pullToRefreshView.onFooterRefreshComplete();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// checkDelete runs before checkSend so the unread scan sees the list after any reload.
		checkDelete();
		checkSend();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 删除或者添加之后，动态改变状态
	 */
	private void checkDelete() {
		// The detail screen's model sets isCheckDB after changes. Here the flag triggers a reload
		// and is cleared so the reload happens once per change.
		if (NotifyDetailModel.getInstance(this).isCheckDB()) {
			ConnectionModel.getInstance(NotifyActivity.this).getNoticeType(
					NotifyActivity.this.getClass().getName(), false, myHandler,
					loginUser, notifyModel.getModelList(), true);
			// This size check reads the adapter list before the reload's reply has arrived, so it
			// reflects the old contents.
			if (adapter.getAdapterList().size() <= 0) {
				hasno_notifylinlayout.setVisibility(View.VISIBLE);
				this.rightButton.setVisibility(View.GONE);
				this.rightButton.setText("管理");
				adapter.setdelIcon(false);
			}
			NotifyDetailModel.getInstance(this).setCheckDB(false);
		}
	}

	/**
	 * 判断是否有未读信息，并发送广播更新未读标记
	 */
	private void checkSend() {
		boolean show_red = false;
		// Stops at the first item whose hasRead is "1" and posts one broadcast with yn_notify "1".
		// For example, items with hasRead "0", "1", "1" post once at index 1.
		for (int i = 0; i < adapter.getAdapterList().size(); i++) {
			if (adapter.getAdapterList().get(i).getHasRead().equals("1")) {
				myHandler.post(new Runnable() {

					@Override
					public void run() {
						Intent intent = new Intent();
						intent.setAction("CN.QY.XXT.NEW_NOTIFY");
						MainActivityModel.getInstance(NotifyActivity.this).setYn_notify("1");
						sendBroadcast(intent);

					}
				});
				return;
			}
		}
		// show_red is never set to true, so this branch runs whenever the loop finds no unread
		// item and posts yn_notify "0" with the same action.
		if (!show_red) {
			myHandler.post(new Runnable() {

				@Override
				public void run() {
					Intent intent = new Intent();
					intent.setAction("CN.QY.XXT.NEW_NOTIFY");
					MainActivityModel.getInstance(NotifyActivity.this).setYn_notify("0");
					sendBroadcast(intent);

				}
			});
		}

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		if (arg1.getParent() == notifylist) {
			// Position equal to the item count is the footer view, which is not an item.
			if(arg2 == adapter.getAdapterList().size()){
				notifylist.setEnabled(false);
				}else{
					Intent intent = new Intent();
					intent.setClass(NotifyActivity.this, NotifyDetailActivity.class);
					intent.putExtra("is_first", false);
					intent.putExtra("title3", adapter.getAdapterList().get(arg2).getNoticetypeName());
					intent.putExtra("noticetypeId", adapter.getAdapterList().get(arg2)
							.getNotifysid());
					intent.putExtra("typeNewTime", adapter.getAdapterList().get(arg2)
							.getNewNoticMStime());
					ReceiveNoticetype rn = adapter.getAdapterList().get(arg2);
					// Marks the type as read and saves it before opening the detail screen, so the
					// red dot disappears on return.
					rn.setHasRead("0");
					MomeryModel.getinstance(this).save(rn);
					adapter.notifyDataSetChanged();
					startActivity(intent, NotifyActivity.class.getName());
				}
			
		}
	}
	@Override
	protected void onDestroy() {
		// Pairs with the startPollingService call in onCreate, using the same service class and
		// action string.
		PollingUtils.stopPollingService(this, PollingService.class,
				"com.ryantang.service.PollingService");
		super.onDestroy();
	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Same fetch as onCreate and checkDelete, except the last argument is false here.
		ConnectionModel.getInstance(NotifyActivity.this).getNoticeType(
				NotifyActivity.this.getClass().getName(), false, myHandler,
				loginUser, notifyModel.getModelList(), false);
	}

	@Override
	public void OnCheckNotifyType() {
		// Called by the adapter right after a delete request; manage mode is reset in both
		// branches. When the list is empty, checkSend re-broadcasts the unread state.
		if (adapter.getAdapterList().size() <= 0) {
			hasno_notifylinlayout.setVisibility(View.VISIBLE);
			this.rightButton.setVisibility(View.GONE);
			this.rightButton.setText("管理");
			adapter.setdelIcon(false);
			checkSend();
		}else{
			this.rightButton.setText("管理");
			adapter.setdelIcon(false);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// An "update_notify_type" broadcast restarts the pull-to-refresh header; the superclass
		// still receives every intent.
		if (intent.getAction().equals("update_notify_type")) {
			pullToRefreshView.headerRefreshing();
		}

		super.onReceive(context, intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View view, int arg2,
			long arg3) {
		UserConfig.p(NotifyActivity.this, "长按执行");
		view.findViewById(R.id.delete).setVisibility(View.VISIBLE);
		// Returns false, so the long press is reported as not consumed.
		return false;
	}

}
