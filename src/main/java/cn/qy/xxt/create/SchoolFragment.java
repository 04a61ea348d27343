/*
 * Shows the school's group list with pull-to-refresh and a school-wide check box that selects or
 * clears every group and child. ConnectionModel.getgroups fetches data into schoolModel's lists,
 * which are copied into the static SchoolExpandAdapter when handleMessage sees a successful
 * getgroups reply. The fragment and adapter talk both ways: the school box's listener pushes its
 * state into every row, and the adapter calls onschoolcheck after each row toggle so the box shows
 * whether all groups are checked. The box state is kept across views in the static
 * lastcheckschoolstate, saved in onPause and restored in initschool.
 */
package cn.qy.xxt.create;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.qy.xxt.R;

import config.UserConfig;

import java.util.ArrayList;

import model.ConnectionModel;
import model.MomeryModel;

import view.BaseFragment;
import view.PullToRefreshView;

import vo.LoginUser;
import vo.group;

public class SchoolFragment extends BaseFragment implements ExpandableListView.OnChildClickListener,ExpandableListView.OnGroupClickListener,CompoundButton.OnCheckedChangeListener,SchoolExpandAdapter.Schoolcheck,PullToRefreshView.OnHeaderRefreshListener{
    private LinearLayout noperson_linlayout;
	private CheckBox checkBox_school=null;
	private ExpandableListView expandlistview=null;
	SchoolExpandAdapter expandAdapter;
	TextView schoolTextView;
	private View emptyview;
	private static SchoolFragment fragment;
	SchoolModel schoolModel;
	private PullToRefreshView main_pull_refresh_view;   //下拉刷新
	private LoginUser loginUser;
	/**
	 * It is static, so every instance shares it and it is kept after clean() drops the cached
	 * fragment.
	 */
	static boolean lastcheckschoolstate=false;//上次学校段 “全部”按钮状态
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		schoolModel=SchoolModel.getInstance(getActivity());
		expandAdapter=SchoolExpandAdapter.getInstance(getActivity());
		// Skipped when the static adapter already holds groups from an earlier load; a pull
		// refresh fetches anyway.
		if(expandAdapter.getParentList().size()==0){
			ConnectionModel.getInstance(getActivity()).getgroups("", ((ClassListActivity)getActivity()).getLoginUser(), myhandler, schoolModel.getParentList(), schoolModel.getAllchildList(), true, false);
		}
	}
	public static SchoolFragment getInstance(){
		if(fragment==null){
			fragment=new SchoolFragment();
		}
		return fragment;
	}
	/**
	 * Drops the cached instance, so the next getInstance builds a new fragment; the adapter and
	 * its check state are not reset.
	 */
	public void clean(){
		fragment=null;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.school_fragment_layout, null);
		noperson_linlayout=(LinearLayout) view.findViewById(R.id.noperson_linlayout);
		emptyview=inflater.inflate(R.layout.school_hasnostudent, null);
		expandlistview=(ExpandableListView) view.findViewById(R.id.expandlistview);
		main_pull_refresh_view=(PullToRefreshView) view.findViewById(R.id.main_pull_refresh_view);
		main_pull_refresh_view.setOnHeaderRefreshListener(this);
		main_pull_refresh_view.setNoFlashByFoot(true);
		schoolTextView=(TextView) view.findViewById(R.id.info);
		checkBox_school=(CheckBox) view.findViewById(R.id.checkBox_school);
		expandlistview.addFooterView(emptyview);
		expandlistview.setAdapter(expandAdapter);
		expandAdapter.notifyDataSetChanged();
		// This must happen before the user can toggle a row, because the adapter calls schoolcheck
		// on every change.
		expandAdapter.setSchoolcheck(this);
		expandlistview.setOnChildClickListener(this);
		expandlistview.setOnGroupClickListener(this);
		initschool();
		init_footview();   //初始化底文本
		return view;
	}
	@Override
	public void onPause() {
		// checkBox_school stays null until onCreateView has run, so nothing is saved for a
		// fragment that never built its view.
		if(checkBox_school!=null){
			lastcheckschoolstate=checkBox_school.isChecked();
		}
		super.onPause();
	}
	public void schoolOnClick(View view){
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		CheckBox checkBox=(CheckBox) v.findViewById(R.id.checkBox1);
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
	public void initschool(){
		/*
		 * 读取全校勾选状态
		 */
		if (((ClassListActivity) getActivity()).getLoginUser() != null) {
			// The query looks for a stored group with classid '-2' for the logged-in uid; only the
			// first match is used, for the school name.
			ArrayList<group> aList = (ArrayList<group>) MomeryModel
					.getinstance(getActivity())
					.getDb()
					.findAllByWhere(
							group.class,
							"classid='-2' and uid= '"
									+ ((ClassListActivity) getActivity())
											.getLoginUser().getUid() + "'");
			// The listener is attached before the saved state is restored, so a saved true
			// re-selects every row through onCheckedChanged; a saved false only unchecks the box
			// (see onschoolcheck).
			checkBox_school.setOnCheckedChangeListener(this);
			onschoolcheck(lastcheckschoolstate);

			if (aList.size() != 0) {
				group schoolGroup = aList.get(0);
				schoolTextView.setText(schoolGroup.getName());
				((View) schoolTextView.getParent()).setVisibility(View.VISIBLE);
			} else {
				((View) schoolTextView.getParent()).setVisibility(View.GONE);
			}
		
		}
	}
	public void reflashUi(){

		initschool();
		//刷新界面
		expandAdapter.getAllchildList().clear();
		expandAdapter.getParentList().clear();
		expandAdapter.getAllchildList().addAll(schoolModel.getAllchildList());
		expandAdapter.getParentList().addAll(schoolModel.getParentList());
		expandAdapter.notifyDataSetChanged();
		init_footview();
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
	
	@Override
	public void handleMessage(Message msg) {
		Bundle bundle=msg.getData();
		String state=bundle.getString("status");
		String methodName=bundle.getString("methodName");
		String error=bundle.getString("msg");
		if(methodName.equals("getgroups")){
			if(state.equals("0")){
				// A failed fetch only shows its message; the current rows stay as they are.
				UserConfig.ShowToast(getActivity(), error);
			}else if(state.equals("1")){
				reflashUi();
			}
		}
		main_pull_refresh_view.onHeaderRefreshComplete();
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		//实现学校勾选框来控制器全选与全消
		for(int i=0;i<expandAdapter.getParentList().size();++i){
			expandAdapter.getParentList().get(i).setIscheck(isChecked);
		}
		for(int i=0;i<expandAdapter.getAllchildList().size();++i){
			for(int j=0;j<expandAdapter.getAllchildList().get(i).size();++j){
				expandAdapter.getAllchildList().get(i).get(j).setIscheck(isChecked);
			}
		}
		expandAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onschoolcheck(boolean isCheck) {
		// On false, the listener is detached while unchecking; otherwise onCheckedChanged would
		// clear every row just because one row was unchecked. On true it stays attached; when the
		// adapter reports true, every group and so every child is already checked, and the
		// select-all changes nothing.
		if(!isCheck){
			checkBox_school.setOnCheckedChangeListener(null);
			checkBox_school.setChecked(isCheck);
			checkBox_school.setOnCheckedChangeListener(this);
		}else{
			checkBox_school.setChecked(isCheck);
		}
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		ConnectionModel.getInstance(getActivity()).getgroups("", ((ClassListActivity)getActivity()).getLoginUser(), myhandler, schoolModel.getParentList(), schoolModel.getAllchildList(), true, true);
	}
}
