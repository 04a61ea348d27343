/*
 * Shows keyword search results for groups as a checkable list. On first creation, while the shared
 * search adapter is still empty, it reads the keyword from the hosting ClassListActivity and asks
 * ConnectionModel to search, passing SchoolModel's parent list and this fragment's handler. A
 * "searchgroups" reply with status "1" copies that list into the adapter, and status "0" shows the
 * reply message as a toast. Row taps flip check flags that SchoolModel.getsentid later reads.
 */
package cn.qy.xxt.create;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.qy.xxt.R;

import config.UserConfig;

import model.ConnectionModel;

import view.BaseFragment;

import vo.LoginUser;
import vo.group;

//关联班级
 public class SeachSchoolFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	/**
	 * getInstance hands out this one fragment, so its fields persist across reuse.
	 */
	private static SeachSchoolFragment fragment = null;
	 
	   private CheckBox checkBox_school = null;
	   private LoginUser loginUser;
	   private LinearLayout noperson_linlayout;
	   TextView schoolTextView;
	   
	   SchoolModel schoolModel;
	   SearchSchoolExpandAdapter expandAdapter;
		private ListView expandlistview=null;
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
		 schoolModel = SchoolModel.getInstance(getActivity());
		 expandAdapter = SearchSchoolExpandAdapter.getInstance(getActivity());
		 
	    	//只有第一次得到
	    	if(expandAdapter.getParentList().size()==0){
	    	
	    	 // Runs only while the adapter has no rows, so coming back to the screen keeps earlier
	    	 // results and their check states.
	    	 search();
	    	}
	    }
	 
	 
	public static SeachSchoolFragment getInstance() {
		if (fragment == null) {
			fragment = new SeachSchoolFragment();
		}
		return fragment;
	}
	 public void search(){
	    	// Does nothing while detached; the casts require the host to be a ClassListActivity.
	    	if(getActivity()!=null){
	    		String keyString = ((ClassListActivity)getActivity()).editText1.getText().toString();
		    	ConnectionModel.getInstance(getActivity()).searchgroups(keyString, ((ClassListActivity)getActivity()).getLoginUser(), myhandler,schoolModel.getParentList());
	    	}
	    	
	    }
	 
	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
	        View convertView = null;
	       convertView = inflater.inflate(R.layout.search_school_fragment_layout, null);
	    	expandlistview=(ListView)convertView.findViewById(R.id.expandlistview);
	    	expandlistview.setOnItemClickListener(this);
	    	expandlistview.setAdapter(expandAdapter);
	    	
	    	expandAdapter.notifyDataSetChanged();
	        return convertView;
	    }

	
	    public void schoolOnClick(View view){
	    }
	    
	   public void reflashUi(){
		   
		   // Clearing drops the previous results; addAll copies references, so adapter rows are
		   // the same group objects as the model's and a check flag set here shows through both
		   // lists.
		   expandAdapter.getParentList().clear();
		   expandAdapter.getParentList().addAll(schoolModel.getParentList());
		   expandAdapter.notifyDataSetChanged();
	   }
		   


	    @Override
	    public void handleMessage(Message msg) {
	    	Bundle data = msg.getData();
	    	String str_status = data.getString("status");
	    	String str_methodName = data.getString("methodName");
	    	String str_msg = data.getString("msg");
	    // Replies for other methods, and statuses other than "0" and "1", are ignored.
	    if(str_methodName.equals("searchgroups")){
	        	if(str_status.equals("0")){//搜索出错
	        		UserConfig.ShowToast(getActivity(), str_msg);
	        		
	        	}else if(str_status.equals("1")){
	        		
	        		reflashUi();
	        	}
	    }
	    
	};



		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			CheckBox checkBox = (CheckBox) arg1.findViewById(R.id.checkBox1);
			
			  // The flag becomes the inverse of what the row's checkbox shows, and the redraw then
			  // sets the box from the flag.
			  expandAdapter.getParentList().get(arg2).setIscheck(!checkBox.isChecked());	
			  expandAdapter.notifyDataSetChanged();
		}
	
}
