/*
 * About screen that shows the installed version name and code. Its handlers open the dialer with
 * the number shown in qytel, open the school website in a titled web view, and pass the app's
 * database file to UserConfig.forChannel. No handler messages are processed.
 */
package cn.qy.xxt.setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.qy.xxt.R;
import cn.qy.xxt.WebviewActivityhasTitle;

import config.UserConfig;

import java.io.File;

import view.NivagationActivity;

public class AboutXxtActivity extends NivagationActivity {
	TextView qytel ;
	TextView vercode ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// initview must run before the next line, which dereferences vercode; its lookups only
		// find views once R.layout.aboutxxt has been set through the setContentView() override.
		initview();
		vercode.setText(getVersionCode(this));
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.aboutxxt);
	}

	@Override
	public void handleMessage(Message msg) {
		
	}

	public void initview(){
		qytel=(TextView) findViewById(R.id.qytel);
		vercode = (TextView) findViewById(R.id.vercode);
		setTitle("关于学校通");
	}
	
	public static String getVersionCode(Context ctx) {//获取版本号
		String versionCode="" ;
		try {
			// Builds versionName followed by versionCode in parentheses, so name "2.1" with code 7
			// gives "2.1(7)"; if the package lookup fails, the empty string is returned.
			versionCode=ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName +"("+ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode+")";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	/**
	 * Passes the "xxt" database file and a target in the app's private files folder (not shared
	 * storage, which other apps can read) to UserConfig.forChannel. Any exception is only printed.
	 */
	public void copydatabase(View view){
		File databaseFile = new File(getApplication().getDatabasePath("xxt").getAbsolutePath());
		
		File file = new File(getFilesDir(), "xxt");
				
        try {
			UserConfig.forChannel(databaseFile, file);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	public void totel(View view){
		UserConfig.p(this, "打电话");
		// ACTION_DIAL opens the dialer prefilled with the number and does not place the call
		// itself.
		Intent in = new Intent(  
		           Intent.ACTION_DIAL, Uri.parse("tel:" + qytel.getText()));  
		     startActivity(in); 
	}
	
	public void tocardnet(View view){
		Intent intent = new Intent();
		intent.setClass(this, WebviewActivityhasTitle.class);
		intent.putExtra("is_first", false);
		intent.putExtra("url", "http://www.school-portal.example");
		intent.putExtra("checkBottom", true);
		intent.putExtra("title2", "学校通官网");
		startActivity(intent, getClass().getName());
	}
}
