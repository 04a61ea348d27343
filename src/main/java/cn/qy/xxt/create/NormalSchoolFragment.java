/*
 * Shows the contact groups in a checkable expandable list with pull-to-refresh, using the shared
 * NormalSchoolExpandAdapter. Loading goes through ConnectionModel.getgroups with myhandler,
 * filling schoolModel's lists. When a getgroups reply reaches handleMessage, reflashUI copies
 * those lists into the adapter and updates the empty footer. Row clicks flip the row's check box,
 * and the adapter's listener then stores the change.
 */
package cn.qy.xxt.create;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import cn.qy.xxt.R;

import java.util.ArrayList;

import model.ConnectionModel;

import view.BaseFragment;
import view.PullToRefreshView;

import vo.group;

public class NormalSchoolFragment extends BaseFragment implements ExpandableListView.OnChildClickListener,ExpandableListView.OnGroupClickListener,PullToRefreshView.OnHeaderRefreshListener{
	private View view;
	private static NormalSchoolFragment fragment;
	private ExpandableListView expandlistview=null;
	NormalSchoolExpandAdapter expandAdapter;
	private View emptyview;
	private CheckBox checkBox_school=null;
	private PullToRefreshView main_pull_refresh_view;   //下拉刷新
	SchoolModel schoolModel;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		schoolModel=SchoolModel.getInstance(getActivity());
		expandAdapter=NormalSchoolExpandAdapter.getInstance(getActivity());
		schoolModel=SchoolModel.getInstance(getActivity());
		// The adapter is static, so on a later creation it may already hold data from an earlier
		// load; the fetch only runs when it holds no groups.
		if(expandAdapter.getParentList().size()==0){
			ConnectionModel.getInstance(getActivity()).getgroups("1", ((ClassListActivity)getActivity()).getLoginUser(), myhandler, schoolModel.getParentList(), schoolModel.getAllchildList(), true, false);
		}
	}
	public static NormalSchoolFragment getInstance(){
		if(fragment==null){
			fragment=new NormalSchoolFragment();
		}
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		view=inflater.inflate(R.layout.normal_school_fragment_layout, null);
		main_pull_refresh_view=(PullToRefreshView) view.findViewById(R.id.main_pull_refresh_view);
		main_pull_refresh_view.setOnHeaderRefreshListener(this);
		main_pull_refresh_view.setNoFlashByFoot(true);
		emptyview=inflater.inflate(R.layout.school_hasnostudent, null);
		checkBox_school=(CheckBox) view.findViewById(R.id.checkBox_school);
		expandlistview=(ExpandableListView) view.findViewById(R.id.expandlistview);
		// The empty footer is always added; init_footview only shows or hides its inner layout.
		expandlistview.addFooterView(emptyview);
		expandlistview.setAdapter(expandAdapter);		
		expandlistview.setOnChildClickListener(this);
		expandlistview.setOnGroupClickListener(this);
		init_footview();	
		return view;
	}
	@Override
	public void onResume() {
		//用来修改当最后一个页面添加了数据后来之后判断学校列表是否该去掉勾
		ArrayList<ArrayList<group>> allchildList=expandAdapter.getAllchildList();
		// A group is marked checked only if all its children are, so a group with no children
		// counts as checked.
		for(int i=0;i<allchildList.size();++i){
			int j=0;
			for(int k=0;k<allchildList.get(i).size();++k){
				group temp=allchildList.get(i).get(k);
				if(temp.getIscheck()){
					j++;
				}
			}
			if(j==allchildList.get(i).size()){
				expandAdapter.getParentList().get(i).setIscheck(true);
			}else{
				expandAdapter.getParentList().get(i).setIscheck(false);
			}
			expandAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}
	public void schoolOnClick(View view){
		
	}
	public void init_footview(){
	//初始化空号段布局显示状态
		if(expandAdapter.getGroupCount()==0){
			emptyview.findViewById(R.id.noperson_linlayout).setVisibility(View.VISIBLE);
			expandlistview.setDivider(null);
		}else{
			emptyview.findViewById(R.id.noperson_linlayout).setVisibility(View.GONE);
			expandlistview.setDivider(getResources().getDrawable(R.drawable.line_horizontal));
		}
	}
	public void reflashUI(){
		//刷新界面
		expandAdapter.getAllchildList().clear();
		expandAdapter.getParentList().clear();
		expandAdapter.getAllchildList().addAll(schoolModel.getAllchildList());
		expandAdapter.getParentList().addAll(schoolModel.getParentList());
		expandAdapter.notifyDataSetChanged();
		init_footview();
	}
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		CheckBox checkBox=(CheckBox) v.findViewById(R.id.checkBox1);
		// Flipping the box fires the adapter's onCheckedChanged, which stores the state and
		// recomputes the group flags; returning false leaves the list's default click handling in
		// place.
		if(checkBox.isChecked()){
			checkBox.setChecked(false);
		}else{
			checkBox.setChecked(true);
		}
		return false;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {

		return false;
	}
	@Override
	public void handleMessage(Message msg) {
		Bundle bundle=msg.getData();
		String state=bundle.getString("status");
		String methodName=bundle.getString("methodName");
		String error=bundle.getString("msg");
		if(methodName.equals("getgroups")){
			if(state.equals("0")){
				// A status of 0 normally changes nothing, but with this one message the list is
				// still refreshed from schoolModel's lists.
				if(error!=null&&error.equals("无常用联系组")){
					reflashUI();
				}
			}else if(state.equals("1")){
				reflashUI();
			}
		}
		// The refresh header is closed for every message that reaches this point, whatever its
		// status, so a pull does not stay pending.
		main_pull_refresh_view.onHeaderRefreshComplete();
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		ConnectionModel.getInstance(getActivity()).getgroups("1", ((ClassListActivity)getActivity()).getLoginUser(), myhandler, schoolModel.getParentList(), schoolModel.getAllchildList(), true, true);
	}
}
