/*
 * Lists a shared, mutable list of group rows, each showing its name, class name and a checkbox
 * drawn from the group's check flag. One instance serves the whole process, so the search fragment
 * fills the rows and SchoolModel reads their flags through getParentList; the adapter itself never
 * changes a flag.
 */
package cn.qy.xxt.create;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.qy.xxt.R;

import java.util.ArrayList;
import java.util.List;

import vo.group;

/*搜索结果父列表adapter*/
public class SearchSchoolExpandAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {
	/**
	 * Shared adapter. The last context passed in is used for inflation.
	 */
	private static SearchSchoolExpandAdapter adapter = null;
	private List<group> parentList = new ArrayList<group>();
	LayoutInflater mlayoutInflater;
	Context context;
	
	/**
	 * Returns the live list, which callers clear and refill in place.
	 */
	public List<group> getParentList() {
		return parentList;
	}





	public static SearchSchoolExpandAdapter getInstance(Context context) {
		if (adapter == null)
			adapter = new SearchSchoolExpandAdapter(context);
		adapter.context = context;
		return adapter;
	}


	
	private SearchSchoolExpandAdapter(Context context) {
		this.context = context;
	}



	public void setParentList(List<group> parentList) {
		this.parentList = parentList;
	}







	@Override
	public int getCount() {
		return parentList.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Rows are reached through getParentList instead of this method.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * A fresh row is inflated on every call and convertView is not reused, so a row never shows
	 * state left from another position.
	 */
	@Override
	public View getView(int groupPosition, View convertView, ViewGroup arg2) {

		View linearLayout = LinearLayout.inflate(context,
				R.layout.expandsearch_detailitem, null);
		ImageView leftImageView = (ImageView) linearLayout
				.findViewById(R.id.left_expand);
		TextView parentTextView = (TextView) linearLayout
				.findViewById(R.id.textparent);
		TextView classname= (TextView) linearLayout
				.findViewById(R.id.textView1);
		
		CheckBox checkBox = (CheckBox) linearLayout.findViewById(R.id.checkBox1);
	
		convertView=linearLayout;
		convertView.setTag(R.id.checkBox1, groupPosition);
		group group = parentList.get(groupPosition);
		// The checkbox is set before the listener is attached, and that listener does nothing, so
		// drawing a row leaves the flag unchanged.
		checkBox.setChecked(group.getIscheck());
		checkBox.setOnCheckedChangeListener(this);
		parentTextView.setText(group.getName());
		classname.setText(group.getClassname());
		return linearLayout;
	

		
	}



	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}


	

	
}
