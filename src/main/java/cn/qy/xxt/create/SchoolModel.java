/*
 * Keeps one shared selection state for the class picker. getsentid walks the check flags of three
 * adapter singletons and turns checked rows into comma-separated id strings plus a list of display
 * names. It calls clean first, so each run rebuilds the result instead of adding to the last one.
 * The context from the first getInstance call is kept and used to fetch the adapters, and callers
 * read the outcome through the public fields or getters once getsentid returns.
 */
package cn.qy.xxt.create;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import vo.group;

public class SchoolModel {
	private Context context = null;
	private  static SchoolModel model=null;
	/**
	 * Not read by getsentid; the search fragment hands this list to its search request and later
	 * copies it into its adapter.
	 */
	private List<group>parentList;//一级列表

	private ArrayList<ArrayList<group>> allchildList;//孩子list
	
	/**
	 * Filled from the school adapter, with every id followed by a comma, e.g. "12,15,".
	 */
	public StringBuilder checkClassids;
	public StringBuilder checkUserids;
	public StringBuilder noCheckUserids;
	public ArrayList<String> checknames;//存储名字
	public StringBuilder getCheckClassids() {
		return checkClassids;
	}
	public void setCheckClassids(StringBuilder checkClassids) {
		this.checkClassids = checkClassids;
	}
	public StringBuilder getCheckUserids() {
		return checkUserids;
	}
	public void setCheckUserids(StringBuilder checkUserids) {
		this.checkUserids = checkUserids;
	}
	public StringBuilder getNoCheckUserids() {
		return noCheckUserids;
	}
	public void setNoCheckUserids(StringBuilder noCheckUserids) {
		this.noCheckUserids = noCheckUserids;
	}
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
	private SchoolModel(Context context){
		this.context = context;
		parentList = new ArrayList<group>();
        allchildList=new ArrayList<ArrayList<group>>();		
        checkClassids = new StringBuilder();
        checkUserids = new StringBuilder();
        noCheckUserids = new StringBuilder();
        checknames = new ArrayList<String>();
	}
	
	public static SchoolModel getInstance(Context context){
		if(model==null){
			model = new SchoolModel(context);
		}
		return model;
	}
	
	/**
	 * New builders replace the old ones, so a StringBuilder fetched earlier through a getter keeps
	 * its old text, while checknames is cleared in place and empties any list a caller still
	 * holds.
	 */
	public void clean(){
		this.checkClassids = new StringBuilder();
        checkUserids = new StringBuilder();
        noCheckUserids = new StringBuilder();
        checknames.clear();
	}
	public ArrayList<String> getChecknames() {
		return checknames;
	}
	public void setChecknames(ArrayList<String> checknames) {
		this.checknames = checknames;
	}
	/**
	 * The order of the three passes fixes the order of checknames: normal adapter children, then
	 * search results, then school adapter rows.
	 */
	public void getsentid(){//获取班级和成员id
		clean();
		SearchSchoolExpandAdapter searchSchoolExpandAdapter=SearchSchoolExpandAdapter.getInstance(context);
		NormalSchoolExpandAdapter normalSchoolExpandAdapter = NormalSchoolExpandAdapter.getInstance(context);
		SchoolExpandAdapter schoolExpandAdapter=SchoolExpandAdapter.getInstance(context);
		
		// Each checked child in each group adds its classid and a comma to checkUserids, plus its
		// name.
		for (int i = 0; i < normalSchoolExpandAdapter.getAllchildList().size(); i++) { // 从班级
		    for (int j = 0; j <  normalSchoolExpandAdapter.getAllchildList().get(i).size(); j++) {
				if (normalSchoolExpandAdapter.getAllchildList().get(i).get(j).getIscheck()) {
					checkUserids.append(normalSchoolExpandAdapter.getAllchildList().get(i).get(j).getClassid()+ ",");
					checknames.add(normalSchoolExpandAdapter.getAllchildList().get(i).get(j).getName());
				}

			}
		}
		
		for (int i = 0; i < searchSchoolExpandAdapter.getParentList().size(); i++) {
			if (searchSchoolExpandAdapter.getParentList().get(i).getIscheck()) {
				// A comma follows every checked id except the one at the last list position: with
				// ids 7, 8, 9 and positions 0 and 2 checked the text is "7,9", with 0 and 1
				// checked it is "7,8,".
				if(i==searchSchoolExpandAdapter.getParentList().size()-1){
					checkUserids.append(searchSchoolExpandAdapter.getParentList().get(i).getClassid());
				}else{
					checkUserids.append(searchSchoolExpandAdapter.getParentList().get(i).getClassid()+ ",");
				}
				checknames.add(searchSchoolExpandAdapter.getParentList().get(i).getName());
			}
		}
		
			// 单独添加
		for (int i = 0; i <schoolExpandAdapter.getAllchildList().size(); i++) { //获取班级
			// A checked school adds its own classid and name and skips its children; otherwise
			// each checked child adds its classid and the school name joined to its own, e.g. "A"
			// and "B" give "AB".
			if (schoolExpandAdapter.getParentList().get(i).getIscheck()) { //若学校下的班级被选中
				checkClassids.append(schoolExpandAdapter.getParentList().get(i).getClassid()+ ",");
				
				checknames.add(schoolExpandAdapter.getParentList().get(i).getName());

			} else {
				for (int j = 0; j <schoolExpandAdapter.getAllchildList().get(i).size(); j++) { //获取人员
					if (schoolExpandAdapter.getAllchildList().get(i).get(j).getIscheck()) {
						checkClassids.append(schoolExpandAdapter.getAllchildList().get(i).get(j).getClassid()+ ",");

						checknames.add(schoolExpandAdapter.getParentList().get(i).getName()+schoolExpandAdapter.getAllchildList().get(i).get(j).getName());
					}
				}
			}
		
		}
		}
	/**
	 * Removes duplicates in place by equals and hashCode and returns the same list; the surviving
	 * order follows HashSet iteration, not the original order.
	 */
	public static List removeDuplicate(List list) {   
	    HashSet h = new HashSet(list);   
	    list.clear();   
	    list.addAll(h);   
	    return list;   
	       
}

}
