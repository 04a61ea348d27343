/*
 * On the boot-completed broadcast, starts the notification polling service with an interval
 * argument of 5. It does so only when at least one LoginUser row is saved in the local database,
 * so a device with no saved login does not start it.
 */
package cn.qy.xxt.notify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import model.MomeryModel;

import tools.PollingUtils;

import vo.LoginUser;

public class BootBroadcastReceiver extends BroadcastReceiver {
	
	static final String action_boot ="android.intent.action.BOOT_COMPLETED";
	private LoginUser loginUser;

	
	@Override
    public void onReceive(Context context, Intent intent){
    	if (intent.getAction().equals(action_boot)){
    		System.out.println("开始执行");
    		ArrayList<LoginUser> login_list = (ArrayList<LoginUser>) MomeryModel.getinstance(context).getDb().findAll(LoginUser.class);
    		if(login_list.size() != 0){
       		 PollingUtils.startPollingService(context, 5, PollingService.class, "com.ryantang.service.PollingService");
    			
    		}
    	}
    }
}
