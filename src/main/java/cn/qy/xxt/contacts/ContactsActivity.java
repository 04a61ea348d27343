/*
 * Contact-book screen: on open it reads the first stored LoginUser, builds a ContactsAdapter for
 * that user's idtype, puts a search box above the list and sets the pull view refreshing.
 * onHeaderRefresh asks ContactsModel for contacts, with replies going to myHandler. handleMessage
 * then has the adapter reload and reapply the current search text. Typing runs the adapter's
 * filter, whose result comes back through callback() to update the count and the no-result label.
 * tocall, tomsg and toemail read a row position from the clicked view's tag and open the dialer,
 * SMS or mail apps, gated by idtype and the contact's show flags.
 */
package cn.qy.xxt.contacts;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.qy.xxt.R;

import config.UserConfig;

import java.util.ArrayList;

import model.MomeryModel;

import view.ExpandAnimation;
import view.MyLetterListView;
import view.NivagationActivity;
import view.PullToRefreshView;

import vo.Contacts;
import vo.LoginUser;

public class ContactsActivity extends NivagationActivity implements View.OnClickListener, ContactsAdapter.CheckChange, TextWatcher, AdapterView.OnItemClickListener, PullToRefreshView.OnHeaderRefreshListener, ContactsAdapter.searchCallback {
	ListView listView;
	TextView textView, lastTextView;
	EditText editText;
	ContactsAdapter adapter;
	Button button1;
	private LoginUser loginUser;
	boolean flag = false;
	String uid;
	public TextView noresult;
	private MyLetterListView letterListView;
	private ArrayList<Contacts> contactlist;
	private String tel;
	/**
	 * The third case compares against super.textView, the base screen's view, not this class's
	 * count field of the same name; tapping it scrolls back to the top row.
	 */
	public void onClick(View v) {
		if (v == leftButton) {
			finish();
		} else if (v == rightButton) {
			sentmessage(null);
		} else if (v == super.textView) {
			listView.setSelection(0);
		}

	}

	/**
	 * Assigned in setContentView, which must have run before onCreate's last line calls
	 * headerRefreshing on it.
	 */
	private PullToRefreshView main_pull_refresh_view;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// Its idtype decides what the adapter and the call, message and mail handlers reveal; if
		// findAll returns an empty list, get(0) throws.
		loginUser = MomeryModel.getinstance(this).getDb().findAll(LoginUser.class).get(0);
		listView = (ListView) findViewById(R.id.listView1);
		textView = (TextView) findViewById(R.id.textView1);
		adapter = new ContactsAdapter(this, loginUser.getIdtype());
		button1 = (Button) findViewById(R.id.button1);
		lastTextView = (TextView) findViewById(R.id.lasttextView1);
		adapter.setCheckChange(this);
		// Both hooks must be set before any search, since publishResults calls the search callback
		// with no null check.
		adapter.setSearchCallback(this);
		leftButton.setVisibility(View.VISIBLE);
		adapter.setlistview(listView);
		View headerView = View.inflate(this, R.layout.search_detail_layout, null);
		noresult = (TextView) headerView.findViewById(R.id.noresult);
		editText = (EditText) headerView.findViewById(R.id.editText1);
		editText.addTextChangedListener(this);
		// The search header becomes ListView row 0, so ListView positions run one above adapter
		// positions; the letter bar adds 1 for this.
		listView.addHeaderView(headerView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		leftButton.setVisibility(View.VISIBLE);

		letterListView = (MyLetterListView) findViewById(R.id.myLetterListView1);
		letterListView.setOnTouchingLetterChangedListener(adapter.getLetterListViewListener());
		// The adapter is still empty here, so this shows 0/0 until a filter pass runs callback().
		textView.setText("0" + "/" + adapter.getCount());
		main_pull_refresh_view.headerRefreshing();
	}

	@Override
	public void setContentView() {
		// The findViewById calls in onCreate need this layout to be set before them.
		setContentView(R.layout.contactbook_layout);
		main_pull_refresh_view = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		main_pull_refresh_view.setNoFlashByFoot(true);
		main_pull_refresh_view.setOnHeaderRefreshListener(this);
	}

	@Override
	public void onchange() {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	/**
	 * Filter.filter runs asynchronously. The adapter's list is swapped later in publishResults,
	 * which then calls callback(); that sets the match count.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		UserConfig.p(this, "测试");
		adapter.getFilter().filter(s);
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@SuppressLint("NewApi")
	public void sentmessage(View view) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		setTitle("通讯录");
	}

	@Override
	protected void onDestroy() {
		// The overlay was added straight to the WindowManager, so it is taken off before the
		// activity goes, or its window would outlive it.
		adapter.removeOverlay();
		super.onDestroy();
	}

	/**
	 * Only replies whose methodName is getcontact are acted on. On status 1 the adapter reloads
	 * from the model and the current search text is reapplied, so an open search keeps its filter
	 * after a refresh; status 0 shows the returned msg. Either way the refresh ends and the letter
	 * bar hidden by onHeaderRefresh comes back.
	 */
	@Override
	public void handleMessage(Message msg) {
		Bundle bundle = msg.getData();
		String state = bundle.getString("status");
		String methodName = bundle.getString("methodName");
		String error = bundle.getString("msg");

		if (methodName.equals("getcontact")) {
			if (state.equals("0")) {
				UserConfig.ShowToast(this, error);
			} else if (state.equals("1")) {
				adapter.flashdata();
				adapter.getFilter().filter(editText.getText());
				main_pull_refresh_view.onHeaderRefreshComplete();
			}
			letterListView.setVisibility(View.VISIBLE);

			main_pull_refresh_view.onHeaderRefreshComplete();
			// The filter publishes later, so this check sees the list as flashdata left it;
			// callback() sets the label again when the result arrives.
			if (adapter.getList().size() == 0) {
				noresult.setVisibility(View.VISIBLE);
			} else {
				noresult.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The tag is the adapter position that getView stored, an index into the current filtered list
	 * with no header offset. idtype 2 dials only when mobileshow is 1 and the mobile is non-empty;
	 * idtype 3 skips the show flag; any other idtype does nothing. ACTION_DIAL only fills in the
	 * dialer; the user still places the call.
	 */
	public void tocall(View view) {
		int position = (Integer) view.getTag();
		if (loginUser.getIdtype().equals("2")) {
			System.out.println("list.get(position).getMobileshow(): " + adapter.getList().get(position).getMobileshow());
			if (adapter.getList().get(position).getMobileshow().equals("1")) {
				if (adapter.getList().get(position).getMobile().equals("")) {
					UserConfig.ShowToast(this, "该用户手机为空");
				} else {
					Intent in = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + adapter.getList().get(position).getMobile()));
					startActivity(in);
				}

			} else {
				UserConfig.ShowToast(this, "该用户手机隐藏");
			}
		} else if (loginUser.getIdtype().equals("3")) {
			if (adapter.getList().get(position).getMobile().equals("")) {
				UserConfig.ShowToast(this, "该用户手机为空");
			} else {
				Intent in = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + adapter.getList().get(position).getMobile()));
				startActivity(in);
			}

		}

	}

	/**
	 * Same position and idtype rules as tocall, but opens an SMS composer through an smsto: URI
	 * with an empty body.
	 */
	public void tomsg(View view) {
		int position = (Integer) view.getTag();
		UserConfig.p(this, "tomsg==============" + position);
		if (loginUser.getIdtype().equals("2")) {
			System.out.println("list.get(position).getMobileshow(): " + adapter.getList().get(position).getMobileshow());
			if (adapter.getList().get(position).getMobileshow().equals("1")) {
				if (adapter.getList().get(position).getMobile().equals("")) {
					UserConfig.ShowToast(this, "该用户手机为空");
				} else {
					Uri smsToUri = Uri.parse("smsto:" + adapter.getList().get(position).getMobile());
					Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
					intent.putExtra("sms_body", "");
					startActivity(intent);
				}
			} else {
				UserConfig.ShowToast(this, "该用户手机隐藏");
			}
		} else if (loginUser.getIdtype().equals("3")) {
			if (adapter.getList().get(position).getMobile().equals("")) {
				UserConfig.ShowToast(this, "该用户手机为空");
			} else {
				Uri smsToUri = Uri.parse("smsto:" + adapter.getList().get(position).getMobile());
				Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
				intent.putExtra("sms_body", "");
				startActivity(intent);
			}

		}

	}

	/**
	 * Same shape as tocall but gated by emailshow and email: the single address is the recipient,
	 * subject and text are empty, and a chooser lets the user pick the mail app.
	 */
	public void toemail(View view) {
		int position = (Integer) view.getTag();
		UserConfig.p(this, "toemail==============" + position);
		if (loginUser.getIdtype().equals("2")) {
			if (adapter.getList().get(position).getEmailshow().equals("1")) {
				if (adapter.getList().get(position).getEmail().equals("")) {
					UserConfig.ShowToast(this, "该用户邮箱为空");
				} else {
					String[] emailReciver = new String[] { adapter.getList().get(position).getEmail() };// 邮件收件人 你可以是多个收件人

					String emailSubject = "";// 邮件标题
					String emailBody = "";// 邮件内容
					Intent email = new Intent(android.content.Intent.ACTION_SEND);

					email.setType("plain/text");
					// 设置邮件默认地址
					email.putExtra(android.content.Intent.EXTRA_EMAIL, emailReciver);
					// 设置邮件默认标题
					email.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
					// 设置要默认发送的内容
					email.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);
					// 调用系统的邮件系统
					startActivity(Intent.createChooser(email, "请选择邮件分享方式"));
				}
			} else {
				UserConfig.ShowToast(this, "该用户邮箱隐藏");
			}
		} else if (loginUser.getIdtype().equals("3")) {
			if (adapter.getList().get(position).getEmail().equals("")) {
				UserConfig.ShowToast(this, "该用户邮箱为空");
			} else {
				String[] emailReciver = new String[] { adapter.getList().get(position).getEmail() };// 邮件收件人 你可以是多个收件人

				String emailSubject = "";// 邮件标题
				String emailBody = "";// 邮件内容
				Intent email = new Intent(android.content.Intent.ACTION_SEND);

				email.setType("plain/text");
				// 设置邮件默认地址
				email.putExtra(android.content.Intent.EXTRA_EMAIL, emailReciver);
				// 设置邮件默认标题
				email.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
				// 设置要默认发送的内容
				email.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);
				// 调用系统的邮件系统
				startActivity(Intent.createChooser(email, "请选择邮件分享方式"));
			}

		}

	}

	/**
	 * Non-null while a toolbar animation runs; it keeps a second tap from starting another.
	 */
	private ExpandAnimation expandAni;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		View toolbar = view.findViewById(R.id.toolbar);
		// A tap within 500 ms of the last is ignored: the delayed runnable clears expandAni after
		// the same 500 ms the animation lasts.
		if (expandAni == null) {
			expandAni = new ExpandAnimation(toolbar, 500);
			toolbar.startAnimation(expandAni);
			// 设置一个定时器监听如果结束了expandAni设置为空
			view.postDelayed(new Runnable() {
				@Override
				public void run() {
					expandAni = null;
				}
			}, 500);
		}

		if (adapter.getList().size() == 0)
			return;
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The letter bar is hidden because its index still describes the old data until
		// handleMessage reloads the adapter.
		ContactsModel.getInstance(this).getContactsList(loginUser, myHandler, true, false);
		letterListView.setVisibility(View.GONE);

	}

	@Override
	public void callback() {
		// Shows galleryList's size over the rows now shown, e.g. 0/12 when a search leaves twelve
		// matches.
		textView.setText(adapter.getGalleryList().size() + "/" + adapter.getCount());
		if (adapter.getList().size() == 0) {
			noresult.setVisibility(View.VISIBLE);
		} else {
			noresult.setVisibility(View.GONE);
		}

	}
}
