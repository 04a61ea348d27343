/*
 * Lists NoticeType names from one shared adapter instance whose dataList callers fill through
 * getDataList. getView shows each type's name in a notifytype_item TextView.
 */
package cn.qy.xxt.create;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.qy.xxt.R;

import java.util.ArrayList;

import vo.NoticeType;

/**
 * The notice types in the type popup, one name a row.
 */
public class CreateNotifyTypeAdapter extends BaseAdapter {
	private static CreateNotifyTypeAdapter adapter;
	private ArrayList<NoticeType> dataList = new ArrayList<NoticeType>();

	private CreateNotifyTypeAdapter() {
	}

	public static CreateNotifyTypeAdapter getInstance(Context context) {
		// The first call creates the shared instance; the context is not kept.
		if (adapter == null) {
			adapter = new CreateNotifyTypeAdapter();
		}
		return adapter;
	}

	public ArrayList<NoticeType> getDataList() {
		// Returns the field itself, so changes show only after the adapter is notified.
		return dataList;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every row uses the same TextView layout, so a recycled row is reused and only its text
		// is set.
		TextView row = (TextView) convertView;
		if (row == null) {
			row = (TextView) LayoutInflater.from(parent.getContext()).inflate(
					R.layout.notifytype_item, parent, false);
		}
		row.setText(dataList.get(position).getName());
		return row;
	}
}
