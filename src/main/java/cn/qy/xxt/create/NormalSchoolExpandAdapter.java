/*
 * Backs an expandable contact picker in which group rows and child rows each have a check box, and
 * stores the checked flags on the shared group objects. One instance lives in a static field, so
 * the lists and every check made in them outlive the screen that shows them. Each row view stores
 * its positions as tags on its root view. onCheckedChanged reads those tags back through the check
 * box's parent to update the data, recompute every group's flag and redraw.
 */
package cn.qy.xxt.create;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.qy.xxt.R;

import java.util.ArrayList;
import java.util.List;

import vo.group;

//自定义的通用选择联系人页面的数据适配器
public class NormalSchoolExpandAdapter extends BaseExpandableListAdapter  implements CompoundButton.OnCheckedChangeListener{
	Context context;
	private List<group> parentList;//父布局
	/**
	 * Index i holds the children of parentList entry i, so the two lists must stay the same
	 * length: the group count comes from this list, while group rows read parentList.
	 */
	private ArrayList<ArrayList<group>> allchildList;//子布局
	LayoutInflater mlayoutInflater;
	
	private static NormalSchoolExpandAdapter adapter;//单例模式
	
	
	public List<group> getParentList() {
		return parentList;
	}
	public void setParentList(List<group> parentList) {
		this.parentList = parentList;
	}
	public ArrayList<ArrayList<group>> getAllchildList() {
		return allchildList;
	}
	public void setAllchildList(ArrayList<ArrayList<group>> allchildList) {
		this.allchildList = allchildList;
	}
	private NormalSchoolExpandAdapter(Context context) {
		this.context=context;
		mlayoutInflater=LayoutInflater.from(context);
		parentList=new ArrayList<group>();
		allchildList=new ArrayList<ArrayList<group>>();
		
	}
	public static NormalSchoolExpandAdapter getInstance(Context context){ //单例模式
		if(adapter==null){
			adapter=new NormalSchoolExpandAdapter(context);
		}
		// The screen asking now inflates the rows, not the one that first asked.
		adapter.context=context;
		adapter.mlayoutInflater=LayoutInflater.from(context);
		return adapter;
	}
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return allchildList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		// A new row is inflated on every call and convertView is not reused, so no old listener or
		// tag can carry over into the row.
		View view=mlayoutInflater.inflate(R.layout.normal_listviewitem, null);
		TextView textView=(TextView) view.findViewById(R.id.textview);
		CheckBox checkBox=(CheckBox) view.findViewById(R.id.checkBox1);
		group temps=allchildList.get(groupPosition).get(childPosition);
		textView.setText(temps.getName());
		// The box is set from the data before the listener is attached; in the other order,
		// binding a checked child would fire onCheckedChanged and start a full recompute and
		// redraw during layout.
		checkBox.setChecked(temps.getIscheck());
		checkBox.setOnCheckedChangeListener(this);
		// The tags go on the row root because onCheckedChanged looks them up on the check box's
		// parent; that root must have the childlayout id for the child branch to match.
		view.setTag(R.id.textview,childPosition);
		view.setTag(R.id.checkBox1,groupPosition);
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return allchildList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {		
		return allchildList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return allchildList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
        View view=mlayoutInflater.inflate(R.layout.normal_expanditem, null);
		ImageView left_expand=(ImageView) view.findViewById(R.id.left_expand);
		TextView textParent=(TextView) view.findViewById(R.id.textparent);
		CheckBox checkBox=(CheckBox) view.findViewById(R.id.checkBox1);
		group parentgroup=parentList.get(groupPosition);
		textParent.setText(parentgroup.getName());
		checkBox.setChecked(parentgroup.getIscheck());
		checkBox.setOnCheckedChangeListener(this);
		view.setTag(R.id.checkBox1,groupPosition);
		if(isExpanded){
			left_expand.setBackgroundResource(R.drawable.skin_indicator_expanded);
		}else{
			left_expand.setBackgroundResource(R.drawable.skin_indicator_unexpanded);
		}
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The id of the box's parent tells the row kind apart: childlayout for a child row,
		// parent_id for a group row. Any other parent only gets the recompute below.
		View parentview=(View) buttonView.getParent();
		if(parentview.getId()==R.id.childlayout){
			int childpoi=(Integer) parentview.getTag(R.id.textview);
			int parentpoi=(Integer) parentview.getTag(R.id.checkBox1);
			allchildList.get(parentpoi).get(childpoi).setIscheck(isChecked);
		}else if(parentview.getId()==R.id.parent_id){
			int parentpoi=(Integer) parentview.getTag(R.id.checkBox1);
			parentList.get(parentpoi).setIscheck(isChecked);
			for(int i=0;i<allchildList.get(parentpoi).size();++i){
				allchildList.get(parentpoi).get(i).setIscheck(isChecked);
			}
		} 
		
		// A group counts as checked only when every child is. With 3 children of which 2 are
		// checked, j is 2, not 3, so the group is cleared; a group with no children has j == size
		// == 0, so it is checked.
		for(int i=0;i<allchildList.size();++i){
			int j=0;
			for(int k=0;k<allchildList.get(i).size();++k){
				group temp=allchildList.get(i).get(k);
				if(temp.getIscheck()){
					j++;
				}
			}
			if(j==allchildList.get(i).size()){
				parentList.get(i).setIscheck(true);
			}else{
				parentList.get(i).setIscheck(false);
			}
		}
		notifyDataSetChanged();
	}

}
