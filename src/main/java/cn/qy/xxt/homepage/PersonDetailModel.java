/*
 * Holds, as a single shared instance, the three bottom popups of the profile screen (photo choice,
 * sex choice and logout) together with the logout routine. Each show method rebuilds its popup
 * with the caller's context, closes the popups that are open, and anchors the new one to the
 * bottom of that activity's window. exit wipes stored preferences, local tables and the cached
 * lists of several other singletons, stops the polling service, broadcasts "cn_qy_xxt_finish" and
 * opens the login screen.
 */
package cn.qy.xxt.homepage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import cn.qy.xxt.R;
import cn.qy.xxt.create.NormalSchoolExpandAdapter;
import cn.qy.xxt.create.SchoolExpandAdapter;
import cn.qy.xxt.create.SchoolFragment;
import cn.qy.xxt.create.SchoolModel;
import cn.qy.xxt.create.SearchSchoolExpandAdapter;
import cn.qy.xxt.login.loginActivity;
import cn.qy.xxt.notify.PollingService;

import java.io.ByteArrayOutputStream;

import model.MomeryModel;

import tools.PollingUtils;
import tools.SaveData_withPreferences;

public class PersonDetailModel {

	// 单例对象
	static PersonDetailModel instance;
	/**
	 * The constructor builds all three popups, so closePop's check that none of them is null
	 * passes from then on.
	 */
	PopupWindow sexpop = null,exitpop = null;
	private PopupWindow pop_logo = null;
	private Context context;
	Boolean isInapp = false;

	public Boolean getIsInapp() {
		return isInapp;
	}

	public void setIsInapp(Boolean isInapp) {
		this.isInapp = isInapp;
	}

	/**
	 * Keeps the application context of the first context given, so no activity is held. Later
	 * getInstance calls return this instance whatever context they pass; each show rebuilds its
	 * popup with the caller's context.
	 */
	private PersonDetailModel(Context context) {
		this.context = context.getApplicationContext();
		initLogoPop(this.context);
		initexitPop(this.context);
		initsexPop(this.context);		
		
	}

	/**
	 * The first caller creates the instance. PersonDetailActivity.onDestroy sets the field back to
	 * null, so the next call builds a fresh one.
	 */
	public static PersonDetailModel getInstance(Context context) {
		if (instance == null) {
			instance = new PersonDetailModel(context);
		}
		return instance;
	}

	/**
	 * 注销
	 */
	public void exit(Context context) {
		// The saved notification state is reset first: the time is set to 0 and the name and id
		// are set to empty strings.
		SaveData_withPreferences saveData  = new SaveData_withPreferences(context);
		saveData.saveDatas_long("courrenttime", 0L);
		saveData.saveDatas_String("lastnotifyname", "");
		saveData.saveDatas_String("lastnotifyid", "");
		// The local tables and the in-memory map are emptied, so the next login starts without the
		// previous user's rows.
		MomeryModel.getinstance(context).dropTable();
		Intent intent2 = new Intent("cn_qy_xxt_finish");
		context.sendBroadcast(intent2);
		// Both lists of each shared adapter are emptied, and the school model and fragment are
		// cleaned, so that none of them keeps the old user's schools.
		SearchSchoolExpandAdapter.getInstance(context).getParentList().clear();
		SchoolExpandAdapter.getInstance(context).getParentList().clear();
		SchoolExpandAdapter.getInstance(context).getAllchildList().clear();
		NormalSchoolExpandAdapter.getInstance(context).getAllchildList().clear();
		NormalSchoolExpandAdapter.getInstance(context).getParentList().clear();
		MomeryModel.getinstance(context).getMap().clear();
		SchoolModel.getInstance(context).clean();
		SchoolFragment.getInstance().clean();
		
		Intent intent = new Intent();
		intent.setClass(context, loginActivity.class);		
		// Polling is stopped and canreflash is turned off before the login screen starts.
		PollingUtils.stopPollingService(context, PollingService.class,
				"com.ryantang.service.PollingService");
		PollingService.canreflash = false;
		// PersonDetailActivity passes itself here, so the login screen is started from an activity
		// context.
		context.startActivity(intent);
	}

	
	private void initLogoPop(Context context) {
		View contentView = LayoutInflater.from(context).inflate(R.layout.editicon_pop, null);
		// The popup spans the full width and takes focus. Outside touches together with a
		// background drawable let a tap outside dismiss it.
		pop_logo = new PopupWindow(contentView,LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		pop_logo.setFocusable(true);
		pop_logo.setTouchable(true);
		pop_logo.setOutsideTouchable(true); // 设置外层布局消失

		pop_logo.setBackgroundDrawable(new BitmapDrawable());
		pop_logo.setAnimationStyle(R.style.popwin_anim_style);
	}

	public void showLogoPop(Context context) {
		// The popup is rebuilt with the caller's context, because showing it needs an Activity:
		// the cast takes that activity's decor view as the anchor.
		initLogoPop(context);
		if (pop_logo != null) {
			closePop(context);
			pop_logo.showAtLocation(((Activity)context).getWindow().getDecorView(), Gravity.BOTTOM, -1, -2);
		}
	}

	private void initsexPop(Context context) {
		View contentView = LayoutInflater.from(context).inflate(R.layout.editsex_pop, null);
		sexpop = new PopupWindow(contentView,LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		sexpop.setFocusable(true);
		sexpop.setTouchable(true);
		sexpop.setOutsideTouchable(true); // 设置外层布局消失

		sexpop.setBackgroundDrawable(new BitmapDrawable());
		sexpop.setAnimationStyle(R.style.popwin_anim_style);
	}

	public void showsexPop(Context context) {
		initsexPop(context);
		if (sexpop != null) {
			closePop(context);
			sexpop.showAtLocation(((Activity)context).getWindow().getDecorView(), Gravity.BOTTOM, -1, -2);
		}
	}

	private void initexitPop(Context context) {
		View contentView = LayoutInflater.from(context).inflate(R.layout.exit_pop, null);
		exitpop = new PopupWindow(contentView,LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		exitpop.setFocusable(true);
		exitpop.setTouchable(true);
		exitpop.setOutsideTouchable(true); // 设置外层布局消失

		exitpop.setBackgroundDrawable(new BitmapDrawable());
		exitpop.setAnimationStyle(R.style.popwin_anim_style);
	}

	public void showexitPop(Context context) {
		initexitPop(context);
		if (exitpop != null) {
			closePop(context);
			exitpop.showAtLocation(((Activity)context).getWindow().getDecorView(), Gravity.BOTTOM, -1, -2);
		}
	}
	

	/**
	 * Dismisses whichever of the three popups is showing. The context argument is not used.
	 */
	public void closePop(Context context) {		
		if (pop_logo != null && sexpop != null && exitpop != null) {
			if (pop_logo.isShowing()) {
				pop_logo.dismiss();
			}
			if (exitpop.isShowing()) {
				exitpop.dismiss();
			}
			if (sexpop.isShowing()) {
				sexpop.dismiss();
			}
		
		}
	}


	/**
	 * A null bitmap gives null. Otherwise the bitmap is encoded as PNG, which is lossless, so the
	 * quality value of 100 has no effect on the bytes.
	 */
	public byte[] bitmapToBytes(Bitmap bm) {

		byte[] bytes = null;
		if (bm == null) {
			return bytes; // 返回null
		} else {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.PNG, 100, baos);

			bytes = baos.toByteArray();
			return bytes;

		}

	}

}
