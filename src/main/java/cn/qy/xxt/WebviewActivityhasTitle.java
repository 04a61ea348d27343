/*
 * Shows a web page in a WebView, with a title bar, an optional back/forward/refresh/share/more bar
 * and a progress bar, all chosen by intent extras. Links with http or https schemes load in place
 * and update newURL, which the refresh, share, open-in-browser and copy actions then use. Other
 * schemes and downloads go to the system as VIEW intents. Pages can call the Test object as "xxt"
 * to open an image viewer or close the screen. The right button opens WebViewModel's contact
 * popup, whose button clicks come back to rightPopOnClick.
 */
package cn.qy.xxt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.qy.xxt.yuandi.SeeMorePicActivity;

import config.UserConfig;

import model.MomeryModel;

import tools.SaveData_withPreferences;

import view.NivagationActivity;

import vo.LoginUser;

/**
 * 打开浏览器
 * 
 * */
public class WebviewActivityhasTitle extends NivagationActivity implements
		View.OnClickListener {
	public Test test;
	LoginUser loginUser;
	WebViewModel webViewModel;
	private ImageButton beforeBtn = null, nextBtn = null, reflreshBtn = null,
			shareBtn = null, moreBtn = null;

	SaveData_withPreferences sp;

	WebViewClient webViewClient;
	WebView webView;
	/**
	 * Read from the "canzoom" extra, default true; when false, zoom support is left unset.
	 */
	private boolean canzoom = true;
	String url;
	String titie;
	/**
	 * The page last loaded in this view; it starts at the intent's url and follows each in-place
	 * link.
	 */
	private String newURL = null;
	/**
	 * True once the current load reports 100 percent, so the refresh button reloads; while false,
	 * the same button stops loading.
	 */
	private boolean tagBool = false;
	private PopupWindow pop = null;
	private boolean checkBottom = false;

	private LinearLayout bottom_lay = null;
	private boolean checkSave = false;
	private ProgressBar progressBar1;
	private TextView url_text = null;
	/**
	 * Filled from the "sid" extra only when checkSave is set; otherwise it stays empty.
	 */
	private String sid = "";

	String web_phone;

	String right;
	private Button button;
	String web_email;

	private void initView() {
		// Takes the first stored LoginUser, so at least one must exist or get(0) throws.
		loginUser = MomeryModel.getinstance(this).getDb()
				.findAll(LoginUser.class).get(0);
		sp = new SaveData_withPreferences(this);
		webViewModel = WebViewModel.getInstance(this);

		bottom_lay = (LinearLayout) this.findViewById(R.id.bottom_lay);
		nextBtn = (ImageButton) this.findViewById(R.id.nextBtn);
		reflreshBtn = (ImageButton) this.findViewById(R.id.reflreshBtn);
		shareBtn = (ImageButton) this.findViewById(R.id.shareBtn);
		moreBtn = (ImageButton) this.findViewById(R.id.moreBtn);
		beforeBtn = (ImageButton) this.findViewById(R.id.beforeBtn);
		button = (Button) this.findViewById(R.id.button1);

		// Both flags default to false, so the bottom bar and the button stay hidden unless the
		// caller asks for them.
		checkBottom = getIntent().getBooleanExtra("checkBottom", false);
		checkSave = getIntent().getBooleanExtra("checkSave", false);

		if (checkSave) {
			sid = getIntent().getStringExtra("sid");
			button.setVisibility(View.VISIBLE);
		} else {
			button.setVisibility(View.GONE);
		}

		if (checkBottom) {
			bottom_lay.setVisibility(View.VISIBLE);
		} else {
			bottom_lay.setVisibility(View.GONE);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// onCreate reads sp, loginUser and rightButton below, so setContentView, and with it
		// initView, must have run by the time this call returns.
		super.onCreate(savedInstanceState);
		webView = (WebView) findViewById(R.id.webView1);
		progressBar1 = (ProgressBar) this.findViewById(R.id.progressBar1);

		canzoom = this.getIntent().getBooleanExtra("canzoom", true);
		url = this.getIntent().getStringExtra("url");
		titie = this.getIntent().getStringExtra("title2");
		right = this.getIntent().getStringExtra("right");

		UserConfig.p(this, "right======="+right);

		// web_phone and web_email are loaded only for the "NotifyDetailActivity" case, and the
		// right button that leads to rightPopOnClick is shown only then, if at least one of them
		// is non-empty.
		if (right != null && right.equals("NotifyDetailActivity")) {
			web_phone = sp.getDatas_phone("web_phone", "");
			web_email = sp.getDatas_phone("web_email", "");

			if (web_email.equals("") && web_phone.equals("")) {
				rightButton.setVisibility(View.GONE);
			} else {
				rightButton.setVisibility(View.VISIBLE);
				rightButton.setBackgroundResource(R.drawable.more);
			}
		} else {
			rightButton.setVisibility(View.GONE);
		}
		
		// An idtype of "3" hides the right button whatever was decided above.
		if (loginUser.getIdtype().equals("3")) {
			rightButton.setVisibility(View.GONE);
		}
		
		
		
		this.setTitle(titie);

		test = new Test();

		webView.requestFocusFromTouch();
		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Non-web schemes, such as tel: or mailto:, are passed to the system; if no
				// activity can take them, the exception is printed and the page stays put.
				if (!url.startsWith("http:") && !url.startsWith("https:")) {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(url);
					intent.setData(content_url);
					try {
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					newURL = url;
					view.loadUrl(newURL);
				}
				// Returning true in both branches means the WebView never loads a link by itself;
				// http(s) links go through loadUrl above so that newURL follows them.
				return true;
			}
		});
		UserConfig.p(this, "url： " + url);
		webView.getSettings().setJavaScriptEnabled(true);
		UserConfig.p(this, canzoom + "");

		if (canzoom) {
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setBuiltInZoomControls(true);
		}
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

		// 自适应屏幕.
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);

		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setJavaScriptEnabled(true);

		// Exposes the Test object to page scripts under the name "xxt".
		webView.addJavascriptInterface(test, "xxt");
		webView.setWebChromeClient(new WebChromeClient());
		// LOAD_NO_CACHE makes every load and reload fetch the page again.
		webView.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
		
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {

				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// Download links are handed to a VIEW intent, so whatever app handles the URL does
				// the download.
				startActivity(intent);
			}
		});

		newURL = url;
		webView.loadUrl(newURL);
	}

	public class WebChromeClient extends android.webkit.WebChromeClient {
		public void onProgressChanged(WebView view, int newProgress) {

			UserConfig.p(this, "newProgress: " + newProgress);
			// The enabled state of the back and forward buttons is refreshed on every progress
			// report, since history changes as pages load.
			if (view.canGoForward()) {
				nextBtn.setEnabled(true);
			} else {
				nextBtn.setEnabled(false);
			}

			if (view.canGoBack()) {
				beforeBtn.setEnabled(true);
			} else {
				beforeBtn.setEnabled(false);
			}
			// At 100 the bar hides and the button shows refresh; below 100 the bar is shown again
			// if hidden and the button shows stop.
			if (newProgress == 100) {
				tagBool = true;
				progressBar1.setVisibility(View.GONE);
				reflreshBtn
						.setImageResource(R.drawable.web_bottom_reflresh_selector);
			} else {
				tagBool = false;
				reflreshBtn
						.setImageResource(R.drawable.web_bottom_stop_selector);
				if (progressBar1.getVisibility() == View.GONE) {
					progressBar1.setVisibility(View.VISIBLE);
				}
				progressBar1.setProgress(newProgress);
			}

			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == leftButton) {
			finish();
		} else if (v == rightButton) {
			
			webViewModel.ShowPopWindow(this);
		}

	}

	public void bottomOnClick(View v) {
		// Handles the bottom bar buttons, whose ids pick the action.
		if (webView == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.beforeBtn:
			if (webView.canGoBack()) {
				webView.goBack();
			}
			break;
		case R.id.nextBtn:
			if (webView.canGoForward()) {
				webView.goForward();
			}
			break;
		case R.id.reflreshBtn:
			// The refresh button reloads newURL, the last in-place page, rather than whatever the
			// WebView is showing now.
			if (tagBool) {
				webView.loadUrl(newURL);
			} else {
				webView.stopLoading();
			}
			break;
		case R.id.shareBtn:
			takeShare();
			break;
		case R.id.moreBtn:
			ShowPopWindow();
			break;
		default:
			break;
		}
	}

	/**
	 * 复制或者是在浏览器打开
	 * */
	private void ShowPopWindow() {

		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.createcompanywebpop, null);
		pop = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);

		LinearLayout create_com_pop_title = (LinearLayout) view
				.findViewById(R.id.create_com_pop_title);

		// The title row stays invisible but keeps a 40-pixel height as spacing above the buttons.
		create_com_pop_title.setVisibility(View.INVISIBLE);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 40);
		create_com_pop_title.setLayoutParams(layoutParams);
		Button creat_get = (Button) view.findViewById(R.id.creat_get);
		Button creat_getin = (Button) view.findViewById(R.id.creat_getin);
		Button creat_cancel = (Button) view.findViewById(R.id.creat_cancel);
		creat_get.setText("用系统浏览器打开");
		creat_getin.setText("复制链接");
		creat_cancel.setText("取消");

		pop.setFocusable(true);
		pop.setTouchable(true);
		pop.setOutsideTouchable(true);
		pop.update();
		pop.setAnimationStyle(R.style.popwin_anim_style);

		// An older popup still showing is dismissed before the new one replaces it in pop.
		closePop();
		pop.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM,
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	}

	private void closePop() {
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
		}
	}

	private void takeShare() {

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// newURL is sent as both subject and text, through a chooser.
		intent.putExtra(Intent.EXTRA_SUBJECT, newURL);
		intent.putExtra(Intent.EXTRA_TEXT, newURL);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, "分享链接"));

	}

	@Override
	public void onBackPressed() {

		// If there is page history, back steps through it; the activity finishes only when none is
		// left.
		if (webView == null)
			super.onBackPressed();

		if (webView.canGoBack()) {
			webView.goBack();
		} else
			super.onBackPressed();

	}

	@Override
	public void setContentView() {
		setContentView(R.layout.webviewlayout);
		initView();
		// Back and forward start disabled until onProgressChanged sees history.
		beforeBtn.setEnabled(false);
		nextBtn.setEnabled(false);
	}

	@Override
	protected void onDestroy() {
		// Both popups are dismissed here so that neither stays attached to a window that is going
		// away.
		webViewModel.closePop();
		closePop();
		super.onDestroy();
	}

	public class Test {
		
		/**
		 * Joins the comma-separated URLs into a quoted list, for example "a.jpg,b.jpg" gives
		 * "['a.jpg','b.jpg']" and an empty string gives "['']", then opens the viewer at index i.
		 */
		public void showphoto(String url, int i) {
			System.out.println("拿到的图片地址: " + url + "iiii: " + i);
			String resultstring = "[";
			String[] imgs = url.split(",");
			for (int count = 0; count < imgs.length; count++) {
				if (count == imgs.length - 1) {
					resultstring += "'" + imgs[count] + "'" + "]";
				} else {
					resultstring += "'" + imgs[count] + "'" + ",";
				}
			}
			System.out.println(resultstring);
			
			toimage(resultstring, i);
		}
		

		/**
		 * Lets the page close this screen.
		 */
		public void tologin() {
			
			WebviewActivityhasTitle.this.finish();

		}

	}
	
	/**
	 * Passes the list string and start index to SeeMorePicActivity as "imagepaths" and "poi".
	 */
	public void toimage(String imagepaths, int poi) {
		Intent intent = new Intent();
		intent.setClass(this, SeeMorePicActivity.class);
		intent.putExtra("imagepaths", imagepaths);
		intent.putExtra("poi", poi);
		startActivity(intent);
	}

	@Override
	public void handleMessage(Message msg) {

		Bundle data = msg.getData();
		String status = data.getString("status");
		String methodName = data.getString("methodName");
		data.getString("msg");

		// Only "insertContact" results get a toast: status "0" means failure and "1" means
		// success; other statuses and methods are ignored.
		if (methodName.equals("insertContact")) {
			if (status.equals("0")) {
				UserConfig.ShowToast(this, "保存失败");
			} else if (status.equals("1")) {
				UserConfig.ShowToast(this, "保存成功");
			}
		}
	}

	public void creatOnClick(View v) {
		// The popup is closed before any choice runs, so each choice acts on newURL with no popup
		// left open.
		closePop();
		switch (v.getId()) {
		case R.id.creat_get:
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(newURL);
			intent.setData(content_url);
			startActivity(intent);

			break;
		case R.id.creat_getin:
			// This uses the older text ClipboardManager, which copies newURL as plain text.
			ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clip.setText(newURL);
			closePop();
			UserConfig.ShowToast(this, "网址已复制到粘贴板");
			break;
		default:
			break;
		}

	}

	
	public void rightPopOnClick(View v) {

		// Handles the call, message and email buttons of WebViewModel's popup, closing that popup
		// first.
		webViewModel.closePop();

		switch (v.getId()) {
		case R.id.call:
			
			// An empty phone only shows a toast; otherwise the dialer opens with the number filled
			// in and no call is placed.
			if (web_phone.equals("")) {
				
				UserConfig.ShowToast(this, "电话为空");
				
			} else {
				
				Intent in = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + web_phone));  
				startActivity(in);  
			}
			
			break;
		case R.id.message:
			if (web_phone.equals("")) {
				
				UserConfig.ShowToast(this, "电话为空");
				
			} else {
				
				// The smsto: URI with an empty "sms_body" opens a blank message to web_phone.
				Uri uri = Uri.parse("smsto:" + web_phone);
				Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
				sendIntent.putExtra("sms_body", "");
				startActivity(sendIntent);
			}
			
			break;
		case R.id.email:
			
			// The mail is addressed to web_email, uses the app name as subject and an empty body,
			// and is offered through a chooser.
			Intent email = new Intent(android.content.Intent.ACTION_SEND);
			// 设置邮箱类型
			email.setType("plain/text");
			String[] emailReciver = new String[] { web_email };
			String emailSubject = getResources().getString(R.string.app_name);
			String emailBody = "";
			// 设置邮箱地址
			email.putExtra(android.content.Intent.EXTRA_EMAIL, emailReciver);

			// 设置邮件主题
			email.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);

			// 设置邮件内容
			email.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);

			// 设置系统选择页面的标题
			startActivity(Intent.createChooser(email, "请选择邮件分享方式"));
			break;
		default:
			break;
		}
		
	}
}
