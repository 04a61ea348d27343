/*
 * Process-wide holder of the contact list: getContactsList clears the shared list and hands it to
 * ConnectionModel to fill, replying to the given handler. ContactsAdapter.flashdata later reads
 * and sorts this same list in place.
 */
package cn.qy.xxt.contacts;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

import model.ConnectionModel;
import model.SqliteModel;

import vo.Contacts;
import vo.LoginUser;

public class ContactsModel extends SqliteModel {
	private static ContactsModel contactsModel;
	public ArrayList<Contacts> list;

	public static SqliteModel getSqliteInstance(Context context) {
		return getInstance(context);
	}

	public ArrayList<Contacts> getList() {
		return list;
	}

	private ContactsModel(Context context) {
		super(context);
		this.context = context;
		list = new ArrayList<Contacts>();
	}

	/**
	 * Each caller's context replaces the last, so loads run with the screen that asks.
	 */
	public static ContactsModel getInstance(Context context) {
		if (contactsModel == null) {
			contactsModel = new ContactsModel(context);
		}
		contactsModel.context = context;
		return contactsModel;
	}

	public void getContactsList(LoginUser loginUser, Handler myHandler, boolean updatebynet, boolean hasdailog) {
		list.clear();
		// Clearing first keeps reloads from stacking rows; the stored context must be an Activity
		// for this cast.
		ConnectionModel.getInstance((Activity) context).getcontact(loginUser, myHandler, list, updatebynet,hasdailog);
	}

}
