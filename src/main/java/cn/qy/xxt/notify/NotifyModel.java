/*
 * Shared holder for the ReceiveNoticetype list and for the Handler that PollingService passes to
 * getNoticeType. Replies go to whichever handler was last given to setMyHandler.
 */
package cn.qy.xxt.notify;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

import vo.ReceiveNoticetype;

public class NotifyModel {
	private static NotifyModel model;
	private ArrayList<ReceiveNoticetype> modelList;

	/**
	 * Null until setMyHandler is called.
	 */
	public Handler myHandler;

	public Handler getMyHandler() {
		return myHandler;
	}

	public void setMyHandler(Handler myHandler) {
		this.myHandler = myHandler;
	}
	public ArrayList<ReceiveNoticetype> getModelList() {
		return modelList;
	}

	public void setModelList(ArrayList<ReceiveNoticetype> modelList) {
		this.modelList = modelList;
	}

	private NotifyModel(Context context) {
		this.context = context;
		modelList = new ArrayList<ReceiveNoticetype>();
	}

	private Context context;

	public static NotifyModel getInstance(Context context) {
		if (model == null) {
			model = new NotifyModel(context);
		}
		return model;
	}
}
