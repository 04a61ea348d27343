/*
 * Keeps one shared NotifyDetail list with a page number, a database-check flag and a type id. The
 * list is passed to ConnectionModel requests and read back when a reply arrives. clear() drops the
 * instance, so the next getInstance starts again with an empty list and page "1".
 */
package cn.qy.xxt.notify;

import android.content.Context;

import java.util.ArrayList;

import vo.NotifyDetail;

public class NotifyDetailModel {
	private static NotifyDetailModel model;
	private ArrayList<NotifyDetail> modelList;
	private Context context;
	private String page = "1";
	private boolean checkDB=false;
	private String checkTypeId = "";
	private NotifyDetailModel(Context context) {
		this.context = context;
		modelList = new ArrayList<NotifyDetail>();
		page = "1";
		checkDB = false;
		checkTypeId = "";
	}
	public String getCheckTypeId() {
		return checkTypeId;
	}
	public void setCheckTypeId(String checkTypeId) {
		this.checkTypeId = checkTypeId;
	}
	public boolean isCheckDB() {
		return checkDB;
	}
	public void setCheckDB(boolean checkDB) {
		this.checkDB = checkDB;
	}
	public ArrayList<NotifyDetail> getModelList() {
		return modelList;
	}
	public String getPage(){
		return page;
	}
	public void setPage(String page){
		this.page = page;
	}
	public void setModelList(ArrayList<NotifyDetail> modelList) {
		this.modelList = modelList;
	}

	public static NotifyDetailModel getInstance(Context context) {
		if (model == null) {
			model = new NotifyDetailModel(context);
		}
		return model;
	}

	/**
	 * Already held references keep the old instance.
	 */
	public static void clear() {
		model = null;
	}

}
